/*
 * Hosts a chat page in its child fragment manager: a home fragment obtained through AgentRouter in
 * navigateToIntelligentAgent, and a voice fragment added over the same frame when needed. While
 * resumed it is registered on EventBus and forwards history, tree-item, data and sticky open-video
 * events to the home fragment, dropping them while no home fragment exists. VoiceEvents named
 * open_start_voice_input_view and close_voice_input_view open and close the voice overlay.
 * voiceActive is shared by the open path, closeVoiceInput and the keyboard-driven height sync.
 * onPause closes the overlay before unregistering.
 */
package com.torrator.qingyan.homepager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.R;
import com.torrator.qingyan.data.DataEvent;
import com.torrator.qingyan.history.HistoryEvent;
import com.torrator.qingyan.home.HomeFragment;
import com.torrator.qingyan.voice.VoiceFragment;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.OpenVideoEvent;
import app.util.WindowUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import logging.Logger2;
import org.greenrobot.eventbus.ThreadMode;

import app.router.AgentRouter;
import app.router.NavigationParams;

import app.events.KeyboardLayoutListener;
import app.events.VoiceEvent;

public class SeaPaiPageFragment extends Fragment {
    /**
     * 语音输入是否处于激活状态
     */
    public boolean voiceActive;

    /**
     * Assigned in onActivityCreated; the voice transactions use it, so they need that callback to
     * have run first.
     */
    public FragmentManager childManager;
    public View rootView;
    public FrameLayout contentFrame;
    /**
     * Only navigateToIntelligentAgent assigns this, from the router result; until then the
     * forwarding handlers return early, and opening voice input needs it already set.
     */
    public HomeFragment homeFragment;
    /**
     * Replaced by a new instance each time voice input opens; closing only hides it.
     */
    public VoiceFragment voiceFragment;

    /**
     * 日志标记
     */
    public String logTag = "SeaPaiPageFragment";


    public static SeaPaiPageFragment newInstance() {
        SeaPaiPageFragment fragment = new SeaPaiPageFragment();
        return fragment;
    }


    /**
     * Posts a VoiceEvent named "start_voice_listen" on the EventBus. onMoonEvent schedules this
     * for the next message-loop turn.
     */
    public static void postStartVoiceListen() {
        // This fragment's own VoiceEvent handler matches neither of its two names against
        // start_voice_listen, so it ignores this event.
        EventBus.getDefault().post(new VoiceEvent("start_voice_listen"));
    }

