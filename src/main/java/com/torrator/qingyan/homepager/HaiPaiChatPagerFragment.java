/*
 * Hosts the chat content in child fragments: the router builds the home fragment from
 * NavigationParams, and a voice-input fragment is added over it on demand. Events received while
 * resumed (history, TreeItem, DataEvent and sticky OpenVideoEvent) are passed to homeFragment,
 * some of them as copies, and are dropped while no home fragment exists. VoiceEvent names open and
 * close voice input, tracked by voiceListening, and voice input is hidden on pause. Keyboard show
 * and hide callbacks resync the voice view height to the home fragment.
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

/**
 * 新对话主页
 */
public class HaiPaiChatPagerFragment extends Fragment {
    public String logTag = "LLJChatPagerFragment ";

    public View rootView;
    public HomeFragment homeFragment;
    public VoiceFragment voiceFragment;
    public FragmentManager childFragmentManager;
    /**
     * True from the open event until hideVoiceInput; both hiding and height sync depend on it.
     */
    public boolean voiceListening;
    public FrameLayout contentLayout;

    public static HaiPaiChatPagerFragment newInstance() {
        HaiPaiChatPagerFragment fragment = new HaiPaiChatPagerFragment();
        return fragment;
    }

    /**
     * Only records the granted case in AppConfig; a denied result leaves any earlier value
     * unchanged.
     */
    public boolean checkRecordPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            AppConfig.getInstance().setRecordPermissionGranted(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing unless voice input is showing; commitAllowingStateLoss does not throw if
     * instance state has already been saved.
     */
    public final void hideVoiceInput() {
        if (voiceListening && null != voiceFragment) {
            WindowUtils.hideKeyboard(getContext(),getActivity());
            voiceFragment.exitEditMode();
            final FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.comment_down_animation, R.anim.comment_down_animation);
            transaction.hide(voiceFragment);
            homeFragment.setInputEnabled(false);
            transaction.commitAllowingStateLoss();
            voiceListening = false;
        }
    }

    /**
     * The action picks the router through AgentRouter, and the fragment that router opens becomes
     * homeFragment, the target of all later event forwarding. A detached fragment is only reported
     * and stops here only when there is no context.
     */
    public void navigateToIntelligentAgent(NavigationParams params) {
        if (params == null) {
            return;
        }
        Logger2.debug( logTag + " navigateToIntelligentAgent called. action:" + params.getAction() + ", from:" + params.getFrom() + ", extras:" + params.getExtras());
        String action = params.getAction();
        if (TextUtils.isEmpty(action)) {
            Logger2.info(logTag + " failed to enter any bot details page, because action is empty.");
            return;
        }
        if (!isAdded()) {
            Analytics.getInstance().trackError("homepage", "chat_pager_fragment_not_attached");
        }
        if (getContext() == null) {
            return;
        }
        homeFragment = AgentRouter.of(action).open(getChildFragmentManager(), action, params);
    }

    /**
     * Only "set_wx_mini_file" is passed on, by a direct call rather than through EventBus.
     */
    public void forwardToHome(TreeItem event) {
        String name = event.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (name.equals("set_wx_mini_file")) {
            if (homeFragment == null) {
                return;
            }
            homeFragment.onMoonEvent(event);
        }
    }

    /**
     * While voice input is showing, matches the voice view height to the home fragment's current
     * height.
     */
    public final void syncVoiceWithHome() {
        if (homeFragment != null && voiceFragment != null) {
            if (voiceListening) {
                voiceFragment.setViewHeight(homeFragment.getViewHeight());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Voice transactions use this field, so they need onActivityCreated to have run.
        this.childFragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_pager_llj, container, false);
        Logger2.debug(logTag + "onCreateView: " + this);
        contentLayout = rootView.findViewById(R.id.fl_content_cp);
        // Both keyboard transitions trigger the same resync, because either one can change the
        // home fragment's height.
        KeyboardLayoutListener.attachTo(getActivity(), new KeyboardLayoutListener.SoftkeyBoardChangeListener() {
            @Override
            public void onKeyboardHidden(int height) {
                Logger2.debug(logTag + "keyBoardHide: " + height);
                syncVoiceWithHome();
            }

            @Override
            public void onKeyboardShown(int height) {
                Logger2.debug(logTag + "keyBoardShow: " + height);
                syncVoiceWithHome();
            }
        });

        // Run at view creation so AppConfig knows about an already granted microphone permission.
        checkRecordPermission();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryEvent(HistoryEvent event) {
        if (homeFragment == null) {
            return;
        }
        // Passes a copy, so the object handed on is not the same instance that other subscribers,
        // such as the host activity, receive.
        homeFragment.onHistoryEvent(event.clone());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(TreeItem event) {
        String name = event.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (homeFragment == null) {
            return;
        }
        homeFragment.onMoonEvent(event.clone());
    }
    /**
     * Sticky and never removed here, so the last event is delivered again on every registration in
     * onResume.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onOpenVideoEvent(OpenVideoEvent event) {
        if (homeFragment == null) {
            return;
        }
        homeFragment.onOpenVideoEvent(event);
    }

    @Override
    public void onPause() {
        // Voice input is closed before pausing, so it is not showing when the fragment resumes.
        hideVoiceInput();
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(DataEvent event) {
        if (homeFragment == null) {
            return;
        }
        homeFragment.onMoonEvent(event);
    }
    @SuppressLint("ResourceType")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(VoiceEvent event) {
        String name = event.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (name.equals("close_voice_input_view")) {
            AppConfig.getInstance().setVoiceInputVisible(false);
            hideVoiceInput();
        } else if (name.equals("open_start_voice_input_view")) {
            AppConfig.getInstance().setVoiceInputVisible(true);
            final String selectedBucket = event.getArgument();
            voiceListening = true;
            WindowUtils.hideKeyboard(getContext(),getActivity());
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            if (voiceFragment != null) {
                transaction.remove(voiceFragment);
            }
            voiceFragment = VoiceFragment.newInstance(selectedBucket);
            transaction.add(R.id.fl_content_cp, voiceFragment, "voice");
            transaction.show(homeFragment);
            transaction.show(voiceFragment);
            transaction.commit();
            homeFragment.setInputEnabled(true);
            voiceFragment.showVoiceInput();
            Handler handler = new Handler();
            // Posting defers the start event to a later main-thread pass instead of sending it
            // while the transaction is still pending.
            handler.post(() -> {
                postStartVoiceListen();
            });

        }
    }

    /**
     * Every VoiceEvent subscriber receives this, including this fragment's own handler, which
     * ignores it because the name matches neither branch.
     */
    public static void postStartVoiceListen() {
        EventBus.getDefault().post(new VoiceEvent("start_voice_listen"));
    }
}
