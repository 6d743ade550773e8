package app.refresh.listener;

import app.refresh.RefreshLayout;
import app.refresh.constant.RefreshState;

/**
 * Told each time a refresh layout changes its state.
 */
public interface StateChangedListener {
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
