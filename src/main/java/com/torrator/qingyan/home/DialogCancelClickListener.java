/*
 * Cancel handler for the search-image confirmation dialog: it closes the dialog and sends nothing.
 */
package com.torrator.qingyan.home;

import android.view.View;

import app.dialog.CustomDialog;

public class DialogCancelClickListener implements View.OnClickListener {
    public final SearchImgSendTask task;
    public final CustomDialog dialog;

    public DialogCancelClickListener(SearchImgSendTask task, CustomDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The show check means a tap on an already closed dialog does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
