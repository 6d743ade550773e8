/*
 * Declares a refresh behavior attached to a RefreshLayout with its content and header views,
 * covering enablement, touch forwarding, layout changes, state listening and animator updates.
 */
package app.refresh;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import app.refresh.listener.StateListener;

public interface RefreshBehavior {

    void setEnableRefresh(boolean enable);

    boolean isEnabled();

    ValueAnimator.AnimatorUpdateListener createAnimatorUpdateListener(int duration);

    void onInitialize(RefreshLayout refreshLayout, View content, View header);

    void onTouchEvent(MotionEvent event);

    View getRefreshView();

    View getView();

    void onLayoutChanged(int childCount, int targetHeight, int childMaxWidth);

    void setStateListener(StateListener listener);

    boolean isFinished();
}