    /**
     * 检查录音权限，已授权时记录授权状态
     */
    public boolean checkRecordPermission() {
        String permission = Manifest.permission.RECORD_AUDIO;
        // Only the granted case is written to AppConfig; a denial leaves the stored flag as it
        // was. onCreateView ignores the returned value.
        if (ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            AppConfig.getInstance().setRecordPermissionGranted(true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        childManager = getChildFragmentManager();
    }


    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_page_sea_pai, container, false);
        Logger2.info(logTag + "onCreateView: " + this);
        contentFrame = rootView.findViewById(R.id.fl_content_cp);
        // Both keyboard callbacks resize the voice fragment to the home fragment's height through
        // updateVoiceState, which does nothing unless the overlay is open.
        KeyboardLayoutListener.attachTo(getActivity(), new KeyboardLayoutListener.SoftkeyBoardChangeListener() {
            @Override
            public void onKeyboardHidden(int viewHeight) {
                Logger2.info(logTag + "keyBoardHide: " + viewHeight);
                updateVoiceState();
            }

            @Override
            public void onKeyboardShown(int viewHeight) {
                Logger2.info(logTag + "keyBoardShow: " + viewHeight);
                updateVoiceState();
            }
        });

        checkRecordPermission();  //获取录音的权限
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryEvent(HistoryEvent event) {

        if (homeFragment == null) {
            return;
        }
        // The home fragment receives event.clone(), not the posted instance.
        homeFragment.onHistoryEvent(event.clone());
    }


    @SuppressLint("ResourceType")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(VoiceEvent event) {
        String name = event.getName();
        // Events with a null or empty name are ignored.
        if (TextUtils.isEmpty(name)) return;
        if (name.equals("close_voice_input_view")) {
            AppConfig.getInstance().setVoiceInputShowing(false);
            closeVoiceInput();
        } else if (name.equals("open_start_voice_input_view")) { //启动语音输入
            AppConfig.getInstance().setVoiceInputShowing(true);
            String content = event.getArgument();

            // Set before the transaction so that closeVoiceInput and updateVoiceState treat the
            // overlay as open from here on.
            voiceActive = true;
            WindowUtils.hideKeyboard(getContext(), getActivity());
            FragmentTransaction transaction = childManager.beginTransaction();
            // Any earlier voice fragment is removed in the same transaction, so only one fragment
            // tagged voice is in the frame after commit.
            if (voiceFragment != null) {
                transaction.remove(voiceFragment);
            }
            voiceFragment = VoiceFragment.newInstance(content);
            transaction.add(R.id.fl_content_cp, voiceFragment, "voice");
            transaction.show(homeFragment);
            transaction.show(voiceFragment);
            transaction.commit();

            homeFragment.setInputEnabled(true);
            voiceFragment.showVoiceInput();
            // new Handler() binds to the current thread's looper, which is the main looper because
            // the handler runs with ThreadMode.MAIN.
            new Handler().post(() -> postStartVoiceListen()); //在下一次消息循环中开始语音监听
        }
    }

    /**
     * Because the subscription is sticky, registering in onResume delivers the last posted
     * OpenVideoEvent again, so one posted while paused is still received, unless no home fragment
     * exists yet.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOpenVideoEvent(OpenVideoEvent event) {
        if (homeFragment == null) {
            return;
        }
        homeFragment.onOpenVideoEvent(event);
    }

    @Override
    public void onPause() {
        // Closing first keeps the overlay from staying open across a pause; closeVoiceInput
        // commits with commitAllowingStateLoss, which does not throw even if state was already
        // saved.
        closeVoiceInput();
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistering in onPause; EventBus throws if the same
        // subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    public final void closeVoiceInput() {
        // Does nothing unless the overlay is open and a voice fragment exists, so a close event
        // followed by onPause runs the body once.
        if (voiceActive && voiceFragment != null) {
            WindowUtils.hideKeyboard(getContext(), getActivity());
            voiceFragment.setTransparentBackground();
            FragmentTransaction transaction = childManager.beginTransaction();
            // The same animation is used for enter and exit; the fragment is hidden, not removed,
            // and stays until the next open removes it.
            transaction.setCustomAnimations(R.anim.comment_down_animation, R.anim.comment_down_animation);
            transaction.hide(voiceFragment);

            homeFragment.setInputEnabled(false);
            transaction.commitAllowingStateLoss();
            voiceActive = false;
        }
    }


    public final void updateVoiceState() {
        if (homeFragment != null && voiceFragment != null && voiceActive) {
            voiceFragment.setViewHeight(homeFragment.getViewHeight());
        }
    }

    /**
     * Returns early on null params, an empty action or a null context; an unattached fragment is
     * only reported to Analytics and routing still goes ahead.
     */
    public void navigateToIntelligentAgent(NavigationParams params) {
        if (params == null) {
            return;
        }
        Logger2.info(logTag + " navigateToIntelligentAgent called. action:" + params.getAction()
                + ", from:" + params.getFrom() + ", extras:" + params.getExtras());
        String action = params.getAction();
        if (TextUtils.isEmpty(action)) {
            Logger2.error(logTag + " failed to enter any bot details page, because action is empty.");
            return;
        }
        if (!isAdded()) {
            Analytics.getInstance().trackError(
                    "homepage", "chat_pager_fragment_not_attached");
        }
        if (getContext() == null) {
            return;
        }
        // The router's result becomes homeFragment, which is the target of every forwarding
        // handler.
        homeFragment = AgentRouter.of(action).open(
                getChildFragmentManager(), action, params);
    }

    /**
     * EventBus picks the handler from the parameter type, so each onMoonEvent overload receives
     * its own event class; TreeItems with an empty name are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(TreeItem event) {
        if (TextUtils.isEmpty(event.getName())) {
            return;
        }
        if (homeFragment == null) {
            return;
        }
        homeFragment.onMoonEvent(event.clone());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(DataEvent event) {
        if (homeFragment == null) {
            return;
        }
        homeFragment.onMoonEvent(event);
    }
}
