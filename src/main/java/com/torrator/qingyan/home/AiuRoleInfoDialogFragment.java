/*
 * Shows an AIU role's avatar, name, summary and background in a dialog anchored to the bottom of
 * the screen. newInstance puts the role in the arguments, and onCreate reads it back into
 * roleInfo. onCreateDialog builds the dialog once, inflates the layout and calls initView, which
 * finds the views and fills them through bindData. After the dialog shows, adjustWindowHeight
 * sizes the window to its content, between a minimum height and 88% of the screen height.
 * onDestroyView drops the cached dialog so that it is rebuilt next time, and onDismiss forwards to
 * an optional listener.
 */
package com.torrator.qingyan.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.home.ScreenUtils;
import logging.Logger2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torrator.qingyan.R;
import com.torrator.qingyan.community.AiuRoleInfo;

/**
 * AIU 角色信息弹窗
 */
public class AiuRoleInfoDialogFragment extends DialogFragment {
    private static final String KEY_AIU_ROLE_INFO = "key_aiu_role_info";
    public ImageView avatarView;
    public TextView nameView;
    public TextView summaryView;
    public TextView backgroundView;
    public AiuRoleInfo roleInfo;
    public Dialog dialog;
    public OnDismissListener dismissListener;
    /**
     * Stores the role as a Parcelable in the arguments bundle; onCreate reads it from there, so
     * instances should come from this factory and not from the bare constructor.
     */
    public static AiuRoleInfoDialogFragment newInstance(AiuRoleInfo aiuRoleInfo) {
        AiuRoleInfoDialogFragment fragment = new AiuRoleInfoDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_AIU_ROLE_INFO, aiuRoleInfo);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Needs initView to have found the views first, and leaves them at their layout defaults when
     * no role was passed. Glide loads the avatar link with a circle crop and shows the launcher
     * icon until the image arrives.
     */
    public final void bindData() {
        if (roleInfo == null){
            return;
        }
        Context context = avatarView.getContext();
         Glide.with(context)
                .load(roleInfo.avatarLink)
                .placeholder(R.mipmap.ic_launcher)
                .apply(RequestOptions.circleCropTransform())
                .into(avatarView);

         nameView.setText(roleInfo.name);
         summaryView.setText(roleInfo.summary);
         backgroundView.setText(roleInfo.background);
    }

    public final void initView(View contentView) {
        avatarView = contentView.findViewById(R.id.iv_aiu_role_avatar);
        nameView = contentView.findViewById(R.id.tv_aiu_name);
        summaryView = contentView.findViewById(R.id.tv_aiu_summary_content);
        backgroundView = contentView.findViewById(R.id.tv_aiu_role_background_content);
        bindData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Dismisses when no activity is attached, but still calls super afterwards.
        if (getActivity() == null) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes getArguments is non-null, which holds when the fragment is created through
        // newInstance.
        roleInfo = getArguments().getParcelable(KEY_AIU_ROLE_INFO);
        setCancelable(true);
        // Retaining the instance keeps fields such as the dismiss listener across configuration
        // changes. The cached dialog is cleared in onDestroyView and rebuilt for the new activity.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built once per view. Later calls only reapply the system UI flags below.
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.BottomDialog);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated without a parent, so inflate applies none of the root's layout params; the
            // window size is set below instead.
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_aiu_role_info, null);
            ImageView closeLayout = contentView.findViewById(R.id.iv_close);
            // Dismisses through getDialog(), the dialog the fragment is showing at that moment.
            closeLayout.setOnClickListener(view -> getDialog().dismiss());
            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(true);

            final Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.animate_dialog);

            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = ScreenUtils.getScreenWidth(getActivity());
            wlp.alpha = 1.0F;
            wlp.dimAmount = 0.5F;

            window.setAttributes(wlp);

            final int screenHeight = ScreenUtils.getScreenHeight(getActivity());
            final int minHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dp_375);
            // The height is set on show because the content's measured height is known only after
            // layout. The window, the screen height and the minimum are captured here for that
            // later call.
            dialog.setOnShowListener(dialog -> {
                adjustWindowHeight(screenHeight, window, minHeight, dialog);
            });
            initView(contentView);

        }
        // Applied on every call, including when the cached dialog is reused.
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return dialog;

    }

    private void adjustWindowHeight(int screenHeight, Window window, int minHeight, DialogInterface dialog) {

        if (getActivity() == null) {
            Logger2.warn("AiuRoleInfoDialogFragment failed to onShow, because activity is null.");
            return;
        }
        // If the role info layout is not found, its height counts as zero and the minimum applies.
        View contentView = this.dialog.findViewById(R.id.layout_aiu_role_info);
        int contentHeight = contentView != null ? contentView.getMeasuredHeight() : 0;
        float maxHeight = screenHeight * 0.88F;
        WindowManager.LayoutParams params = window.getAttributes();
        int finalHeight = Math.min(contentHeight, (int) maxHeight);


            // The minimum is applied after the 88% cap, so it wins when the two conflict. For
            // example, a 2000 px screen gives a cap of 1760: content of 2200 becomes 1760, and
            // content of 500 with a minHeight of 1000 becomes 1000.
            finalHeight = finalHeight >= minHeight ? finalHeight : minHeight;

        params.height = finalHeight;
        window.setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field makes onCreateDialog build a new dialog for the next view, such as
        // after the activity is recreated.
        dialog = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after super, and only when setOnDismissListener has supplied a listener.
        if (dismissListener != null) {
            dismissListener.onDismiss();

        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }



}
