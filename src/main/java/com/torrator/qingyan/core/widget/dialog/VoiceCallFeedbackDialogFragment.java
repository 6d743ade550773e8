/*
 * Shows a full-screen feedback dialog after a voice call, with the call duration and thumbs-up and
 * thumbs-down toggles. It closes itself five seconds after being built or when the empty area is
 * tapped. A thumb tap restarts the countdown at two seconds. showInManager replaces any fragment
 * under the same tag, shows the new one and reports a page view with the room id and time. A real
 * dismiss reports a close event and cancels the pending close. The instance is retained, so the
 * toggle state, handler and task survive a configuration change. onDismiss clears the dialog field
 * at that point so onCreateDialog rebuilds the dialog for the new activity.
 */
package com.torrator.qingyan.core.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.home.ScreenUtils;
import app.util.Analytics;
import app.util.AppContext;
import app.util.DateUtils;
import app.util.MainHandler;
import app.util.ToastUtils;

import com.torrator.qingyan.core.widget.R;

import java.util.HashMap;
import java.util.Map;

public class VoiceCallFeedbackDialogFragment extends DialogFragment {
    public Dialog dialog;
    /**
     * Filled from the arguments in onCreate and formatted only by DateUtils.formatDuration in
     * showDuration.
     */
    public long costTime;
    public String roomId;
    public String durationText;
    public ImageView praiseView;
    public ImageView trampleView;
    public TextView descView;
    public View emptyView;
    /**
     * praised and trampled are never both true: each click handler clears the other flag when it
     * turns its own on.
     */
    public boolean praised = false;
    public boolean trampled = false;
    public MainHandler handler = new MainHandler();
    /**
     * Runs on the main handler after the delay. It does nothing once state is saved or the
     * fragment is detached, and otherwise dismisses allowing state loss.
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

    public static VoiceCallFeedbackDialogFragment newInstance(long time,String roomId) {
        VoiceCallFeedbackDialogFragment fragment = new VoiceCallFeedbackDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("param_voice_call_cost_time", time);
        bundle.putString("param_voice_call_room_id", roomId);

        fragment.setArguments(bundle);
        return fragment;
    }

    public static VoiceCallFeedbackDialogFragment showInParent(Fragment parentFragment, long time,
                                                               String roomId, String tag) {
        // parentFragment must be non-null, because it is dereferenced directly.
        FragmentManager fragmentManager = parentFragment.getChildFragmentManager();
        return showInManager(fragmentManager,time,roomId,tag);
    }

    /**
     * Returns null, with no page view tracked, when no manager is given or its state is already saved. A
     * non-null fragment for the tag is dismissed before showNow adds the new one, and the page
     * view is tracked only after a show.
     */
    public static VoiceCallFeedbackDialogFragment showInManager(FragmentManager fragmentManager, long time,
                                                               String roomId, String tag) {
        if (fragmentManager == null) {
            return null;
        }
        if (fragmentManager.isStateSaved()) {
            return null;
        }
        VoiceCallFeedbackDialogFragment fragmentByTag = (VoiceCallFeedbackDialogFragment)
                fragmentManager.findFragmentByTag(tag);
        if (fragmentByTag != null) {
            fragmentByTag.dismiss();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null) {
                // commitNow removes the old fragment synchronously, so the tag is free for
                // showNow.
                transaction.remove(fragmentByTag).commitNow();
            }
        }
        VoiceCallFeedbackDialogFragment fragment = newInstance(time, roomId);
        fragment.showNow(fragmentManager,tag);

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("ct", "voice_call_history");
        paramsMap.put("ctvl", roomId);
        // The time goes out as its decimal string; for example, 65000 becomes "65000".
        paramsMap.put("ctnm", "" + time);
        Analytics.getInstance().trackPageView("voicecall", paramsMap);

