/*
 * Contract for a header or footer view: besides StateChangedListener callbacks, it receives
 * initialization, drag progress, release, horizontal drag, animation start and finish calls, and
 * reports its spinner style and view.
 */
package app.refresh;

import android.view.View;

import app.refresh.constant.SpinnerStyle;
import app.refresh.listener.StateChangedListener;

public interface RefreshComponent extends StateChangedListener {
    SpinnerStyle getSpinnerStyle();//获取该刷新头的样式
    View getView();//获取刷新头视图

    int onFinish(RefreshContext layout, boolean success);//刷新结束

    void onInitialized(RefreshContext kernel, int height, int extendHeight);

    boolean isSupportHorizontalDrag();//是否支持水平滑动

    void onStartAnimator(RefreshLayout refreshLayout, int height, int extendHeight);//startAnimator

    void onMoving(float percent, int offset, int height);//正在拖动

    void onReleased(RefreshContext layout, int height, int extendHeight);//释放

    void onHorizontalDrag(boolean isDragging, float percent, int offsetX, int offsetMax, int offsetMin);//水平拖动

    void setPrimaryColors(int... colors);//主题色
}
