/*
 * Wraps an AlertDialog built from dialog_update that shows a title, a scrollable description, a
 * confirm label and a close image. The setters return this for chaining, and the text setters
 * overwrite text only when given a non-empty value, otherwise keeping the layout's defaults. Taps
 * on confirm or close log an analytics click, call the optional Listener, then dismiss the dialog,
 * and every dismissal logs "update_diss" as well. Setters belong before show(), which reads the
 * cancel flag and sizes the window at that moment.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.torrator.qingyan.R;

import app.util.Analytics;
public class UpdateDialog {
    /**
     * 标题、描述、确定、取消
     */
    private TextView mTvTitle, mTvDescription, mTvOk;
    private ImageView mTvCancel;
    /**
     * 提示框
     */
    private AlertDialog mAlertDialog;

    /**
     * Defaults to false, so the dialog cannot be cancelled and the close icon is hidden unless
     * setCancel(true) comes before show().
     */
    private boolean isCancle;


    public interface Listener {
        void onOkClick();
        void onCancelClick() ;
    }

    /**
     * 上下文
     */
    private Activity mActivity;
    /**
     * 控件
     */
    private View mView;
    private boolean mCancelLightColor = true;

    public UpdateDialog(Context context, Activity activity) {
        mActivity = activity;
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        // create() builds the dialog without showing it, so the view and listeners can be attached
        // first.
        mAlertDialog = new AlertDialog.Builder(context).create();
        mAlertDialog.setView(mView);
        // Replaces the window's default background with transparent so only the inflated layout's
        // own drawing is visible.
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTvTitle = (TextView) mView.findViewById(R.id.tv_confirm_title);
        mTvDescription = (TextView) mView.findViewById(R.id.tv_confirm_description);
        mTvDescription.setMovementMethod(new ScrollingMovementMethod());
        mTvOk = (TextView) mView.findViewById(R.id.tv_confirm_ok);
        mTvCancel = (ImageView) mView.findViewById(R.id.tv_confirm_cancel);
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * 确定按钮
                 */
                Analytics.getInstance().trackClick("gengxin", "update");
                if (mListener != null) {
                    mListener.onOkClick();
                }
                // Dismissing after the callback means the click event is logged before
                // "update_diss".
                mAlertDialog.dismiss();
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().trackClick("gengxin", "update_cancle");
                if (mListener != null) {
                    mListener.onCancelClick();
                }
                mAlertDialog.dismiss();
            }
        });
        // Runs for every dismissal, including the back key when cancelable, so a button tap logs
        // two events.
        mAlertDialog.setOnDismissListener(dialog -> {
            Analytics.getInstance().trackClick("gengxin", "update_diss");
        });
    }

    public UpdateDialog setCancel(boolean isCanle) {
        this.isCancle = isCanle;
        return this;
    }

    /**
     * 设置内容
     */
    public UpdateDialog setDescription(String description) {
        if (!TextUtils.isEmpty(description)) {
            mTvDescription.setText(description);
        }
        return this;
    }

    /**
     * 设置内容对齐方式
     */
    public UpdateDialog setDescriptionGravity(int gravity) {
        mTvDescription.setGravity(gravity);
        return this;
    }

    /**
     * 设置OK
     */
    public UpdateDialog setOkText(String ok) {
        if (!TextUtils.isEmpty(ok)) {
            mTvOk.setText(ok);
        }
        return this;
    }

    /**
     * Null-checked before each use, so setting a listener is optional.
     */
    private Listener mListener = null;

    /**
     * 设置回调监听
     */
    public UpdateDialog setOnClickListener(Listener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 设置标题
     */
    public UpdateDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
        return this;
    }

    /**
     * 显示提示框
     */
    public void show() {
        mAlertDialog.show();
        // The width is set on the dialog's window after show(): with widthPixels 1080 it becomes
        // (int)(1080 * 0.7) = 756.
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = mAlertDialog.getWindow()
                .getAttributes();
        params.width = (int) (dm.widthPixels * 0.7);
        mAlertDialog.getWindow().setAttributes(params);
        // With false the back key cannot close the dialog, and INVISIBLE hides the close icon
        // while keeping its space in the layout.
        mAlertDialog.setCancelable(isCancle);
        if (isCancle) {
            mTvCancel.setVisibility(View.VISIBLE);
        } else {
            mTvCancel.setVisibility(View.INVISIBLE);
        }
    }
}
