/*
 * Hosts a routed chat page and a voice-input overlay inside one frame, and paints the host
 * window's status and navigation bars black. navigateToIntelligentAgent opens the chat page
 * through AgentRouter and keeps the returned HomeFragment. Data, tree and history events that
 * arrive while the fragment is resumed are passed on to that page. VoiceEvent actions add a fresh
 * VoiceFragment over the page or hide it, and the voiceShowing flag gates both the hide path and
 * height syncing on keyboard changes. childFragmentManager is set only in onActivityCreated, so
 * the voice transactions depend on that callback having run.
 */
package com.torrator.qingyan.homepager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrator.qingyan.R;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.data.DataEvent;
import com.torrator.qingyan.history.HistoryEvent;
import com.torrator.qingyan.home.HomeFragment;
import com.torrator.qingyan.voice.VoiceFragment;

import app.util.AppConfig;
import app.util.Analytics;
import app.util.WindowUtils;
import app.events.KeyboardLayoutListener;
import app.events.VoiceEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import logging.Logger2;
import org.greenrobot.eventbus.ThreadMode;

import app.router.AgentRouter;
import app.router.NavigationParams;

public class ChatPagerDarModeFragment extends Fragment {
    public String logTag = "ChatPagerFragment ";
    public View rootView;
    /**
     * Assigned only from the router result in navigateToIntelligentAgent and null until then, so
     * the forwarding handlers drop their events until a chat page has been opened.
     */
    public HomeFragment homeFragment;
    public VoiceFragment voiceFragment;
    /**
     * True from the moment the voice overlay is added until hideVoiceInput hides it; while it is
     * false, hideVoiceInput and updateVoiceHeight do nothing.
     */
    public boolean voiceShowing;
    /**
     * Used by the voice show and hide transactions, whereas navigateToIntelligentAgent calls
     * getChildFragmentManager directly.
     */
    public FragmentManager childFragmentManager;
    public FrameLayout contentLayout;

    public static ChatPagerDarModeFragment newInstance() {
        return new ChatPagerDarModeFragment();
    }

    /**
     * A granted RECORD_AUDIO permission is stored in AppConfig; when it is denied the method only
     * returns false and leaves the stored flag unchanged, so an earlier true is never cleared
     * here.
     */
    public boolean checkRecordPermission() {
        int permission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            AppConfig.getInstance().setRecordAudioGranted(true);
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_chat_pager_dark_mode, container, false);

        Logger2.log(logTag + "onCreateView: ");
        contentLayout = rootView.findViewById(R.id.fl_content_cp);

