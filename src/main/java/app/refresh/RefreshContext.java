/*
 * Exposes a refresh layout's state and ViewGroup, with setters for enablement and drag rate.
 */
package app.refresh;

import android.view.ViewGroup;

import app.refresh.constant.RefreshState;

public interface RefreshContext {
    RefreshContext setEnabled(boolean enable);

    RefreshContext setDragRate(float newDragRate);

    RefreshState getState();

    ViewGroup getLayout();
}
