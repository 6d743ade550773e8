/*
 * Hosts the main chat fragment inside fl_content_cp and overlays a voice input fragment on it when
 * a voice event arrives on EventBus. attachMainFragment has to run before any voice event, because
 * opening and closing the voice panel use mainFragment directly, and childFragmentManager is only
 * set in onActivityCreated. Keyboard show and hide are forwarded to mainFragment as codes -2 and
 * -3 and also resize the voice panel. The fragment receives bus events only between onResume and
 * onPause, and TreeItem events reach mainFragment after a 300 ms delay.
 */
package com.torrator.qingyan.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.torrator.qingyan.R;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.voice.VoiceFragment;

import app.util.AppConfig;
import app.util.MainHandler;
import app.util.WindowUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import logging.Logger2;

import org.greenrobot.eventbus.ThreadMode;

import app.events.KeyboardLayoutListener;
import app.events.VoiceEvent;

public class MainPagerFragment extends Fragment {

    public MainFragment mainFragment;
    public View rootView;
    public FrameLayout contentLayout;
    public VoiceFragment voiceFragment;
    /**
     * True only between opening and closing the voice panel; it gates height updates and the close
     * path.
     */
    public boolean voiceInputShown;
    public String logTag = "MainPagerFragment";

    public static MainPagerFragment newInstance() {
        MainPagerFragment fragment = new MainPagerFragment();
        Log.d("HomeChatPagerFragment", "newInstance: ");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(this.logTag, "onCreateView: 初始化" + this);
        this.rootView = inflater.inflate(R.layout.fragment_chat_pager, container, false);
        this.contentLayout = (FrameLayout) this.rootView.findViewById(R.id.fl_content_cp);
        // The listener is attached to the host activity each time the view is created.
        KeyboardLayoutListener.attachTo(getActivity(), new KeyboardLayoutListener.SoftkeyBoardChangeListener() {
            @Override
            public void onKeyboardShown(int height) {
                refreshVoiceHeight(MainPagerFragment.this);
                onKeyboardStateChanged(-2);
            }

            @Override
            public void onKeyboardHidden(int height) {
                refreshVoiceHeight(MainPagerFragment.this);
                onKeyboardStateChanged(-3);
            }
        });
        // The boolean result is not used here; the call only records a granted permission in
        // AppConfig, and a denied one leaves AppConfig as it was.
        hasRecordPermission();
        return this.rootView;
    }

    public boolean hasRecordPermission() {
        // 0 is PackageManager.PERMISSION_GRANTED.
        if (ContextCompat.checkSelfPermission(getContext(), "android.permission.RECORD_AUDIO") == 0) {
            AppConfig.getInstance().setRecordPermissionGranted(true);
            return true;
        }
        return false;
    }

    public static void refreshVoiceHeight(MainPagerFragment fragment) {
        fragment.updateVoiceHeight();
    }

    public final void updateVoiceHeight() {
        // The panel is resized, to mainFragment's current root height, only while it is shown, so
        // a keyboard change at other times does nothing here.
        if (this.mainFragment == null || this.voiceFragment == null || !this.voiceInputShown) {
            return;
        }
        int rootHeight = this.mainFragment.getRootHeight();
        this.voiceFragment.setViewHeight(rootHeight);
    }

    public void onKeyboardStateChanged(int code) {
        if (this.mainFragment != null) {
            this.mainFragment.onKeyboardStateChanged(code);
        }
    }

