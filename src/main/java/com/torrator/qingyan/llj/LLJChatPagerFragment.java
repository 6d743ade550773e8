/*
 * Hosts an agent chat screen built from a home fragment returned by AgentRouter through the child
 * fragment manager, plus a voice input fragment overlaid in fl_content_cp. Navigation picks the
 * home fragment from the action in NavigationParams, and EventBus events received between onResume
 * and onPause are forwarded to it, each dropped while no home fragment exists. Voice events open
 * or close the overlay and toggle input on the home fragment, and keyboard show or hide resizes
 * the overlay to the home fragment's height.
 */
package com.torrator.qingyan.llj;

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

import app.events.KeyboardLayoutListener;
import app.events.VoiceEvent;
import logging.Logger2;
import app.util.AppConfig;
import app.util.Analytics;
import app.util.OpenVideoEvent;
import app.util.WindowUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.router.AgentRouter;
import app.router.NavigationParams;
public class LLJChatPagerFragment extends Fragment {
    /**
     * Prefix for every log line of this class; the trailing space separates it from the message.
     */
    public String logTag = "LLJChatPagerFragment ";
    public boolean agentEnabled = true;
    public HomeFragment mHomeFragment;
    public View rootView;
    public FrameLayout fl_content_cp;
    /**
     * True from opening the voice view until closeVoiceInput runs; updateVoiceState and
     * closeVoiceInput act only while it is set.
     */
    public boolean isVoiceInputFragmentShow;
    public VoiceFragment voiceFragmentFinal;
    public FragmentManager fm;
    public static LLJChatPagerFragment newInstance() {
        return new LLJChatPagerFragment();
    }

    /**
     * Invoked through a Handler post after the voice view opens, so the start event goes out in a
     * later main-loop message rather than inside the current event dispatch.
     */
    public static void postStartVoiceListen() {
        EventBus.getDefault().post(new VoiceEvent("start_voice_listen"));
    }

