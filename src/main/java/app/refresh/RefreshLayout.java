/*
 * Contract for the refresh container: setters for load-more, header, footer, state, rebound
 * duration and drag rate return a RefreshLayout; it also finishes refresh, creates animators and
 * exposes its RefreshContext.
 */
package app.refresh;

import android.animation.ValueAnimator;

import app.refresh.constant.RefreshState;

public interface RefreshLayout {
    RefreshLayout setEnableLoadMore(boolean loadMore);

    RefreshLayout finishRefresh();

    RefreshLayout setHeader(RefreshComponent header, boolean reuseLayout);

    RefreshLayout setFooter(RefreshComponent footer, int index);

    RefreshContext getKernel();

    RefreshLayout setState(RefreshState state);

    ValueAnimator createAnimator(int desiredHeight);

    RefreshLayout setReboundDuration(int duration);

    RefreshLayout setDragRate(float rate);

    RefreshLayout setFooterState(int footerCount, boolean animation);
}
