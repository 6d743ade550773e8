/*
 * A RefreshComponent that can also be told whether more data remains.
 */
package app.refresh;

public interface LoadMoreComponent extends RefreshComponent {

    boolean setNoMoreData(boolean noMoreData);
}
