/*
 * Builds a confirm dialog from the dialog_confirm layout with a title, a scrollable description
 * and OK and Cancel text buttons, set up through chainable setters that each return this. The
 * constructor inflates the view and wires both buttons. Each click first dismisses the dialog and
 * then calls the matching Listener method, if one is set. show() should come after the setters,
 * because it displays the dialog and only then sizes its window and turns off cancelling.
 */
package com.torrator.qingyan.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torrator.qingyan.R;

public class ConfirmDialog {

    public interface Listener {
        void onCancelClick();
        void onOkClick();
    }

    /**
     * Starts true, so the constructor's call to setCancelColorLight gives a new dialog's Cancel
     * text the light colour.
     */
    private boolean mCancelLightColor = true;
    private AlertDialog mAlertDialog;
    private Activity mActivity;
    private Listener mListener = null;
    private View mView;
    private TextView mTvTitle;
    private TextView mTvDescription;
    private TextView mTvOk;
    private TextView mTvCancel;

    public ConfirmDialog(Context context, Activity activity) {
        mActivity = activity;
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        mAlertDialog = new AlertDialog.Builder(context).create();
        mAlertDialog.setView(mView);
        //去除dialog四角的白色
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTvTitle = mView.findViewById(R.id.tv_confirm_title);
        mTvDescription = mView.findViewById(R.id.tv_confirm_description);
        // Lets a long description scroll inside its TextView instead of making the dialog taller.
        mTvDescription.setMovementMethod(new ScrollingMovementMethod());
        mTvOk = mView.findViewById(R.id.tv_confirm_ok);
        mTvCancel = mView.findViewById(R.id.tv_confirm_cancel);
        setCancelColorLight(mCancelLightColor);
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already closed when the listener runs, so a listener that opens
                // another dialog or finishes the activity does so after this one is gone.
                mAlertDialog.dismiss();
                if (mListener != null) {
                    mListener.onOkClick();
                }
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                if (mListener != null) {
                    mListener.onCancelClick();
                }
            }
        });
    }

    public ConfirmDialog setCancelColorLight(boolean light) {
        mCancelLightColor = light;
        // The flag picks one of two fixed ARGB values, and it overwrites any colour set earlier
        // through setCancelTextColor.
        mTvCancel.setTextColor(mCancelLightColor ? 0xFF115CF0 : 0xFFB0B7C0);
        return this;
    }

    public ConfirmDialog setCancelText(String text) {
        // TextUtils.isEmpty is true for both null and "", so either value keeps the text the
        // layout already shows; the title and OK setters follow the same rule.
        if (!TextUtils.isEmpty(text)) {
            mTvCancel.setText(text);
        }
        return this;
    }

    /**
     * Takes a colour resource id, not a colour value, because it is resolved through
     * Resources.getColor; a raw ARGB int must not be passed here.
     */
    public ConfirmDialog setCancelTextColor(int color) {
        mTvCancel.setTextColor(mTvCancel.getResources().getColor(color));
        return this;
    }

    public ConfirmDialog setDescription(String description) {
        // The description is made visible only when there is text; null or empty input leaves its
        // visibility as the layout set it.
        if (!TextUtils.isEmpty(description)) {
            mTvDescription.setVisibility(View.VISIBLE);
            mTvDescription.setText(description);
        }
        return this;
    }

    public ConfirmDialog setDescriptionGravity(int gravity) {
        mTvDescription.setGravity(gravity);
        return this;
    }

    public ConfirmDialog setOkText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mTvOk.setText(text);
        }
        return this;
    }

    public ConfirmDialog setOnClickListener(Listener listener) {
        mListener = listener;
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
        return this;
    }

    public void show() {
        mAlertDialog.show();
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mAlertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        // Width is 80% of the activity's display width, truncated to int; for example, 1080 px
        // gives 864 px.
        params.width = (int) (dm.widthPixels * 0.8);
        mAlertDialog.getWindow().setAttributes(params);
        // With cancelable turned off, the back key does not close the dialog, so it ends only
        // through OK or Cancel.
        mAlertDialog.setCancelable(false);
    }
}
