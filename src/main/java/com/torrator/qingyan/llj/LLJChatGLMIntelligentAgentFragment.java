/*
 * Turns the shared agent chat fragment into a dark, transparent screen for the LLJ agent, with its
 * own input bar, a voice on/off switch, a more-menu popup and a digital-human audio session run by
 * the host activity. Typed or diced text goes through sendMessage and leaves as the "lljInput" web
 * event, while results from the modify-info, restart-confirm and call activities return through
 * three launchers and are forwarded as further web events. roomId, filled by
 * updateDigitalHumanInfo, is what releaseDigitalHuman later closes on the server. homeReady gates
 * the call button, and lljConfig, read once in onViewCreated, decides whether the menu shows the
 * modify-info entry and whether the invitation dialog opens. The launchers are assigned in
 * onViewCreated, so every method that launches an activity relies on that having run first.
 */
package com.torrator.qingyan.llj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import kotlin.Unit;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.agent.IntelligentAgent;
import com.torrator.qingyan.bean.history.Bot;
import com.torrator.qingyan.bean.oaid.LLJConfig;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.home.intelligentagent.ChatGLMIntelligentAgentFragment;
import com.torrator.qingyan.homepager.LLJConfirmRebootActivity;
import com.torrator.qingyan.homepager.LLJInputView;
import com.torrator.qingyan.homepager.LLJModifyInfoActivity;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.ActivityChecker;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.ShortcutCompat;
import app.util.ToastUtils;
import app.util.ViewExtensionsKt;
import app.util.WindowUtils;

import app.events.VoiceEvent;
import app.home.NetworkUtils;
import app.home.ScreenUtils;

import logging.Logger2;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.listener.LLJInputListener;

import tts.CustomLLJTTSManager;

import tts.TtsManager;

public class LLJChatGLMIntelligentAgentFragment extends ChatGLMIntelligentAgentFragment {
    private static final String TAG = "LLJChatGLMIntelligentAgentFragment";
    /**
     * Set in onViewCreated. Its result goes to onNicknameResult, which tells the page the nickname
     * changed.
     */
    public ActivityResultLauncher<Intent> modifyInfoLauncher;
    /**
     * Launches the restart confirmation. onRestartResult releases the digital human and restarts
     * the conversation only when the user confirmed.
     */
    public ActivityResultLauncher<Intent> rebootLauncher;
    /**
     * Launches LLJCallActivity from openAudioRoom. onCallResult forwards the returned call time
     * and end mode.
     */
    public ActivityResultLauncher<Intent> callLauncher;
    /**
     * Non-null only when the host activity implements the handler interface (see onAttach). Every
     * use in this class checks it for null first.
     */
    public app.agora.LLJAgoraEventHandler agoraEventHandler;
    public LLJInputView inputView;
    public View digitalSwitchLayout;
    public ImageView digitalSwitchIcon;
    /**
     * Three-second timer started in onViewCreated that reveals the web view. It is disposed in
     * onDestroyView so the callback cannot touch a destroyed view.
     */
    public Disposable timerDisposable;
    /**
     * Last room id received in updateDigitalHumanInfo. It may be empty when the info lacked a
     * room_id, and releaseDigitalHuman then skips the server close call.
     */
    public String roomId;
    /**
     * Starts false, is set by onHomeReady and is cleared again by the input's sieve callback.
     */
    public boolean homeReady = false;
    /**
     * Parsed from AppConfig in onViewCreated. It stays null if parsing fails, which hides the
     * modify-info entry and suppresses the invitation dialog.
     */
    public LLJConfig lljConfig = null;

     private void onNicknameResult(ActivityResult result){
        // Cancelled or failed edits send no event, so the page keeps its old nickname.
        if(result.getResultCode() == Activity.RESULT_OK){
            dispatchWebEvent("changeNickname",null);
        }
     }
     
     /**
      * Only a confirmed restart (RESULT_OK) has an effect. Any other result leaves the current
      * conversation and digital-human room untouched.
      */
     private void onRestartResult(ActivityResult result) {
        if(result.getResultCode() == Activity.RESULT_OK){
            //释放数字人后重新开始对话
            releaseDigitalHuman();
            // The digital human is released before the restart event is sent, so the old room is
            // closed first.
            dispatchWebEvent("restartConversation",null);
        }
     }

