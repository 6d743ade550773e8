/*
 * Hosts a routed chat page and a voice-input overlay inside one frame, without changing window
 * colors. navigateToIntelligentAgent opens the page through AgentRouter and keeps the returned
 * HomeFragment. Data, tree, history and sticky video events received while resumed are forwarded
 * to that page. VoiceEvent actions add a fresh VoiceFragment or hide it, and the voice paths check
 * homeFragment for null, so the overlay can open before any chat page exists. The voiceShowing
 * flag gates hiding and height syncing, and childFragmentManager must be set in onActivityCreated
 * before any voice event arrives.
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

import com.torrator.qingyan.R;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.data.DataEvent;
import com.torrator.qingyan.history.HistoryEvent;
import com.torrator.qingyan.home.HomeFragment;
import com.torrator.qingyan.voice.VoiceFragment;

import app.util.AppConfig;
import app.util.Analytics;
import app.util.WindowUtils;
import app.util.OpenVideoEvent;
import app.events.KeyboardLayoutListener;
import app.events.VoiceEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import logging.Logger2;
import org.greenrobot.eventbus.ThreadMode;

import app.router.AgentRouter;
import app.router.NavigationParams;

public class ChatPagerFragment extends Fragment {
    public String logTag = "ChatPagerFragment ";
    public View rootView;
    /**
     * Set only by navigateToIntelligentAgent; handlers ignore events while it is null.
     */
    public HomeFragment homeFragment;
    public VoiceFragment voiceFragment;
    /**
     * True between adding the overlay and hiding it; hideVoiceInput and updateVoiceHeight do
     * nothing while it is false.
     */
    public boolean voiceShowing;
    public FragmentManager childFragmentManager;
    public FrameLayout contentLayout;

    public static ChatPagerFragment newInstance() {
        return new ChatPagerFragment();
    }

    /**
     * Stores a granted RECORD_AUDIO permission in AppConfig; a denial returns false and leaves the
     * stored flag as it was.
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
        rootView = inflater.inflate(R.layout.fragment_chat_pager, container, false);

        Logger2.log(logTag + "onCreateView: " + this);
        contentLayout = rootView.findViewById(R.id.fl_content_cp);

        // Every keyboard show or hide copies the chat page height onto the overlay again; the
        // keyboard height is only logged.
        KeyboardLayoutListener.attachTo(getActivity(), new KeyboardLayoutListener.SoftkeyBoardChangeListener() {
            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                Logger2.log(logTag + "keyBoardHide: " + keyboardHeight);
                ChatPagerFragment.syncVoiceWithHome(ChatPagerFragment.this);
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                Logger2.log(logTag + "keyBoardShow: " + keyboardHeight);
                ChatPagerFragment.syncVoiceWithHome(ChatPagerFragment.this);
            }
        });

        checkRecordPermission();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        childFragmentManager = getChildFragmentManager();

    }

    public static void syncVoiceWithHome(ChatPagerFragment that) {
        that.updateVoiceHeight();
    }

    /**
     * Requires both fragments and a showing overlay; otherwise the height is left alone.
     */
    public final void updateVoiceHeight() {
        if (homeFragment != null && voiceFragment != null) {
            if (voiceShowing) {
                voiceFragment.setViewHeight(homeFragment.getViewHeight());
            }
        }
    }

    /**
     * A null params or an empty action stops before routing. A detached fragment is only reported
     * to analytics and routing continues, but a null context stops it. The routed page replaces
     * any earlier homeFragment.
     */
    public void navigateToIntelligentAgent(NavigationParams params) {
        if (params == null) {
            return;
        }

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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(TreeItem event) {
        if (TextUtils.isEmpty(event.getName())) return;
        if (homeFragment == null) return;
        // The page receives a clone of named events; unnamed events are dropped.
        homeFragment.onMoonEvent(event.clone());
    }

    /**
     * Sticky, so a video event posted before registration is delivered when onResume registers; it
     * is dropped if no chat page is open yet.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOpenVideoEvent(OpenVideoEvent event) {
        if (homeFragment == null) return;
        homeFragment.onOpenVideoEvent(event);
    }

    /**
     * Acts only on the set_wx_mini_file action and passes the original event, not a clone.
     */
    public void onWxMiniFileEvent(TreeItem event){
        String action = event.getName();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals("set_wx_mini_file")) {
            if (homeFragment == null) return;
            homeFragment.onMoonEvent(event);
        }
    }

    @SuppressLint("ResourceType")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(VoiceEvent event) {
        String action = event.getName();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Close hides the overlay and open rebuilds it; other action names are ignored.
        if (action.equals("close_voice_input_view")) {
            // The global flag is cleared even if no overlay is showing to hide.
            AppConfig.getInstance().setVoiceInputShowing(false);

            hideVoiceInput();
        } else if (action.equals("open_start_voice_input_view")) {
            AppConfig.getInstance().setVoiceInputShowing(true);

            String argument = event.getArgument();
            voiceShowing = true;

            WindowUtils.hideKeyboard(getContext(), getActivity());

            // Removing the previous voice fragment in the same transaction leaves at most one
            // fragment tagged voice added by this path.
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            if (voiceFragment != null){
                transaction.remove(voiceFragment);
            }
            voiceFragment = VoiceFragment.newInstance(argument);
            transaction.add(R.id.fl_content_cp, voiceFragment,"voice");
            if (homeFragment != null) transaction.show(homeFragment);
            transaction.show(voiceFragment);
            transaction.commit();
            if (homeFragment != null) homeFragment.setInputEnabled(true);
            voiceFragment.showVoiceInput();
            // Listening is started on a later main-looper message, queued behind the transaction
            // scheduled by commit.
            Handler handler = new Handler();
            handler.post(()->{
                postStartVoiceListen();
            });
        }
    }

    //语音状态隐藏
    public final void hideVoiceInput() {
        // The fragment is hidden, not removed, and the next open removes it.
        // commitAllowingStateLoss avoids an exception if state has already been saved, which
        // matters because onPause calls this method.
        if (voiceShowing) {
            if (voiceFragment != null) {
                WindowUtils.hideKeyboard(getContext(), getActivity());
                FragmentTransaction transaction = childFragmentManager.beginTransaction();
                transaction.setCustomAnimations(
                        R.anim.comment_down_animation,
                        R.anim.comment_down_animation
                );
                transaction.hide(voiceFragment);
                if (homeFragment != null) homeFragment.setInputEnabled(false);
                transaction.commitAllowingStateLoss();
                voiceShowing = false;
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
        // Events reach this fragment only while it is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // The overlay is closed first, since once unregistered no close event can reach it.
        hideVoiceInput();
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
}