        // On either keyboard change the overlay height is copied again from the chat page; the
        // keyboard height itself is only logged.
        KeyboardLayoutListener.attachTo(getActivity(), new KeyboardLayoutListener.SoftkeyBoardChangeListener() {
            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                Logger2.log(logTag + "keyBoardHide: " + keyboardHeight);
                ChatPagerDarModeFragment.syncVoiceWithHome(ChatPagerDarModeFragment.this);
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                Logger2.log(logTag + "keyBoardShow: " + keyboardHeight);
                ChatPagerDarModeFragment.syncVoiceWithHome(ChatPagerDarModeFragment.this);
            }
        });

        // Called for its side effect of storing a granted permission; the result is ignored.
        checkRecordPermission();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        childFragmentManager = getChildFragmentManager();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getActivity().getWindow().getDecorView();
        // Masking with the complement clears only the light-status-bar bit and keeps every other
        // system UI flag already set.
        int flags = decorView.getSystemUiVisibility();
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; //状态栏图标改为浅色
        decorView.setSystemUiVisibility(flags);
        Window window = getActivity().getWindow();
        // 设置flag，由窗口绘制系统栏背景，使状态栏和导航栏颜色生效
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getActivity().getColor(R.color.qingying_black));
        window.setNavigationBarColor(getActivity().getColor(R.color.qingying_black));
    }

    /**
     * Static bridge that lets the anonymous keyboard listener reach this instance.
     */
    public static void syncVoiceWithHome(ChatPagerDarModeFragment that) {
        that.updateVoiceHeight();
    }

    /**
     * The overlay takes the chat page's height, and only when both fragments exist and the voice
     * view is flagged as showing.
     */
    public final void updateVoiceHeight() {
        if (homeFragment != null && voiceFragment != null) {
            if (voiceShowing) {
                voiceFragment.setViewHeight(homeFragment.getViewHeight());
            }
        }
    }

    /**
     * An empty action logs an error and stops. A detached fragment is only reported to analytics
     * and routing still goes ahead, but a null context stops it. params is dereferenced for
     * logging before any check, so it must be non-null.
     */
    public void navigateToIntelligentAgent(NavigationParams params) {
        Logger2.log(logTag + " navigateToIntelligentAgent called. action:" + params.getAction() +
                ", from:" + params.getFrom() + ", extras:" + params.getExtras()
        );

        String action = params.getAction();

        if (TextUtils.isEmpty(action)) {
            Logger2.logError(logTag + " failed to enter any bot details page, because action is empty.");
            return;
        }

        if (!this.isAdded()) {
            Analytics.getInstance().trackPf(
                    "homepage", "chat_pager_fragment_not_attached"
            );
        }

        if (getContext() == null) {
            return;
        }

        // Replaces any earlier page reference with the newly routed one.
        homeFragment = AgentRouter.of(action).open(getChildFragmentManager(), action, params);
    }

    public static void postStartVoiceListen() {
        EventBus.getDefault().post(new VoiceEvent("start_voice_listen"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(DataEvent event) {
        if (homeFragment == null) return;
        homeFragment.onMoonEvent(event);
    }

    /**
     * Events without a name are dropped, and the chat page receives a clone instead of the posted
     * object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(TreeItem event) {
        if (TextUtils.isEmpty(event.getName())) return;
        if (homeFragment == null) return;
        homeFragment.onMoonEvent(event.clone());
    }

    @SuppressLint("ResourceType")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(VoiceEvent event) {
        String action = event.getName();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("close_voice_input_view")) {
            // The global flag is cleared even when hideVoiceInput then returns early because no
            // overlay is showing.
            AppConfig.getInstance().setVoiceInputShowing(false);

            hideVoiceInput();
        } else if (action.equals("open_start_voice_input_view")) {
            AppConfig.getInstance().setVoiceInputShowing(true);

            String argument = event.getArgument();
            voiceShowing = true;

            WindowUtils.hideKeyboard(getContext(), getActivity());

            // Any earlier voice fragment is removed in the same transaction before a new one is
            // built from the event argument, so this path leaves at most one fragment tagged voice
            // in place.
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            if (voiceFragment != null){
                transaction.remove(voiceFragment);
            }
            voiceFragment = VoiceFragment.newInstance(argument);
            transaction.add(R.id.fl_content_cp, voiceFragment,"voice");
            // homeFragment is used here and just below without a null check, so this branch
            // requires a chat page to have been opened first.
            transaction.show(homeFragment);
            transaction.show(voiceFragment);
            transaction.commit();
            homeFragment.setInputEnabled(true);
            voiceFragment.showVoiceInput();
            // The frame turns black while voice shows; hideVoiceInput restores the chat background
            // drawable.
            contentLayout.setBackgroundColor(Color.BLACK);
            // Starting to listen is queued on the main looper behind the transaction that commit
            // has just scheduled.
            Handler handler = new Handler();
            handler.post(()->{
                postStartVoiceListen();
            });
        }
    }

    //语音状态隐藏
    public final void hideVoiceInput() {
        // The voice fragment is hidden, not removed, and the open path removes it later.
        // commitAllowingStateLoss does not throw if state has already been saved, which matters
        // because onPause calls this method.
        if (voiceShowing) {
            if (voiceFragment != null) {
                WindowUtils.hideKeyboard(getContext(), getActivity());

                voiceFragment.setTransparentBackground();

                FragmentTransaction transaction = childFragmentManager.beginTransaction();
                transaction.setCustomAnimations(
                        R.anim.comment_down_animation,
                        R.anim.comment_down_animation
                );
                transaction.hide(voiceFragment);
                // Chat input is turned off while voice is hidden and turned back on when voice
                // opens.
                homeFragment.setInputEnabled(false);
                transaction.commitAllowingStateLoss();
                voiceShowing = false;

                contentLayout.setBackgroundResource(R.drawable.chat_background);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryEvent(HistoryEvent event) {
        if (homeFragment == null) return;
        homeFragment.onHistoryEvent(event.clone());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so non-sticky events posted while paused never reach this
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // The overlay is closed before pausing, because events that could close it stop arriving
        // once unregistered.
        hideVoiceInput();
        super.onPause();
        EventBus.getDefault().unregister(this);

        // Get the status bar color
        int statusBarColor = getActivity().getWindow().getStatusBarColor();

        // Convert color to a string in hex format
        String colorString = Integer.toHexString(statusBarColor);

        // Integer.toHexString prints the color as ARGB, e.g. opaque black 0xFF000000 gives
        // ff000000.
        Logger2.logWithTag("StatusBarColor", "Current status bar color: " + colorString + "\nthis:" + this);
    }
}