    public void attachMainFragment() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        createMainFragment(childFragmentManager);
    }

    public MainFragment createMainFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return null;
        }
        this.mainFragment = new MainFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_content_cp, this.mainFragment);
        // commitNow leaves mainFragment attached when this returns; replace removes whatever
        // fragment already sits in fl_content_cp.
        transaction.commitNowAllowingStateLoss();
        return this.mainFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both voice paths build their transactions from this field, which is null before this
        // callback runs.
        this.childFragmentManager = getChildFragmentManager();
    }

    private void pauseMainFragment() {
        this.mainFragment.onPause();
    }

    public void schedulePause() {
        if (this.mainFragment != null) {
            // mainFragment is checked when the pause is scheduled, not when it runs 300 ms later;
            // onPause is called directly on the child rather than through the fragment manager.
            new Handler(Looper.getMainLooper()).postDelayed(() -> pauseMainFragment(), 300);
        }
    }

    public void resumeMainFragment() {
        if (this.mainFragment != null) {
            this.mainFragment.onResume();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint({"ResourceType"})
    public void onMoonEvent(VoiceEvent event) {
        String action = event.getName();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // closeVoiceInput posts this same event again, and with MAIN mode on the main thread it is
        // delivered straight back here; by then voiceInputShown is false, so the second pass only
        // sets the AppConfig flag.
        if (action.equals("close_voice_input_view")) {
            AppConfig.getInstance().setVoiceInputVisible(false);
            closeVoiceInput();
        } else if (action.equals("home_open_start_voice_input_view")) {
            Log.d(this.logTag, "onMoonEvent: 收到了语音消息");
            AppConfig.getInstance().setVoiceInputVisible(true);
            String argument = event.getArgument();
            this.voiceInputShown = true;
            WindowUtils.hideKeyboard(getContext(), getActivity());
            // Any earlier voice fragment is removed and a new one built from the event's argument
            // is added, both in this one transaction.
            FragmentTransaction transaction1 = this.childFragmentManager.beginTransaction();
            if (this.voiceFragment != null) {
                transaction1.remove(this.voiceFragment);
            }
            this.voiceFragment = VoiceFragment.newInstance(argument);
            transaction1.add(R.id.fl_content_cp, this.voiceFragment, "voice");
            transaction1.show(this.mainFragment);
            transaction1.show(this.voiceFragment);
            transaction1.commit();
            this.mainFragment.setInVoiceInputMode(true);
            this.voiceFragment.showVoiceInput();
            // -1 is opaque white as a color int.
            this.contentLayout.setBackgroundColor(-1);
            // Posted rather than sent now, so the listen request goes out on a later pass of the
            // main loop than this event.
            new Handler().post(() -> startVoiceListen());
        }
    }

    public static void startVoiceListen() {
        EventBus.getDefault().post(new VoiceEvent("start_voice_listen"));
    }

    public final void closeVoiceInput() {
        if (this.voiceInputShown && this.voiceFragment != null) {
            WindowUtils.hideKeyboard(getContext(), getActivity());
            this.voiceFragment.setTransparentBackground();
            FragmentTransaction fragmentTransaction = this.childFragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.comment_down_animation, R.anim.comment_down_animation);
            fragmentTransaction.hide(this.voiceFragment);
            // Paused while hidden, so it leaves the event bus and the next panel alone records
            fragmentTransaction.setMaxLifecycle(this.voiceFragment, Lifecycle.State.STARTED);
            this.mainFragment.setInVoiceInputMode(false);
            fragmentTransaction.commitAllowingStateLoss();
            // Cleared before the post below, which keeps the re-entrant close event from running
            // this block twice.
            this.voiceInputShown = false;
            EventBus.getDefault().post(new VoiceEvent("close_voice_input_view"));
        }
    }

    public FragmentManager childFragmentManager;

    private void forwardEvent(TreeItem eventData) {
        if (TextUtils.isEmpty(eventData.getName())) {
            return;
        }
        if (this.mainFragment == null) {
            return;
        }
        this.mainFragment.onMoonEvent(eventData.clone());
    }

    @Override
    public void onResume() {
        super .onResume();
        // Paired with the unregister in onPause, so both subscriber methods only see events posted
        // while the fragment is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Default posting thread mode: this runs on whatever thread posted the event.
     */
    @Subscribe
    public void onMoonEvent(TreeItem eventData) {
        Logger2.log("devuser2024 HomeChatPagerFragment onMoonEvent MessageEvent called. event:" + eventData.getName());
        // The delayed task is not cancelled in onPause, so an event received just before pausing
        // still reaches mainFragment 300 ms later.
        new MainHandler().postDelayed(() -> forwardEvent(eventData), 300);
    }
}
