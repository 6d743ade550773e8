/*
 * Hosts a chat page and a voice-input overlay as child fragments, and passes app-wide events on to
 * the current chat page. When its view is created it opens a default assistant chat, using a
 * cached assistant or one fetched by id, and the JSON parameters it builds are turned by
 * AgentRouter into the child page kept in homeFragment. EventBus delivery is live only between
 * onResume and onPause. While live, history, data, video and TreeItem events go to homeFragment,
 * and VoiceEvent names open or close the VoiceFragment overlay. childManager is set in
 * onActivityCreated and both voice transactions depend on it.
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
import androidx.lifecycle.Lifecycle;

import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.agent.Assistant;
import com.torrator.qingyan.data.DataEvent;
import com.torrator.qingyan.history.HistoryEvent;
import com.torrator.qingyan.home.HomeFragment;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.AssistantDataSource;
import com.torrator.qingyan.voice.VoiceFragment;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.DarkModeUtils;
import app.util.JsonUtils;
import app.util.OpenVideoEvent;
import app.util.WindowUtils;

import app.events.KeyboardLayoutListener;
import app.events.VoiceEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import logging.Logger2;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.router.AgentRouter;
import app.router.NavigationParams;
public class HomeChatFragment extends Fragment {
  public View rootView;
  public FragmentManager childManager;
  public String logTag = "HomeChatFragment ";
  public HomeFragment homeFragment;
  public VoiceFragment voiceFragment;
  public FrameLayout contentLayout;
  /**
   * True from an open_start_voice_input_view event until closeVoiceInputView runs; it gates the
   * close path and the height syncing in updateVoiceState.
   */
  public boolean voiceInputActive;

  /**
   * Only ever sets the shared voice-permission flag to true; a denied permission returns false and
   * leaves the stored flag unchanged.
   */
  public boolean checkRecordAudioPermission() {
    int status =
        ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.RECORD_AUDIO);
    if (status == PackageManager.PERMISSION_GRANTED) {
      AppConfig.getInstance().setVoicePermissionGranted(true);
      return true;
    }
    return false;
  }

  /**
   * Empty input is ignored. A cached assistant, when present, is used as is with the id taken from
   * the JSON; otherwise the assistant is fetched by that id. A malformed JSON string ends here
   * with no navigation.
   */
  public void openChatWithJson(String json) {
    if (TextUtils.isEmpty(json)) {
      return;
    }
    try {
      JSONObject params = new JSONObject(json);
      String assistantId = params.optString("assistant_id", "");
      params.optString("navigate_from", "");
      String assistantCache = AppConfig.getInstance().getAssistantCache();
      if (!TextUtils.isEmpty(assistantCache)) {
        Assistant assistant = JsonUtils.fromJson(assistantCache, Assistant.class);
        navigateToAssistantChat(assistant, assistantId, params, json);
      } else {
        AssistantDataSource.INSTANCE.getAssistant(
            assistantId,
            new AMRetrofitCallback() {
              @Override
              public void failed(int status, String error) {
                // A failed fetch still opens the details page, but only with the caller's JSON,
                // without the assistant fields.
                navigateToBotDetails(json);
              }

              @Override
              public void success(Object data) {
                Assistant assistant = (Assistant) data;
                navigateToAssistantChat(assistant, assistantId, params, json);
              }
            });
      }
    } catch (JSONException e) {
    }
  }

  public void pauseHome() {
    if (homeFragment != null) {
      homeFragment.onPause();
    }
  }

  /**
   * Does nothing unless the overlay is both active and created, so repeated close events are
   * harmless. The voice fragment is hidden rather than removed, and the next open event replaces
   * it.
   */
  public final void closeVoiceInputView() {
    if (voiceInputActive && voiceFragment != null) {
      WindowUtils.hideKeyboard(getContext(), getActivity());
      voiceFragment.setTransparentBackground();
      FragmentTransaction ft = childManager.beginTransaction();
      ft.setCustomAnimations(R.anim.comment_down_animation, R.anim.comment_down_animation);
      ft.hide(voiceFragment);
      // Paused while hidden, as on the home page (MainPagerFragment.closeVoiceInput)
      ft.setMaxLifecycle(voiceFragment, Lifecycle.State.STARTED);
      if (homeFragment != null) {
        homeFragment.setInputEnabled(false);
      }
      ft.commitAllowingStateLoss();
      // Cleared after the commit call, so updateVoiceState stops resizing the hidden overlay.
      voiceInputActive = false;
    }
  }

  public final void navigateToBotDetails(String params) {
    NavigationParams bl = new NavigationParams("bot_details_xiaozhi", "router_from_index_page_to_detail_to_bot_entry_click", params);
    navigateToIntelligentAgent(bl);
  }

  /**
   * Each successful call replaces homeFragment with whatever fragment the router opens under the
   * "home_chat" tag, so later forwarded events reach the newest page.
   */
  public void navigateToIntelligentAgent(NavigationParams params) {
    Logger2.info(logTag + " navigateToIntelligentAgent called. action:"
        + params.getAction() + ", from:" + params.getFrom() + ", extras:" + params.getExtras());
    String action = params.getAction();
    if (TextUtils.isEmpty(action)) {
      Logger2.warn(logTag + " failed to enter any bot details page, because action is empty.");
      return;
    }
    // A detached fragment is only reported and does not stop navigation; the null-context check
    // below is what returns.
    if (!isAdded()) {
      Analytics.getInstance().trackError("homepage", "chat_pager_fragment_not_attached");
    }
    if (getContext() == null) {
      return;
    }
    this.homeFragment = AgentRouter.of(action).open(getChildFragmentManager(), "home_chat", params);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Both voice handlers use this field, and they run only while the fragment is registered on
    // EventBus from onResume, after this callback.
    childManager = getChildFragmentManager();
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logger2.info(logTag + "onCreateView: ");
    rootView = inflater.inflate(R.layout.fragment_chat_pager, container, false);
    contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content_cp);

    // Hidden passes code -2 and shown passes -3 to the chat page; both first resize an open voice
    // overlay to the chat page's height.
    KeyboardLayoutListener.attachTo(getActivity(), new KeyboardLayoutListener.SoftkeyBoardChangeListener() {
      @Override
      public void onKeyboardHidden(int max_height) {
        Logger2.info(logTag + "keyBoardHide: " + max_height);
        updateVoiceState();
        notifyKeyboardChange(-2);
      }

      @Override
      public void onKeyboardShown(int max_height) {
        Logger2.info(logTag + "keyBoardShow: " + max_height);
        updateVoiceState();
        notifyKeyboardChange(-3);
      }
    });

    // The result is unused here; the call only records a granted permission in AppConfig.
    checkRecordAudioPermission();

    // These defaults feed openChatWithJson. navigateToAssistantChat then overwrites key, botFrom
    // and model_version, so only assistant_id and page_type reach the router unchanged.
    JSONObject params = new JSONObject();
    try {
      params.put("key", "assistant_65940acff94777010aa6b796");
      params.put("page_type", "xiaozhi");
      params.put("botFrom", "toptab_chat");
      params.put("model_version", "GLM-4");
      params.put("assistant_id", "65940acff94777010aa6b796");
    } catch (Exception e) {
    }
    // The default chat is opened here only when night mode is off and no page was restored with
    // this fragment (a rebuilt screen keeps it).
    homeFragment = (HomeFragment) getChildFragmentManager().findFragmentByTag("home_chat");
    if (homeFragment == null && !DarkModeUtils.isNightModeActive(getContext())) {
      openChatWithJson(params.toString());
    }
    return rootView;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onHistoryEvent(HistoryEvent event) {
    if (homeFragment == null) {
      return;
    }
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
    // Voice-search items are not forwarded by this subscriber; dispatchChatEvent is the path that
    // still delivers them.
    if (name.equals("search_from_voice_input")) {
      return;
    }
    homeFragment.onMoonEvent(event.clone());
  }

  /**
   * Because it is sticky, every re-registration in onResume delivers the last posted
   * OpenVideoEvent again, if one is still held by EventBus.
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
    super.onPause();
    // Unregistering here means events posted while paused are dropped, except sticky ones, which
    // are redelivered on resume.
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    EventBus.getDefault().register(this);
  }

  /**
   * Same forwarding as onMoonEvent(TreeItem), except that search_from_voice_input is not
   * filtered out.
   */
  public void dispatchChatEvent(TreeItem event) {
    String name = event.getName();
    if (TextUtils.isEmpty(name)) {
      return;
    }
    if (homeFragment == null) {
      return;
    }
    homeFragment.onMoonEvent(event.clone());
  }

  public void notifyKeyboardChange(int event) {
    if (homeFragment != null) {
      homeFragment.handleKeyboardState(event);
    }
  }

  /**
   * Keeps the voice overlay as tall as the chat page. It applies only while the overlay is active
   * and both fragments exist.
   */
  public final void updateVoiceState() {
    if (homeFragment != null && voiceFragment != null && voiceInputActive) {
      voiceFragment.setViewHeight(homeFragment.getViewHeight());
    }
  }

  @SuppressLint("ResourceType")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMoonEvent(VoiceEvent event) {
    String name = event.getName();
    if (TextUtils.isEmpty(name)) {
      return;
    }
    // Other names, including start_voice_listen posted by this class, match neither branch and are
    // ignored here.
    if (name.equals("close_voice_input_view")) {
      AppConfig.getInstance().setVoiceInputVisible(false);
      closeVoiceInputView();
    } else if (name.equals("open_start_voice_input_view")) {
      AppConfig.getInstance().setVoiceInputVisible(true);
      String asrText = event.getArgument();
      voiceInputActive = true;
      WindowUtils.hideKeyboard(getContext(), getActivity());
      FragmentTransaction ft = childManager.beginTransaction();
      // Removing the old overlay and adding a new one in a single transaction means only one
      // fragment tagged "voice" exists, created with the latest ASR argument.
      if (voiceFragment != null) {
        ft.remove(voiceFragment);
      }
      voiceFragment = VoiceFragment.newInstance(asrText);
      ft.add(R.id.fl_content_cp, voiceFragment, "voice");
      if (homeFragment != null) {
        ft.show(homeFragment);
      }
      ft.show(voiceFragment);
      ft.commit();
      if (homeFragment != null) {
        homeFragment.setInputEnabled(true);
      }
      voiceFragment.showVoiceInput();
      // The Handler is bound to the main looper, since this subscriber runs on MAIN.
      // start_voice_listen is therefore posted after this handler returns, not during it.
      new Handler()
          .post(
              () -> {
                postStartVoiceListen();
              });
    }
  }

  public static void postStartVoiceListen() {
    EventBus.getDefault().post(new VoiceEvent("start_voice_listen"));
  }

  public void resumeHome() {
    if (homeFragment != null) {
      homeFragment.onResume();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMoonEvent(DataEvent event) {
    if (homeFragment == null) {
      return;
    }
    homeFragment.onMoonEvent(event);
  }

  /**
   * Builds the key from the id, so assistantId "abc" gives "assistant_abc". Assistant fields are
   * added to the caller's JSONObject itself, and then the details page is opened.
   */
  public final void navigateToAssistantChat(
      Assistant assistant, String assistantId, JSONObject params, String json) {
    String key = "assistant_" + assistantId;
    try {
      params.put("avatar", assistant.getAvatar());
      params.put("key", key);
      params.put("model_version", "GLM-4");
      params.put("title", assistant.getName());
      params.put("name", assistant.getName());
      params.put("user_nickname", assistant.getUser_nickname());
      params.put("botFrom", "index_glms");
      params.put("assistant_info", assistant.toJSON());
      params.put("description", assistant.getDescription());
      navigateToBotDetails(params.toString());
    } catch (JSONException e) {
      // If any put fails, the untouched original string is used, so navigation still happens
      // without the assistant fields.
      navigateToBotDetails(json);
    }
  }
}
