package app.refresh.listener;

import app.refresh.constant.RefreshState;

/**
 * Told each time a refresh behaviour changes its state.
 */
public interface StateListener {
    void onStateChanged(RefreshState state);
}