    /**
     * Writes to AppConfig only when granted and never resets it to false; onCreateView ignores the
     * returned value.
     */
    public boolean checkRecordPermission() {
        // 检查是否已经有权限
        int permissionCheckResult = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
        if (permissionCheckResult == PackageManager.PERMISSION_GRANTED) {
            AppConfig.getInstance().setVoicePermission(true);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // fm is set only here, so closeVoiceInput and the voice-open branch need this callback to
        // have run first.
        fm = getChildFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_pager_llj, container, false);
        Logger2.info(logTag + "onCreateView: " + this);

        fl_content_cp = rootView.findViewById(R.id.fl_content_cp);
        // Both keyboard callbacks resync the voice view height, since the home fragment's height
        // changes with the keyboard.
        KeyboardLayoutListener.attachTo(getActivity(), new KeyboardLayoutListener.SoftkeyBoardChangeListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                Logger2.info(logTag + "keyBoardShow: " + keyboardHeight);
                updateVoiceState();
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                Logger2.info(logTag + "keyBoardHide: " + keyboardHeight);
                updateVoiceState();
            }
        });

        checkRecordPermission();
        return rootView;
    }

    /**
     * Copies the home fragment's current view height onto the voice fragment; does nothing while
     * the overlay is hidden or either fragment is missing.
     */
    public final void updateVoiceState() {
        if (mHomeFragment != null && voiceFragmentFinal != null && isVoiceInputFragmentShow) {
            voiceFragmentFinal.setViewHeight(mHomeFragment.getViewHeight());
        }
    }

    /**
     * Returns early on null params, an empty action or a null context; not being attached is only
     * reported to analytics and does not stop the routing.
     */
    public void navigateToIntelligentAgent(NavigationParams params) {
        if (params == null) {
            return;
        }
        Logger2.info(logTag + " navigateToIntelligentAgent called. action:" + params.getAction() + ", from:" + params.getFrom() + ", extras:" + params.getExtras());
        String action = params.getAction();
        if (TextUtils.isEmpty(action)) {
            Logger2.warn(logTag + " failed to enter any bot details page, because action is empty.");
            return;
        }
        if (!isAdded()) {
            Analytics.getInstance().trackError("homepage", "chat_pager_fragment_not_attached");
        }
        if (getContext() == null) {
            return;
        }
        AgentRouter agentRouter = AgentRouter.of(action);
        //往主界面添加 bot 聊天界面
        mHomeFragment = agentRouter.open(getChildFragmentManager(), action, params);
        // showHintView runs only when agents are enabled and the router returned the LLJChatGLM
        // agent type.
        if (mHomeFragment != null && agentEnabled) {
            if (mHomeFragment instanceof LLJChatGLMIntelligentAgentFragment) {
                ((LLJChatGLMIntelligentAgentFragment) mHomeFragment).showHintView();
            }
        }
    }

    @Override
    public void onPause() {
        // Hides the voice overlay before unregistering, so a paused screen never keeps it showing.
        closeVoiceInput();
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public final void closeVoiceInput() {
        if (isVoiceInputFragmentShow && voiceFragmentFinal != null) {
            WindowUtils.hideKeyboard(getContext(), getActivity());
            voiceFragmentFinal.setTransparentBackground();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.comment_down_animation, R.anim.comment_down_animation);
            transaction.hide(voiceFragmentFinal);
            // Assumes a home fragment exists whenever the overlay is showing, as the open branch
            // requires one.
            mHomeFragment.setInputEnabled(false);
            // Allows committing after the state may already be saved, which can happen when this
            // runs from onPause.
            transaction.commitAllowingStateLoss();
            isVoiceInputFragmentShow = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryEvent(HistoryEvent event) {
        if (mHomeFragment == null) {
            return;
        }
        // Passes a clone, so the home fragment does not share the posted object with other
        // subscribers.
        mHomeFragment.onHistoryEvent(event.clone());
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(TreeItem event) {
        // An TreeItem with an empty name never reaches the HomeFragment.
        if (TextUtils.isEmpty(event.getName())) {
            return;
        }
        if (mHomeFragment == null) {
            return;
        }
        mHomeFragment.onMoonEvent(event.clone());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(DataEvent event) {
        if (mHomeFragment == null) {
            return;
        }
        // Unlike the history and tree events, the DataEvent is passed on without cloning.
        mHomeFragment.onMoonEvent(event);
    }

    @SuppressLint("ResourceType")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(VoiceEvent event) {
        String name = event.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Only the names close_voice_input_view and open_start_voice_input_view are handled; any
        // other name is ignored.
        if (name.equals("close_voice_input_view")) {
            AppConfig.getInstance().setVoiceInputVisible(false);
            closeVoiceInput();
        } else if (name.equals("open_start_voice_input_view")) {
            // 开启语音输入界面
            AppConfig.getInstance().setVoiceInputVisible(true);
            String argument = event.getArgument();
            // 是否展示语音输入
            isVoiceInputFragmentShow = true;
            // 隐藏键盘
            WindowUtils.hideKeyboard(getContext(), getActivity());
            // 展示语音输入组件
            FragmentTransaction transaction = fm.beginTransaction();
            // The previous voice fragment is removed in the same transaction, so at most one
            // fragment tagged voice lives in the container.
            if (voiceFragmentFinal != null) {
                transaction.remove(voiceFragmentFinal);
            }
            voiceFragmentFinal = VoiceFragment.newInstanceWithForceLight(argument, true);
            transaction.add(R.id.fl_content_cp, voiceFragmentFinal, "voice");
            // Requires a non-null home fragment; the open branch does not check for one.
            transaction.show(mHomeFragment);
            transaction.show(voiceFragmentFinal);
            // commit is asynchronous, so showVoiceInput below runs on the new instance before the
            // transaction has executed.
            transaction.commit();
            mHomeFragment.setInputEnabled(true);
            // 显示语音界面
            voiceFragmentFinal.showVoiceInput();
            new Handler().post(() -> postStartVoiceListen());
        }
    }

    /**
     * Sticky, so registering in onResume immediately delivers the last OpenVideoEvent posted even
     * before this screen was registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOpenVideoEvent(OpenVideoEvent event) {
        if (mHomeFragment == null) {
            return;
        }
        mHomeFragment.onOpenVideoEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so events arrive only while
        // resumed.
        EventBus.getDefault().register(this);

    }
}