     private void onCallResult(ActivityResult result){
        if(result.getResultCode() == Activity.RESULT_OK){
            Intent intent = result.getData();
            // A RESULT_OK without result data is ignored, because notifyCallTime reads its values
            // from the intent extras.
            if(intent != null){
                notifyCallTime(intent);
            }
        }
     }

     private void onVoiceToggleClick(View view){
         // Logged-out users are sent to login and the stored voice setting stays as it is.
         if (!AppConfig.getInstance().isLogin()) {
             LoginActivity.gotoLoginActivity(getActivity());
             return;
         }
         AppUtils.vibrate(AppContext.getInstance().getContext());
         // isVoice is the state before the click. The branches below act on the opposite state,
         // which is stored at the end.
         boolean isVoice = AppConfig.getInstance().isVoiceEnabled();

         Map<String, String> param = new HashMap<>();
         param.put("ct", "text_to_speech_click");
         param.put("asid", AgentIdProvider.INSTANCE.getAgentId(AgentKind.LLJAgent.INSTANCE));
         String ctvl = "on";
         // Turning voice on only swaps the icon. The digital human is not joined here but later,
         // in updateDigitalHumanInfo, which returns early while voice is off.
         if (!isVoice) {
             digitalSwitchIcon.setImageResource(switchIconRes(true));
             ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "注意听，我要说话啦");
             ctvl = "on";
             param.put("ctvl",ctvl);
             Analytics.getInstance().trackClickWithParams("celebrity", param);
         } else {
             ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "我先闭麦啦，省点嗓子");
             // Turning voice off closes the server room and destroys the call handler before
             // stopping local TTS, so no audio path stays active.
             releaseDigitalHuman();
             digitalSwitchIcon.setImageResource(switchIconRes(false));
             ctvl = "off";
             ttsPlayer.stop();
             param.put("ctvl",ctvl);
             Analytics.getInstance().trackClickWithParams("celebrity", param);
         }
         // The flipped value is saved before loadWebPage runs, so the reload sees the new setting.
         isVoice = !isVoice;
         AppConfig.getInstance().setVoiceEnabled(isVoice);
         loadWebPage();
     }

     /**
      * The number emitted by the timer is not used. The method only makes the web view visible
      * after the delay.
      */
     private void showWebView(Long number){
        webView.setVisibility(View.VISIBLE);
     }

     /**
      * Adapter used as the invitation dialog's confirm callback. It opens the audio room through
      * openAudioRoom with the same checks as the call button.
      */
     private Unit openAudioRoomFromInvite(){
        openAudioRoom();
        return null;
     }

    /**
     * Records the shortcut click with agentCode, shows the shortcut dialog, creates the
     * home-screen shortcut for intelligentAgent and then closes the menu.
     */
    private void onShortcutClick(View view){
        Map<String, String> param = new HashMap<>();
        param.put("ct","shortcut");
        param.put("pds",agentCode);
        Analytics.getInstance().trackClickWithParams(
                "glms", param);

        showDesktopShortcutDialog();
        ShortcutCompat.createAgentShortcut(getActivity(), intelligentAgent);
        menuPopup.dismiss();
    }

    private void onRebootClick(Context context,View v) {
        Analytics.getInstance().trackClick("celebrity", "llj_restart_click");
        // The confirmation screen is launched only while the fragment has a context, but the menu
        // is dismissed in every case.
        if (getContext() != null) {
            Intent intent = new Intent(context, LLJConfirmRebootActivity.class);
            rebootLauncher.launch(intent);
        }
        menuPopup.dismiss();
    }

    @Override
    public void updateVoiceIcon() {
        // Always shows the switch, then picks its icon from the stored voice setting so the icon
        // matches AppConfig.
        digitalSwitchLayout.setVisibility(View.VISIBLE);
        boolean currentVoice = AppConfig.getInstance().isVoiceEnabled();
        digitalSwitchIcon.setImageResource(switchIconRes(currentVoice));
    }

    /**
     * value is a JSON object whose "color" field sets the panel background, for example
     * {"color":"#80000000"}. An empty color falls back to fully transparent.
     */
    private void applyLljMask(boolean isShow,String value) {
        if (isShow) {
            bottomPanelView.setVisibility(View.VISIBLE);
            inputView.setMaskVisible(true);
            //从value中解析color字段，得到遮罩的颜色
            try {
                JSONObject json = new JSONObject(value);
                String colorStr = json.getString("color");
                // A missing "color" key makes getString throw, and a malformed color makes
                // parseColor throw. Both reach the catch below, so the panel stays visible with
                // its previous background.
                if (TextUtils.isEmpty(colorStr)) {
                    colorStr = "#00000000";
                }
                int color = Color.parseColor(colorStr);
                bottomPanelView.setBackgroundColor(color);
            } catch (Exception e) {
                Logger2.warn(TAG, "parse show llj mask error");
            }
        } else {
            bottomPanelView.setVisibility(View.GONE);
            inputView.setMaskVisible(false);
        }
    }

    /**
     * Maps the voice state to the switch icon: true gives the open switch and false gives the
     * closed one.
     */
    private int switchIconRes(Boolean isVoice) {
        if (isVoice) {
            return R.drawable.icon_llj_digital_switch;
        } else {
            return R.drawable.icon_llj_digital_switch_close;
        }
    }

    public void setDigitalSwitchVisible(boolean isVisible) {
        if (isVisible) {
            digitalSwitchLayout.setVisibility(View.VISIBLE);
        } else {
            digitalSwitchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the same screen as the menu's modify-info entry but does not interrupt the digital
     * human first. The launch is skipped once the activity is released.
     */
    public void openModifyInfo() {
        FragmentActivity activity = getActivity();
        if(ActivityChecker.isReleased(activity)){
            return;
        }
        Intent intent = new Intent(activity, LLJModifyInfoActivity.class);
        modifyInfoLauncher.launch(intent);
    }

    @Override
    public void search(String query) {
        sendMessage(query, false);
    }

    /**
     * Reads "call_time" (default 0) and "quit_active" (default true) from the call result. For
     * example, call_time 65000 with quit_active false is sent as
     * {"time":"65000","ctvl":"passive"}.
     */
    public final void notifyCallTime(Intent intent){
         long time = intent.getLongExtra("call_time",0);
         boolean isActive = intent.getBooleanExtra("quit_active",true);
         //通知通话时长和结束方式
        JSONObject jsonObject = new JSONObject();
        String ctvl = "active";
        if(!isActive){
            ctvl = "passive";
        }

        try {
            // The time goes out as a string, not a number.
            jsonObject.put("time",time+ "");
            jsonObject.put("ctvl",ctvl);
            dispatchWebEvent("notify_call_time",jsonObject.toString());
        } catch (JSONException e) {
            Logger2.error(TAG, "construct json error", e);
        }
    }

    /**
     * Closes the server-side room only when a room id is known, then destroys the host's call
     * handler. roomId is left as it is.
     */
    public void releaseDigitalHuman() {
        if (!TextUtils.isEmpty(roomId)) {
            closeDigitalRoom(roomId);
        }
        if (agoraEventHandler != null) {
            agoraEventHandler.destroy();
        }
    }

    public final void sendMessage(String message, boolean isFromDice) {
        // Messages are dropped unless the fragment is at least RESUMED, so input arriving while it
        // is paused or in the background does not reach the page.
        if (!this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Logger2.warn(TAG, "ignore sendMsg not in resume state");
            return;
        }

        if (!NetworkUtils.isNetworkConnected(this.getActivity())) {//联网
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络不给力，请稍后重试");
            return;
        }

        // Emptiness is checked only after the lifecycle and network checks, so an empty message
        // while offline shows the network toast.
        if (TextUtils.isEmpty(message)) {
            ToastUtils.showToastOnMain(rootView.getContext(), "发送内容不能为空");
            return;
        }

        // The page receives {"isDice":true/false,"value":message}. For example, typing "hi" gives
        // {"isDice":false,"value":"hi"}.
        JSONObject json = new JSONObject();
        try {
            json.put("isDice", isFromDice);
            json.put("value", message);
            dispatchWebEvent("lljInput", json.toString());

        } catch (JSONException e) {
            Logger2.warn(TAG, "sendMsg construct json error");
        }
    }

    public final void showInvitationDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("ct", "llj_invitation_pop");
        // The page view is recorded before the dialog is built, so it is counted even if the
        // dialog does not show.
        param.put("asid", AgentIdProvider.INSTANCE.getAgentId(AgentKind.LLJAgent.INSTANCE));
        Analytics.getInstance().trackPageView("celebrity", param);
        String agentName = "";
        String agentAvatar = "";
        // Without an agent the dialog uses a fixed fallback name, and the avatar stays an empty
        // string.
        if (intelligentAgent != null) {
            agentName = intelligentAgent.getName();
            agentAvatar = intelligentAgent.getAvatar();
        } else {
            agentName = "梦幻杰";
        }

        // Confirming the dialog runs openAudioRoom, which repeats the network check before
        // launching the call screen.
        AgentConnectDialog invationDialog = new AgentConnectDialog(activity, agentAvatar, agentName, () -> openAudioRoomFromInvite());
        invationDialog.show();

    }

    @Override
    public void refreshMenu() {
        // Hides the keyboard first so it does not sit over the popup.
        WindowUtils.hideKeyboard(getActivity(), getActivity());
        Context context = getContext();
        if (context == null) return;

        // The PopupWindow is created once and reused, but its content is inflated again on every
        // call, so listeners and visibility are set up fresh each time.
        if (menuPopup == null) {
            menuPopup = new PopupWindow(context);
        }
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.menu_layout_llj, null);
        menuPopup.setContentView(view);
        // Immersive flags on the popup content keep the navigation bar hidden while the menu is
        // open.
        menuPopup.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.more_popup_window_bg_light);
        menuPopup.setBackgroundDrawable(backgroundDrawable);
        menuPopup.setElevation(50);

        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);

        TextView modifyInfoTV = view.findViewById(R.id.tv_modify_llj_info);
        View divider = view.findViewById(R.id.divider1);

        // 根据配置显示修改信息入口
        LLJConfig lljConfig = this.lljConfig;
        // The modify-info entry and its divider are only made visible here. Without config or with
        // the flag off they keep the layout's own visibility.
        if (lljConfig != null && lljConfig.getModify_info_enable()) {
            // 开启修改信息的入口
            modifyInfoTV.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }

        // A measure spec of 0 is UNSPECIFIED, so the view reports its natural size. That size
        // becomes the popup's fixed width and height.
        view.measure(0, 0);
        int popupWidth = view.getMeasuredWidth();
        int popupHeight = view.getMeasuredHeight();
        menuPopup.setWidth(popupWidth);
        menuPopup.setHeight(popupHeight);

        TextView tvShare = view.findViewById(R.id.tv_agent_share);
        TextView tvEvaluation = view.findViewById(R.id.tv_intelligent_agent_evaluate);
        TextView tvShortcuts = view.findViewById(R.id.tv_intelligent_agent_shortcut);
        TextView tvReboot = view.findViewById(R.id.tv_reboot_llj);

        modifyInfoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed before the activity check, so it closes even when the
                // launch is skipped.
                menuPopup.dismiss();
                // 跳转到修改信息页面
                Analytics.getInstance().trackClick("celebrity", "llj_rename_click");
                FragmentActivity activity = getActivity();
                if(ActivityChecker.isReleased(activity)){
                    return;
                }
                Intent intent = new Intent(activity,LLJModifyInfoActivity.class);
                modifyInfoLauncher.launch(intent);
                // Unlike openModifyInfo, the menu path also mutes the mic and interrupts a digital
                // human that is in a call.
                exitDigitalRoom();
            }
        });
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareAgent(false);
            }
        });
        tvEvaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> param = new HashMap<>();
                param.put("ct","glms_rate");
                param.put("pds",agentCode);
                Analytics.getInstance().trackClickWithParams(
                        "glms", param);
                checkRateCondition();
            }
        });
        tvShortcuts.setOnClickListener(v -> onShortcutClick(v));
        tvReboot.setOnClickListener(v -> onRebootClick(context,v));

        // Anchored below moreLayout and shifted 100dp left and 9dp down, both converted to pixels
        // for the current screen.
        menuPopup.showAsDropDown(moreLayout,
                ScreenUtils.dp2px(getContext(), -100f),
                ScreenUtils.dp2px(getContext(), 9f)
        );
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Runs after the popup is shown, so the pin label and icon update only when the server
        // replies.
        setupTopButton(view);
    }
    

    /**
     * Asks the server whether the assistant is pinned and labels the button to match, records the
     * pin button view, and sends the click to the pin or unpin request.
     */
    public final void setupTopButton(ViewGroup rootView) {
        TextView btnTop = rootView.findViewById(R.id.tv_intelligent_agent_top);
        AMServer.getUnreadSubscribleList(assistantId, new AMRetrofitCallback() {
            @Override
            public void success(Object result) {
                handleBot((Bot) result);
            }

            @Override
            public void failed(int errorCode, String errorMsg) {

            }

            private void handleBot(Bot bot) {
                if (bot == null) {
                    return;
                }
                // A pinned bot gets the remove label and icon, any other bot gets the pin label
                // that the click handler compares against.
                if (bot.is_top()) {
                    btnTop.setText("从首页移除");
                    Drawable cancelTopHome = ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.drawable.icon_llj_homemenu_cancel_top);
                    btnTop.setCompoundDrawablesWithIntrinsicBounds(cancelTopHome, null, null, null);
                } else {
                    btnTop.setText("固定到首页");
                    Drawable cancelTopHome = ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.drawable.icon_llj_homemenu_top);
                    btnTop.setCompoundDrawablesWithIntrinsicBounds(cancelTopHome, null, null, null);
                }
            }
        });
        Map<String, String> param = new HashMap<>();
        param.put("ct", "pin_button_pop");
        param.put("ctid", assistantId);
        param.put("ctvl", "glms");
        Analytics.getInstance().trackPageView("pin", param);
        btnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> param = new HashMap<>();
                param.put("ct", "pin_button_click");
                param.put("ctid", assistantId);
                param.put("ctvl", "glms");
                Analytics.getInstance().trackClickWithParams("pin", param);
                // The flag is set before the login check, so it is recorded even when the user is
                // sent to login.
                AppConfig.getInstance().pinButtonClicked = true;
                if (!AppConfig.getInstance().isLogin()) {
                    LoginActivity.gotoLoginActivity(getActivity());
                    menuPopup.dismiss();
                    return;
                }
                // The action is chosen from the label text. Any label other than the pin text,
                // including one not yet updated by the server reply, sends an unpin request.
                if (!TextUtils.equals("固定到首页", btnTop.getText().toString())) {
                    AMServer.cancelTopAssitant(assistantId, new AMRetrofitCallback() {
                        @Override
                        public void success(Object result) {
                            menuPopup.dismiss();
                            ToastUtils.showToastAsync("已从首页移除");
                        }

                        @Override
                        public void failed(int errorCode, String errorMsg) {
                            // On failure the server's error message is shown as the toast.
                            menuPopup.dismiss();
                            ToastUtils.showToastAsync(errorMsg);
                        }
                    });
                } else {
                    AMServer.topAssistant(assistantId, new AMRetrofitCallback() {
                        @Override
                        public void success(Object result) {
                            menuPopup.dismiss();
                            ToastUtils.showToastAsync("已固定到首页");
                        }

                        @Override
                        public void failed(int errorCode, String errorMsg) {
                            menuPopup.dismiss();
                            ToastUtils.showToastAsync(errorMsg);
                        }
                    });
                }

            }
        });
    }

    //打断正在说话的数字人
    public void exitDigitalRoom() {
        // Does nothing unless a handler exists and is in a call. The mic stays muted until
        // onBottomHidden unmutes it.
        if (agoraEventHandler != null && agoraEventHandler.isInCall()) {
            agoraEventHandler.setMicMuted(true);
            interruptDigitalHuman(agoraEventHandler.getRoomId());
        } 

    }

    //通知打断指令
    public final void interruptDigitalHuman(String roomId) {
        // The body is {"room_id":roomId}. If put fails, an empty object is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("room_id", roomId);
        } catch (Exception e) {
            Logger2.error(TAG, "interruptDigitalHuman json error", e);
        }
        // The result only reaches the log. Callers are not told whether the interrupt worked.
        AMServer.interruptDigitalHuman(jsonObject.toString(), new AMRetrofitCallback() {
            @Override
            public void success(Object result) {
                Logger2.info(TAG, "interruptDigitalHuman success");
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                Logger2.warn(TAG, "interruptDigitalHuman failed errorCode:" + errorCode + "errorMsg:" + errorMsg);
            }
        });
    }

    public final void closeDigitalRoom(String roomId) {
        // Same body shape as interruptDigitalHuman. Failures are logged only, so local cleanup in
        // releaseDigitalHuman goes on regardless.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("room_id", roomId);
        } catch (Exception e) {
            Logger2.error(TAG, "digitalHumanExitRoom json error", e);
        }
        AMServer.closeDigitalHuman(jsonObject.toString(), new AMRetrofitCallback() {
            @Override
            public void success(Object result) {
                Logger2.info(TAG, "digitalHumanExitRoom success");
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                Logger2.warn(TAG, "digitalHumanExitRoom failed errorCode:" + errorCode + "errorMsg:" + errorMsg);
            }
        });
    }

    public final void openAudioRoom() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Map<String, String> param = new HashMap<>();
        param.put("ct", "audio_room_click");
        param.put("asid", AgentIdProvider.INSTANCE.getAgentId(AgentKind.LLJAgent.INSTANCE));
        Analytics.getInstance().trackClickWithParams("celebrity", param);
        // The click is recorded before the network check, so offline attempts are counted too.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            ToastUtils.showToastAsync("你好像掉线了，我这边联系不上你");
            return;
        }
        //do open audioroom
        releaseDigitalHuman();
        Intent intent = new Intent(activity, LLJCallActivity.class);
        callLauncher.launch(intent);
    }

     public void showHintView() {
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
     }

     @Override
     public void onHomeReady() {
        homeReady = true;
     }

     public void hideTitleViews() {
        inputBarLayout.setVisibility(View.GONE);
        aiUsageStatementView.setVisibility(View.GONE);
     }

     @Override
    public void setLljMask(String value,boolean isShow) {
        Activity activity = getActivity();
        if(activity == null){
            return;
        }
        // Posts to the UI thread so the view changes are safe whatever thread calls setLljMask.
        // Nothing happens once the fragment is detached.
        activity.runOnUiThread(()->{applyLljMask(isShow,value);});
    }
    @Override
    public TtsManager createTtsManager() {
        // Uses the LLJ-specific TTS manager and connects it before returning it to the base class.
        CustomLLJTTSManager ttsManager = new CustomLLJTTSManager();
        ttsManager.connect("");
        return ttsManager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These views are looked up from rootView before super.onViewCreated, so they are already
        // set while the base class code runs.
        digitalSwitchLayout = rootView.findViewById(R.id.ll_digital_switch);
        ViewExtensionsKt.expandTouchArea(moreLayout, 16f, 16f, 6f, 6f);
        ViewExtensionsKt.expandTouchArea(digitalSwitchLayout, 16f, 16f, 6f, 6f);
        digitalSwitchIcon = rootView.findViewById(R.id.iv_digital_switch);
        super.onViewCreated(view, savedInstanceState);
        // The three launchers are set here. Every launch method in this class depends on them
        // being non-null.
        modifyInfoLauncher= registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),activityResult -> onNicknameResult(activityResult));
        rebootLauncher= registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),activityResult -> onRestartResult(activityResult));
        callLauncher= registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),activityResult -> onCallResult(activityResult));

        // Most containers below are made transparent so the screen's own background shows through
        // the chat.
        rootView.findViewById(R.id.layout_home_root).setBackgroundColor(getResources().getColor(R.color.transparent));
        inputView = rootView.findViewById(R.id.lljInput);
        inputView.setVisibility(View.VISIBLE);
        digitalSwitchLayout.setOnClickListener(v-> onVoiceToggleClick(v));
        // Wires the LLJ input bar. Text goes to sendMessage, the call button to openAudioRoom, and
        // releasing the record button posts a stop event on the main thread.
        inputView.setDepends(new LLJInputListener() {
            @Override
            public void onVoiceRecordStart() {//按住说话
                initVoiceRecord();
            }

            @Override
            public void onTextSubmit(String text, boolean isFromDice) {
                sendMessage(text, isFromDice);
            }

            @Override
            public void onCallClick() {
                // The audio room opens only after onHomeReady. onSieveClick clears the flag
                // again.
                if (homeReady) {
                    openAudioRoom();
                } else {
                    ToastUtils.showToastAsync("别急别急，我正在思考");
                }
            }

            @Override
            public void onVoiceRecordEnd() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The stop event is posted through the main looper, so EventBus subscribers
                    // get it from the main thread whatever thread the callback used.
                    EventBus.getDefault().post(new VoiceEvent("stop_voice_listen"));
                });
            }

            @Override
            public void onSieveClick() {
                homeReady = false;
            }
        });
        keyboardLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        titleText.setTextColor(getResources().getColor(R.color.white));
        subtitleText.setTextColor(getResources().getColor(R.color.white));
        rootView.findViewById(R.id.layout_content).setBackgroundColor(getResources().getColor(R.color.transparent));
        rootView.findViewById(R.id.layout_content2).setBackgroundColor(getResources().getColor(R.color.transparent));
        rootView.findViewById(R.id.coordinatorLayout).setBackgroundColor(getResources().getColor(R.color.transparent));
        aiUsageStatementView.setBackgroundColor(getResources().getColor(R.color.color_B2B7C0));

        TextView tvAiUsageStatementTv = rootView.findViewById(R.id.tv_ai_usage_statement);
        tvAiUsageStatementTv.setTextColor(getResources().getColor(R.color.white_alpha60));
        tvAiUsageStatementTv.setText(R.string.llj_bottom_tips);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        webView.applyDarkTheme();
        webView.webView.setBackgroundColor(getResources().getColor(R.color.transparent));

        // The base input bar is hidden because inputView replaces it, and the web view stays
        // invisible until the three-second timer fires.
        inputBarLayout.setVisibility(View.GONE);
        webView.setVisibility(View.INVISIBLE);
        timerDisposable = Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {showWebView(aLong);});

        try {
            // A missing or bad config only logs. lljConfig then stays null, which also skips the
            // invitation dialog below.
            String value = AppConfig.getInstance().getLLJConfig();
            lljConfig = JsonUtils.fromJson(value, LLJConfig.class);
        } catch (Exception e) {
            Logger2.error(TAG, "readLLJConfig failed", e);
        }
        // The invitation only opens for chatType 5, and only when the config enables calls.
        if (chatType == 5) {
            if (lljConfig != null && lljConfig.getCall_enable()) {
                showInvitationDialog();
            }
        }
    }

    @Override
    public void updateTitleView(final String assistantId) {
        // Restyles the header for the dark background after the base class sets it up, and hides
        // the base input bar again.
        super.updateTitleView(assistantId);
        headerText.setTextColor(getResources().getColor(R.color.white));
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        forumArrowView.setTextColor(getResources().getColor(R.color.white_alpha60));
        ImageView llBack = rootView.findViewById(R.id.iv_back);
        llBack.setImageResource(R.drawable.icon_back_white);
        ImageView llMore = rootView.findViewById(R.id.iv_more);
        llMore.setImageResource(R.drawable.icon_more_white);
        headerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_title_forward_dark, 0);
        inputBarLayout.setVisibility(View.GONE);

    }

    @Override
    public void enterShareMode() {
        super.enterShareMode();
        inputView.setVisibility(View.VISIBLE);
    }

    @Override
    public void exitShareMode() {
        super.exitShareMode();
        inputView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The handler is the hosting activity itself. Hosts that do not implement the interface
        // leave it null and all digital-human calls become no-ops.
        if(activity instanceof app.agora.LLJAgoraEventHandler){
            agoraEventHandler = (app.agora.LLJAgoraEventHandler)activity;
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops a pending timer from showing a web view that belongs to a destroyed
        // view.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onContentReset() {
        // A content reset interrupts the digital human only during an active call, using the
        // handler's own room id rather than roomId.
        if (agoraEventHandler != null && agoraEventHandler.isInCall()) {
            interruptDigitalHuman(agoraEventHandler.getRoomId());
        }
    }

    //收到数字人房间信息后加入房间
    @Override
    public void updateDigitalHumanInfo(String info) {
        // While voice is off, room info is ignored and roomId keeps its old value.
        if (!AppConfig.getInstance().isVoiceEnabled()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(info);
            // Missing fields become empty strings, and the empty room id is still stored in
            // roomId.
            String room = json.optString("room_id", "");
            String token = json.optString("token", "");
            String userId = json.optString("user_id", "");
            roomId = room;
            Logger2.info(TAG, "onLLJDigitalInfo roomId:" + room + " userId:" + userId);
            // Local TTS is interrupted before joining, so it does not overlap the digital human's
            // audio.
            ttsPlayer.interrupt();
            if (agoraEventHandler != null) {
                agoraEventHandler.onLoginResult(room, userId, token, CallMode.Audio);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "onLLJDigitalInfo json error", e);
        }
    }

    @Override
    public void onBottomHidden() {
        // Reverses the mute set by exitDigitalRoom whenever the bottom panel hides.
        if (agoraEventHandler != null) {
            agoraEventHandler.setMicMuted(false);
        }
    }

}
