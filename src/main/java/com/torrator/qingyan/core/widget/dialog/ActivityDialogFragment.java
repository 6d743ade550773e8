/*
 * Shows a full-screen dialog whose background image depends on the type string passed to
 * newInstance, reports that type once each time the dialog is built, and closes itself five
 * seconds later or when the empty area is tapped. showInParent and showInManager replace any
 * fragment already shown under the same tag, then show a new instance synchronously. The instance
 * is retained, so paramType, handler and dismissTask outlive a configuration change. Only the
 * dialog is rebuilt, because onDestroyView clears the field. initView posts dismissTask on
 * handler, and a real dismiss in onDismiss cancels it and nulls both fields, which makes later
 * dismiss calls no-ops.
 */
package com.torrator.qingyan.core.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.home.ScreenUtils;
import app.util.MainHandler;

import com.torrator.qingyan.core.widget.R;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.ChatGLMAnalysisDataSource;

import logging.Logger2;

public class ActivityDialogFragment extends DialogFragment {

    public Dialog dialog;
    public String paramType;
    public View emptyView;
    public View backgroundLayout;
    public MainHandler handler = new MainHandler();
    /**
     * Posted by initView and run on the main handler after the delay. It does nothing once state
     * is saved or the fragment is no longer added, so a late run cannot touch a detached fragment.
     * It uses dismissAllowingStateLoss because the dismiss happens outside any user action.
     */
    public Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (isStateSaved()) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            dismissAllowingStateLoss();
        }
    };

    /**
     * The type travels in the arguments Bundle under "param_type", and onCreate reads it back from
     * there. The arguments are kept when the fragment is recreated.
     */
    public static ActivityDialogFragment newInstance(String type) {
        ActivityDialogFragment fragment = new ActivityDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("param_type", type);

        fragment.setArguments(bundle);
        return fragment;
    }

    public static ActivityDialogFragment showInParent(Fragment parentFragment, String type, String tag) {
        // Returns null without showing when the parent is null, detached or being removed. The
        // null test comes first, so the other calls never run on a null parent.
        if (parentFragment == null || parentFragment.isDetached() | parentFragment.isRemoving()) {
            Logger2.d("ActivityDialogFragment", "failed to showDialogFragment ActivityDialogFragment, e: parent fragment is null or parent fragment is isDetached.");
            return null;
        }
        FragmentManager fragmentManager = parentFragment.getChildFragmentManager();
        return showInManager(fragmentManager, type, tag);
    }

    /**
     * Returns null when no manager is given or its state is already saved. A non-null fragment returned for
     * the tag is dismissed before the new one is shown under that tag. The cast throws if that
     * fragment is of another class.
     */
    public static ActivityDialogFragment showInManager(FragmentManager fragmentManager, String type, String tag) {
        if (fragmentManager == null) {
            return null;
        }
        if (fragmentManager.isStateSaved()) {
            return null;
        }
        ActivityDialogFragment fragmentByTag = (ActivityDialogFragment) fragmentManager.findFragmentByTag(tag);
        if (fragmentByTag != null) {
            fragmentByTag.dismiss();
            // commitNow removes the old fragment synchronously, so the tag is free before showNow
            // adds the new instance under it.
            fragmentManager.beginTransaction().remove(fragmentByTag).commitNow();
        }
        ActivityDialogFragment fragment = newInstance(type);
        // showNow commits synchronously, so the returned fragment is already added to the manager.
        fragment.showNow(fragmentManager,tag);
        return  fragment;
    }

    public final boolean isCanLottery(){
        // TextUtils.equals accepts null, so a missing type gives false rather than throwing.
        return TextUtils.equals(paramType, "can_lottery");
    }

    public final void trackToastReport() {
        // Sends the fixed key "zhiqi_star" together with paramType. Success is ignored and a
        // failure is only logged, so the dialog never depends on the result.
        ChatGLMAnalysisDataSource.INSTANCE.trackToastReport("zhiqi_star", paramType, new AMRetrofitCallback() {
            @Override
            public void success(Object o) {

            }

            @Override
            public void failed(int code, String msg) {
                Logger2.d("ActivityDialogFragment", "failed to trackToastReport, errorCode:" + code + ", errorMsg:" + msg);
            }
        });
    }

    /**
     * Needs the inflated dialog view. Each call posts another five-second close, so it must run
     * only when a dialog is built.
     */
    public final void initView(View view) {
        backgroundLayout = view.findViewById(R.id.layout_bg);
        emptyView = view.findViewById(R.id.view_empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStateSaved()) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                dismiss();
            }
        });
        handler.postDelayed(dismissTask, 5 * 1000);
    }

    public final void updateBackground() {
        // Only "can_lottery" picks the energy-star image. Every other value, including null, picks
        // the praise image.
        int resource = isCanLottery() ? R.drawable.icon_energy_star : R.drawable.icon_praise_earns_great_gifts;
        backgroundLayout.setBackgroundResource(resource);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Closes at once when the fragment is added but has no activity to host the dialog.
        if (getActivity() == null && isAdded()) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance. getArguments() is dereferenced directly.
        paramType = getArguments().getString("param_type");
        setCancelable(true);
        // Retaining the instance keeps paramType and the pending close across a configuration
        // change; only the view and dialog are torn down.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is kept in the field until the view is destroyed, so it is rebuilt for the new
        // activity after a configuration change, while the system UI flags below are reapplied on
        // every call.
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // A window feature must be requested before setContentView, so this comes ahead of
            // inflating and setting the layout.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_activity, null);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);

            final Window dialogWindow = dialog.getWindow();
            final WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            attributes.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; // 上方，居中
            attributes.width = ScreenUtils.getScreenWidth(getActivity());
            attributes.height = ScreenUtils.getScreenHeight(getActivity());
            attributes.alpha = 1;
            // Full screen, anchored at the top. The 0.5 dim set here is replaced by 0 in onStart.
            attributes.dimAmount = 0.5f;

            dialogWindow.setAttributes(attributes);
            // initView has to run first, because updateBackground uses backgroundLayout, which
            // initView looks up.
            initView(view);
            updateBackground();
            // Runs once per build, so a dialog rebuilt after a configuration change reports again.
            trackToastReport();
        }

        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Clearing the field makes the next onCreateDialog build a new dialog for the current
        // activity instead of reusing the old one.
        dialog = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A configuration change only tears down the dialog; the pending close stays for the
        // dialog rebuilt for the new activity.
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            return;
        }

        // These guards make a second onDismiss a no-op, because both fields are set to null below
        // after the first real dismiss.
        if (handler == null) {
            return;
        }
        if (dismissTask == null) {
            return;
        }
        // Removing the pending task stops a later timed close from firing on a dismissed fragment.
        handler.removeRunnable(dismissTask);

        dismissTask = null;
        handler = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the base onStart has shown the dialog. It gives the window a transparent
        // background and turns the dim off, overriding the 0.5 set in onCreateDialog.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.dimAmount = 0.00f;
                window.setAttributes(attributes);
            }
        }
    }
}