        return  fragment;
    }

    public final void initView(View view) {
        emptyView = view.findViewById(R.id.view_empty);
        descView = view.findViewById(R.id.tv_desc);
        praiseView = view.findViewById(R.id.iv_praise);
        trampleView = view.findViewById(R.id.iv_trample);
        // Tapping the transparent area closes the dialog unless state is already saved or the
        // fragment is detached.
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
        praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("ct", "voice_call_thumbs_up");
                paramsMap.put("ctvl", roomId);
                Analytics.getInstance().trackClickWithParams("voicecall", paramsMap);

                // Removing before posting leaves only one pending close. Each tap restarts a 2000
                // ms countdown that replaces the initial 5000 ms one.
                handler.removeRunnable(dismissTask);
                handler.postDelayed(dismissTask, 2 * 1000);
                // Trace: with praised false and trampled true, a tap makes praised true and
                // trampled false, so the icons show praised and trample-to-do. A second tap makes
                // praised false and leaves trampled false, and the toast reads cancelled.
                praised = !praised;
                if (praised) {
                    trampled = false;
                }
                refreshIcons();

                if (praised) {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(),"点赞成功");
                } else {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(),"已取消");
                }
            }
        });
        trampleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("ct", "voice_call_thumbs_down");
                paramsMap.put("ctvl", roomId);
                Analytics.getInstance().trackClickWithParams("voicecall", paramsMap);

                handler.removeRunnable(dismissTask);
                handler.postDelayed(dismissTask, 2 * 1000);
                // Mirrors the praise handler: toggling on clears praised, and toggling off leaves
                // both false.
                trampled = !trampled;
                if (trampled) {
                    praised = false;
                }
                refreshIcons();

                if (trampled) {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(),"点踩成功");
                } else {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(),"已取消");
                }
            }
        });
        // The first automatic close is 5000 ms after the views are set up. A thumb tap replaces it
        // with a 2000 ms one.
        handler.postDelayed(dismissTask, 5 * 1000);
    }

    /**
     * Sets each icon from its own flag, so calling it after a rebuild restores the retained state.
     */
    public final void refreshIcons(){
        if (praised) {
            praiseView.setImageResource(R.drawable.ic_voice_call_feedback_praised);
        } else {
            praiseView.setImageResource(R.drawable.ic_voice_call_feedback_praise_todo);
        }
        if (trampled) {
            trampleView.setImageResource(R.drawable.ic_voice_call_feedback_trampled);
        } else {
            trampleView.setImageResource(R.drawable.ic_voice_call_feedback_trample_todo);
        }
    }

    public final void showDuration(){
        // The result is kept in durationText as well as shown in descView.
        durationText = String.format("通话时长：%s", DateUtils.formatDuration(costTime));
        descView.setText(durationText);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Closes at once when the fragment is added but has no activity.
        if (getActivity() == null && isAdded()) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLong returns 0 when the key is missing, so the duration then shows as zero.
        costTime = getArguments().getLong("param_voice_call_cost_time");
        roomId = getArguments().getString("param_voice_call_room_id");
        setCancelable(true);
        // Retaining keeps costTime, roomId, both flags and the pending close across a
        // configuration change.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built once per activity and reused while retained. View setup and the duration text run
        // only when it is built, the system UI flags on every call.
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_voice_call_feedback, null);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            final Window dialogWindow = dialog.getWindow();
            final WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            attributes.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; // 上方，居中
            attributes.width = ScreenUtils.getScreenWidth(getActivity());
            attributes.height = ScreenUtils.getScreenHeight(getActivity());
            attributes.alpha = 1;
            attributes.dimAmount = 0.5f;

            dialogWindow.setAttributes(attributes);
            // initView must come first, because refreshIcons and showDuration use the views it
            // finds.
            initView(view);
            refreshIcons();
            showDuration();
        }

        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A configuration change only tears down the dialog; it is rebuilt for the new activity.
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            // Clearing the field makes onCreateDialog build a new dialog, while the flags and
            // pending close stay for it.
            this.dialog = null;
            return;
        }

        // Both fields are nulled after the first real dismiss, so these guards make the close
        // event fire at most once.
        if (handler == null) {
            return;
        }
        if (dismissTask == null) {
            return;
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("ct", "voice_call_close");

        // Reported on every real dismiss, whether it came from the timer, the empty area or a
        // cancel.
        Analytics.getInstance().trackClickWithParams("voicecall", paramsMap);
        handler.removeRunnable(dismissTask);

        dismissTask = null;
        handler = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the base onStart has shown the dialog. It makes the window background
        // transparent and sets dim to 0, overriding the 0.5 from onCreateDialog.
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
