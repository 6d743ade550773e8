/*
 * Shows a non-cancelable floating dialog that reports upload progress as an uploaded count and a
 * total count. Its cancel text notifies an optional listener and then closes the dialog. Callers
 * may set the counts before or after the view exists. Each setter stores the value but refreshes
 * the text only while the status view is present. onViewCreated refreshes it once the layout is
 * inflated, so values set before showing still appear.
 */
package com.torrator.qingyan.upload;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.torrator.qingyan.R;

public class UploadProgressDialog extends DialogFragment {
    public TextView statusView;
    public TextView cancelView;
    public int totalCount;
    public int uploadedCount;
    public OnCancelClickListener cancelListener;

    public interface OnCancelClickListener {
        void onCancel();
    }

    public void setTotalCount(int total) {
        this.totalCount = total;
        updateStatusText();
    }

    public void setUploadedCount(int uploaded) {
        this.uploadedCount = uploaded;
        updateStatusText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        // Back-press cannot close the dialog; only the cancel view dismisses it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // A transparent window background lets the layout's own background define the visible
            // shape, and clearing the dim keeps the screen behind at full brightness.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setDimAmount(0);
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_upload_progress, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusView = view.findViewById(R.id.tvUploadStatus);
        cancelView = view.findViewById(R.id.tvUploadCancel);
        updateStatusText();
        cancelView.setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.onCancel();
            // The listener runs before dismissal, and dismissAllowingStateLoss still closes the
            // dialog when the host's state has already been saved.
            dismissAllowingStateLoss();
        });
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that setter calls after the view is gone fall through the null check in
        // updateStatusText.
        statusView = null;
        cancelView = null;
        super.onDestroyView();
    }

    public final void updateStatusText() {
        if (statusView == null) return;
        // The format string receives the uploaded count first, then the total.
        String text = getString(R.string.upload_progress_status, uploadedCount, totalCount);
        statusView.setText(text);
    }
}
