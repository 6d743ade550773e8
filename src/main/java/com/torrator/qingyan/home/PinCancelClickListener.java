/*
 * Records the "pin_cancel_no" analytics click when its view is tapped, and changes no state.
 */
package com.torrator.qingyan.home;

import android.view.View;

import app.util.Analytics;
public class PinCancelClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public PinCancelClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Analytics.getInstance().trackClick("detail", "pin_cancel_no");
    }
}
