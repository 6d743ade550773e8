/*
 * Hosts a web page in an AMWebview and acts as the two-way bridge between that page and native
 * screens. The page calls callNative with an event name and a JSON string. Every event is first
 * handed to NativeCallUtil on the UI thread and then matched against a chain of names that open
 * activities, dialogs, share panels, permission requests or downloads. Native code answers through
 * callJS, which encodes a payload and evaluates a bridge call in the page. onCreate builds the
 * window, reads the intent extras and registers every result launcher, and onResume/onPause pair
 * EventBus registration with visibility messages sent to the page.
 */
package com.torrator.qingyan.setting;

import app.home.NetworkUtils;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.LandingPageActivity;
import com.torrator.qingyan.OriginWebViewActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.aiimage.AIEditActivity;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.bean.HomeWelcomeData;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.call.MainActivity;
import com.torrator.qingyan.community.AgentCommunityActivity;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.FestivalActivity;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.dialog.VoiceCallFeedbackDialogFragment;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.home.AgentManagerActions;
import com.torrator.qingyan.home.AgentManagerDialogFragment;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.login.LoginEvent;
import com.torrator.qingyan.network.datasource.ShareParams;
import com.torrator.qingyan.pay.ActivateMemberActivity;

import app.bridge.NativeCallUtil;

import app.dialog.CustomDialog;

import app.home.BigImagePreviewUtil;
import app.home.DateUtils;
import app.home.ScreenUtils;
import app.home.StringUtils;
import app.home.UrlUtils;

import io.ChatLeftAdapter;
import io.ChatLeftListeners;

import logging.Logger2;
import app.chat.util.BannerNavigator;

import app.popup.DarkModeAlertDialog;
import app.dialog.LoadingDialogManager;
import app.popup.UpgradeVipDialog;

import imageaction.ImageActionListener;
import app.util.ActionSheet;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppInstallChecker;
import app.util.AppUtils;
import app.util.ClickThrottle;
import app.util.DarkModeUtils;
import app.util.DownloadUtil;
import app.util.HttpUtils;
import app.util.JsonUtils;
import app.util.MainThreadRunner;
import app.util.NotificationHelper;
import app.util.ReloadVideoEvent;
import app.util.ShortcutCompat;
import app.util.SpecialAgents;
import app.util.ToastUtils;
import app.util.WindowUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CWebviewActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks
{

    /**
     * Scene id taken from the "live_scene" field of a jump_page event's params, and read later by
     * enterVoiceCall4o. It stays null until such an event arrives, and enterVoiceCall4o then sends
     * an empty scene id.
     */
    private String                             m4oVideoSceneId;
    /**
     * Set from the "live_type" field of a jump_page event's params. Only the value "video"
     * switches the call mode to video; anything else, null included, keeps audio.
     */
    private String                             m4oType;
    private CallMode                           m4oCallMode  = CallMode.Audio;
    /**
     * Registered in onCreate. Its result callback opens the voice call feedback dialog when a call
     * returns OK with a non-zero timestamp.
     */
    private ActivityResultLauncher<Intent>     mVoiceCallActivityResultLauncher;
    private static final String TAG = "CWebviewActivity";
    /**
     * Not referenced in the shown code; file choosing goes through the mUpload launcher instead.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    /**
     * Anchor view passed to photoView.show when a big image preview opens.
     */
    private  ImageView mPreView;
    /**
     * Wrapper view that owns the real WebView. The code reaches the inner view both through the
     * webView field and through getWebView().
     */
    AMWebview   mWebView;
    private WebView webView;
    /**
     * Video URL and file name from the last save_video event. They are kept in fields because the
     * permission grant arrives later in downVideoToAlbum, which reuses them.
     */
    private String mVideoUrl="";
    private String mDownloadVideoName="";
    private View mLayoutMore;
    /**
     * Kept after the preview opens so the AI-edit result callback can dismiss it before opening
     * the chat.
     */
    private BigImagePreview photoView;
    /**
     * Kept so onConfigurationChanged can tell whether the menu is showing and rebuild it for the
     * new theme.
     */
    private PopupWindow mMorePopupWindow;
    /**
     * Read from the "isdelback" extra. When true, the back key closes the page instead of walking
     * the WebView history, and the back icon changes to the delete style.
     */
    private boolean isDelBack;
    private boolean isToast;
    private ActivityResultLauncher<Intent> aiEditLauncher;
    private ActivityResultLauncher<Intent> mUpload;
    /**
     * Callback handed over by WebView's file chooser. It must be answered exactly once, with URIs
     * or with null; the code clears it after each answer so a later chooser starts fresh.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private Uri[] results;
    // native call js
    public void callJS( String jsFuncName, String msgJson) {
        new MainThreadRunner(() -> {
            evaluateJavascript(jsFuncName, msgJson);
        }).post();
    }

    /**
     * Function name whose payload carries tokens; evaluateJavascript checks for it and masks the
     * payload in the logs.
     */
    private final String CALL_JS_SETTOKEN = "setToken";
    /**
     * Set to true only on the UI thread when the page reports "jsBridgeReady". callVisibilityState
     * checks it so "visible" is not sent to a page that cannot receive it yet.
     */
    private boolean mJsJsBridgeReady;
    /**
     * js调用native
     */
    @JavascriptInterface
    public void callNative(final String event, final  String param) {

        // An empty event name is logged and dropped before any dispatch happens.
        if (TextUtils.isEmpty(event))
        {

            Logger2.error("CWebviewActivity callNative called, event:" + event);
            return;
        }

        Logger2.info("CWebviewActivity", "jsBridgeParma... " + event + "..." + param);
        if (!TextUtils.isEmpty(param)) {
            Logger2.debug("CWebviewActivity" + "jsCallNative param: " + param);
        }

        // Every non-empty event reaches NativeCallUtil first, whatever the if-chain below also
        // does with it. A given event can therefore trigger both shared handling and the
        // screen-specific handling here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeCallUtil.handleNativeCall(event, param, CWebviewActivity.this,mWebView.webView);
            }
        });
        // homepage_to_detail_bot is handled right here on the bridge thread through
        // navigateToIntelligentAgentDetails.
        if(TextUtils.equals(event, "homepage_to_detail_bot"))
        {
            navigateToIntelligentAgentDetails(event, param);
        }
        else if (event.equals("preview_image"))
        {

            // An empty param is ignored. Otherwise the preview opens on the main thread, and only
            // if BigImagePreviewUtil's login check passes.
            if (!TextUtils.isEmpty(param)) {

                new Handler(Looper.getMainLooper()).post(() ->
                        {
                            if (BigImagePreviewUtil.INSTANCE.checkLoggedIn(this)) {
                                parseAndLookBigImage(param);
                            }
                        }
                );


            }
        }
        else if (TextUtils.equals(event, "web_base_close"))
        {
            finish();
        }
        else if (TextUtils.equals(event, "close_current_h5_page"))
        {
            finish();
        }
        else if (TextUtils.equals(event, "open_new_web")) {
            // "url" is required: getString throws when it is missing, and the empty catch then
            // drops the event silently. backColor, canback and isHideBack fall back to "", false
            // and false.
            try {
                JSONObject jsonObject = new JSONObject(param);
                String url = jsonObject.getString("url");
                String backColor = jsonObject.has("backColor") ? jsonObject.getString("backColor") : "";
                boolean canBack = jsonObject.has("canback") ? jsonObject.getBoolean("canback") : false;
                boolean isHideBack = jsonObject.has("isHideBack") ? jsonObject.getBoolean("isHideBack") : false;
                runOnUiThread(() -> {
                    // The URL is checked again on the UI thread, and ClickThrottle suppresses
                    // rapid repeat taps so two landing pages do not stack.
                    if (!StringUtils.isEmptyFlag(url) && !ClickThrottle.isThrottled()) {

                        gotoLandActivity(url, backColor, canBack, isHideBack);
                    }
                });

            } catch (JSONException e) {
            }
        }
        else if (event.equals("openWebviewWithTitle"))
        {
            try {
                JSONObject jsonObject = new JSONObject(param);
                String url = jsonObject.getString("url");
                String title = null;
                if (jsonObject.has("title"))
                {
                    title = jsonObject.getString("title");
                }
                boolean canBack = false;
                if (jsonObject.has("canback"))
                {
                    canBack = jsonObject.getBoolean("canback");
                }

                // Optional fields and their defaults: link_type "", night_mode false,
                // req_noti_auth false and forceDarkAllowed true. They are read before the hop to
                // the UI thread, where the local copies are made final for the lambda.
                String feedType = jsonObject.optString("link_type", "");
                boolean showNightMode = jsonObject.optBoolean("night_mode", false);
                boolean reqNotiAuth = jsonObject.optBoolean("req_noti_auth", false);

                boolean forceDarkAllowed = jsonObject.optBoolean("forceDarkAllowed", true);


                Activity activity = this;
                String finalTitle = title;
                boolean finalCanBack = canBack;
                runOnUiThread(() -> {


                    if (!StringUtils.isEmptyFlag(url) && !ClickThrottle.isThrottled())
                    {
                        if(activity==null)
                        {
                            return;
                        }

                        boolean isfinshing = activity.isFinishing();

                        boolean isDestroyed = activity.isDestroyed();



                        // The activity may have closed between the bridge call and this runnable,
                        // so no new screen is started from a finishing or destroyed activity.
                        if (isfinshing || isDestroyed)
                        {
                            return;
                        }
                        Intent intent = null;

                        // night_mode wins over link_type. For example, night_mode true with
                        // link_type "external_link" still opens the night-mode page. Without
                        // night_mode, "external_link" opens OriginWebViewActivity, and any other
                        // value opens another instance of this activity.
                        if (showNightMode) {
                            intent = new Intent(activity, CWebviewNightModeActivity.class);
                        } else if (TextUtils.equals(feedType, "external_link")) {
                            intent = new Intent(activity, OriginWebViewActivity.class);
                        } else {
                            intent = new Intent(activity, CWebviewActivity.class);
                        }
                        intent.putExtra("url", url);
                        intent.putExtra("title", finalTitle);
                        // The page sends "canback" and the target expects "isdelback", so the
                        // value is inverted: canback true gives isdelback false, which lets back
                        // walk the web history.
                        intent.putExtra("isdelback", !finalCanBack);
                        intent.putExtra("req_noti_auth", reqNotiAuth);
                        intent.putExtra("forceDarkAllowed", forceDarkAllowed);
                        activity.startActivity(intent);
                    }
                });
            }
            catch (JSONException e)
            {
            }
        }
        else if (TextUtils.equals(event, "chatglm_log")) {
            // Forwards a page log line to Logger2, with level, tag and msg each defaulting to an
            // empty string when absent.
            try{
                JSONObject jsonObject = new JSONObject(param);
                String level = jsonObject.optString("level");
                String tag = jsonObject.optString("tag");
                String msg = jsonObject.optString("msg");
                Logger2.log(level, tag, msg);
            }
            catch (Exception e)
            {
                Logger2.exception(TAG, "failed to print chatglm_log.", e);
            }
        }
        else if (event.equals("web_base_open_full_screen_web"))
        {

            openFullScreenWeb(param);
        }
        else if (event.equals("delete_msg"))
        {
            // feed_id defaults to "" when absent. The page only receives the delete_msg call back
            // after the user confirms in showDelDialog.
            try {
                JSONObject jsonObject = new JSONObject(param);
                String feedId = jsonObject.optString("feed_id");


                runOnUiThread(() -> showDelDialog(feedId));
            }
            catch (Exception e)
            {
                Logger2.exception(TAG, "failed to print chatglm_log.", e);
            }
        }
        else if (TextUtils.equals(event, "web_base_open_with_browser")) {
            // Opens jump_url with ACTION_VIEW, so any app that handles the link may take it. A
            // failure such as no matching app is caught and only logged.
            try{
                JSONObject jsonObject = new JSONObject(param);
                String jumpUrl = jsonObject.optString("jump_url");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(jumpUrl));
                startActivity(intent);

            }
            catch (Exception e)
            {
                Logger2.error("CWebviewActivity failed to open to outer browser.");
            }
        }
        else if (event.equals("web_base_open_full_screen_web"))
        {
            // Reads url, hideLoading and showDarkBg, and logs and returns when url is empty, in
            // the same way openFullScreenWeb does.
            try {
                JSONObject jsonObject = new JSONObject(param);
                String url = jsonObject.optString("url");

                boolean hideLoading = jsonObject.optBoolean("hideLoading", false);
                boolean showDarkBg = jsonObject.optBoolean("showDarkBg", false);

                if (TextUtils.isEmpty(url))
                {

                    Logger2.error("CWebviewActivity failed to open h5 page, create agent failed.");
                    return;
                }

                runOnUiThread(() -> {
                    Intent intent = new Intent(CWebviewActivity.this, FullScreenWebViewContainerActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("hideLoading", hideLoading);
                    intent.putExtra("showDarkBg", showDarkBg);
                    startActivity(intent);
                });
            }
            catch (JSONException e)
            {

                Logger2.error("CWebviewActivity failed to open h5 page, create agent failed.");
            }
        }
        else if (event.equals("homepage_to_detail_bot")) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try{
                        JSONObject jsonObject = new JSONObject(param);
                        String assistantId = jsonObject.optString("assistant_id", "");
                        AgentUtils.startAgentActivity(CWebviewActivity.this, assistantId, jsonObject);
                    }
                    catch (Exception e)
                    {

                    }
                }
            });

        }
        else if (event.equals("user_not_login")) {
            // Connectivity is checked at the moment the event is handled. Without a network a
            // toast is shown instead of the login screen.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
                    LoginActivity.gotoLoginActivity(this);
                } else {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络异常，请检查网络");
                }
            });
        }
        else if (event.equals("web_base_vibrate")) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.vibrate(AppContext.getInstance().getContext());
                }
            });
        }
        else if (TextUtils.equals("jsBridgeReady", event)) {
            // The flag is set and the first "visible" message sent on the UI thread, the same
            // thread that reads the flag in callVisibilityState.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mJsJsBridgeReady = true;
                    callVisibilityState();
                }
            });

        }
        else if(event.equals("home_agent_status_change"))
        {
            // Only sets the shared flag; no UI changes and nothing is sent back to the page.
            AppConfig.getInstance().homeAgentChanged = true;
        }
        else if(event.equals("open_agent_share_panel"))
        {
            Logger2.warn("open_agent_share_panel", "isDarkMode:" + DarkModeUtils.isNightModeActive(this));

            try {
                JSONObject jsonObject = new JSONObject(param);
                AppConfig.getInstance().homeAgentChanged = true;
                String assistantId = jsonObject.optString("agent_id", "");
                String agentStatus = jsonObject.optString("agent_status", "");
                boolean isToolkitTop = jsonObject.optBoolean("is_toolkit_top", false);
                // Share-panel status comes from two fields. agent_status "1" with is_toolkit_top
                // true gives "13", and with false gives "12". Any other agent_status gives "15"
                // when on top and "14" otherwise.
                String status;
                if (agentStatus.equals("1"))
                {
                    status  = isToolkitTop ? "13" : "12";
                }
                else
                {
                    status = isToolkitTop ? "15" : "14";
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AgentManagerDialogFragment agentManagerDialogFragment = AgentManagerDialogFragment.showShareFragment(CWebviewActivity.this.getSupportFragmentManager(), assistantId, status, "我的智能体");
                        // showShareFragment may return null. In that case no listener is attached
                        // and the panel actions below are never wired.
                        if (agentManagerDialogFragment == null) {
                            return;
                        }
                        agentManagerDialogFragment.setOnAgentManagerListener(new AgentManagerDialogFragment.ShareActionListener() {

                            // Reopens the share panel for the same agent with status "5".
                            public void onGenerateCard(String assistantId) {
                                AgentManagerDialogFragment.showShareFragment(CWebviewActivity.this.getSupportFragmentManager(), assistantId, "5", "我的智能体");
                            }
                            @Override
                            public void onEditAgent(String assistantId) {

                                // Each panel action hands its result back to the page as a small
                                // JSON object keyed by agent_id, sent through callJS.
                                JSONObject result = new JSONObject();
                                try {
                                    result.put("agent_id", assistantId);
                                    String resultStr = result.toString();
                                    callJS("editAgent", resultStr);
                                } catch (JSONException e) {

                                    Logger2.error("CWebviewActivity failed to edit agent, e:" + e.getMessage());
                                }
                                agentManagerDialogFragment.dismiss();

                            }



                            @Override
                            public void onDeleteAgent(String assistantId, String name) {
                                agentManagerDialogFragment.dismiss();

                                // A non-empty name is wrapped in quotation marks in the
                                // confirmation title; otherwise the plain concatenation is used.
                                String title = "删除" + name + "后，历史记录将会被一起删除";
                                if (!TextUtils.isEmpty(name)) {
                                    title = "删除“" + name + "”后，历史记录将会被一起删除";
                                }
                                CustomDialog dialog = new CustomDialog(CWebviewActivity.this).build();
                                dialog.setTitle(title)
                                        .setNegativeButton("取消", R.color.gray, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                Analytics.getInstance().trackClick("glmsstore", "glms_delet_cancle");
                                                if (dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        }).setPositiveButton("确认删除", R.color.phone_code_resend, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Analytics.getInstance().trackClick("glmsstore", "glms_delet_done");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The page is told to delete the agent only after the user confirms.
                        // Cancel just closes the dialog and records the choice.
                        JSONObject result = new JSONObject();
                        try {
                            result.put("agent_id", assistantId);
                            String resultStr = result.toString();
                            callJS("deleteAgent", resultStr);
                        } catch (JSONException e) {

                            Logger2.error("CWebviewActivity failed to delete agent, e:" + e.getMessage());
                        }
                    }
                }).show();
                            }



                            @Override
                            public void onRemovedFromHomePageSuc(String assistantId) {

                                JSONObject result = new JSONObject();
                                try {
                                    result.put("agent_id", assistantId);
                                    // Removing from and adding to the home page both send
                                    // homeAgentStatusChange. Only is_toolkit_top differs: false
                                    // here, true in onAddToHomePageSuc.
                                    result.put("is_toolkit_top", false);
                                    String resultStr = result.toString();
                                    callJS("homeAgentStatusChange", resultStr);
                                } catch (JSONException e) {

                                    Logger2.error("CWebviewActivity failed to remove agent, e:" + e.getMessage());
                                }
                                agentManagerDialogFragment.dismiss();
                            }

                            @Override
                            public void onImageToChat(String imagePath) {

                            }

                            @Override
                            public void onImageSaveToPhoto(String imagePath) {

                            }

                            @Override
                            public void onImageToMoments(String imagePath) {

                            }

                            @Override
                            public void onAddToHomePageSuc(String assistantId) {
                                JSONObject result = new JSONObject();
                                try {
                                    result.put("agent_id", assistantId);
                                    result.put("is_toolkit_top", true);
                                    String resultStr = result.toString();
                                    callJS("homeAgentStatusChange", resultStr);
                                } catch (JSONException e) {

                                    Logger2.error("CWebviewActivity failed to add agent, e:" + e.getMessage());
                                }
                                agentManagerDialogFragment.dismiss();
                            }

                            @Override
                            public void onCreateShortcut(String assistantId, String assistantName, String avatarUrl) {
                                // The hint dialog is shown before the shortcut request, so the
                                // user already sees how to grant the permission if the launcher
                                // refuses.
                                showShortcutDialog();
                                ShortcutCompat.createShortcutForAgent(CWebviewActivity.this, assistantId, assistantName, avatarUrl);
                            }

                            @Override
                            public void onShareSuccess() {
                                AgentManagerActions.resetAgent(this);
                            }


                        });
                    }
                });
            }
            catch (Exception e)
            {
                Logger2.error("CWebviewActivity failed to open agent share panel, e:" + e.getMessage());
            }
        }
        else if(TextUtils.equals(event, "request_notification_permission"))
        {
            // Parsing and the permission dialog are handled in requestNotificationPermission.
            requestNotificationPermission(param);
        }
        else if(event.equals("guide_to_open_vip"))
        {
            runOnUiThread(this::guideToOpenVip);
        }
        else if(TextUtils.equals(event, "show_accelerate_dialog"))
        {
            // "source" is required (getString) and must also be non-empty to open the pay screen.
            // An empty source only shows a toast.
            try {
                JSONObject jsonObject = new JSONObject(param);
                String source = jsonObject.getString("source");
                String from = jsonObject.optString("from");
                if(!TextUtils.isEmpty(source)) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        showVideoPayDialogFragment(source, from);
                    });
                }
                else
                {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "请透传支付来源");
                }
            }
            catch (JSONException e)
            {
            }
        }
        else if(TextUtils.equals(event, "open_to_video_bot"))
        {
            // Starts the agent screen from the page's JSON and then finishes this page. A parse
            // failure leaves the page open and logs the error.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try{

                        JSONObject jsonParam = new JSONObject(param);

                        String assistantId = jsonParam.optString("assistant_id", "");
                        AgentUtils.startAgentActivity(CWebviewActivity.this, assistantId, jsonParam);
                        CWebviewActivity.this.finish();
                    }
                    catch (Exception e)
                    {
                        Logger2.error("CWebviewActivity failed to open to video bot.");
                    }
                }
            });
        }

        else if(TextUtils.equals(event, "close_and_reload_video"))
        {
            // Both "prompt" and "closeHistory" are required. The ReloadVideoEvent is posted before
            // finish so subscribers receive it while this page closes.
            try
            {
                JSONObject jsonObject = new JSONObject(param);
                String prompt = jsonObject.getString("prompt");
                String closeHistory = jsonObject.getString("closeHistory");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ReloadVideoEvent("reload_video", prompt, closeHistory));
                        CWebviewActivity.this.finish();
                    }
                });
            }
            catch (JSONException e)
            {

            }
        }
        else if(TextUtils.equals(event, "save_video")) {

            // A missing or empty name becomes "video_" plus the current millisecond time plus
            // ".mp4"; for example, a time of 123 gives "video_123.mp4".
            try{
                JSONObject jsonObject = new JSONObject(param);
                mVideoUrl = jsonObject.optString("video_url");
                mDownloadVideoName = jsonObject.optString("name", "");
                if(mDownloadVideoName.isEmpty())
                {

                    mDownloadVideoName = "video_" + System.currentTimeMillis() + ".mp4";
                }

                // From Android 10 upward hasStoragePermission reports true and the download starts
                // at once. Below that, the read and write storage permissions are requested first.
                if(hasStoragePermission(this))
                {
                    DownloadUtil.saveVideoFromUrl(mVideoUrl, mDownloadVideoName, mOnDownloadVideoListener);
                }
                else
                {
                    String[] permissions = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    // The explanation dialog is shown only while none of the permissions has been
                    // denied before. On a repeat request EasyPermissions shows its own rationale
                    // instead.
                    if (!EasyPermissions.somePermissionDenied(this, permissions))
                    {
                        PermissionsDescriptionDialogFragment.showInManager(getSupportFragmentManager(), "媒体权限使用说明",
                                "请授权相册权限，以便将图片保存至相册", "tag_write_storage_permission_info");
                    }
                    // The request code DOWN_VIDEO_TO_ALBUM ties a grant to downVideoToAlbum and a
                    // denial to onPermissionsDenied.
                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, DOWN_VIDEO_TO_ALBUM, permissions)
                            .setRationale("请授权相册权限，以便将视频保存至相册")
                            .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                            .build());
                }
            }
            catch (Exception e)
            {
                Logger2.error("CWebviewActivity failed to save video, e:" + e.getMessage());
            }


        }
        else if(TextUtils.equals(event, "open_video_share_panel"))
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        String videoId = jsonObject.optString("video_id");
                        String coverUrl = jsonObject.optString("cover_url");
                        String videoUrl = jsonObject.optString("video_url");

                        // Builds share data for a video: the video id goes into the assistant id
                        // slot, status is "8" and pds is empty.
                        ShareParams shareParams = new ShareParams();
                        shareParams.setVideoUrl(videoUrl);
                        shareParams.setCoverUrl(coverUrl);
                        shareParams.setAssistantId(videoId);
                        shareParams.setStatus("8");
                        shareParams.setPds("");

                        AgentManagerDialogFragment.showShareFragment(CWebviewActivity.this.getSupportFragmentManager(), shareParams);
                    }catch (Exception e)
                    {
                        Logger2.error("CWebviewActivity failed to open to video share panel.");
                    }
                }
            });
        }
        else if(TextUtils.equals(event, "copy_to_clipboard"))
        {
            // "value" is required. The text is copied under a fixed clip label and a success toast
            // follows.
            try {
                JSONObject jsonObject = new JSONObject(param);
                String content = jsonObject.getString("value");

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", content);
                clipboard.setPrimaryClip(clip);

                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "复制成功");
            }
            catch (JSONException e)
            {

            }
        }
        else if(TextUtils.equals(event, "goto_spring_main_page")) {
            try{
                JSONObject jsonObject = new JSONObject(param);
                String from = jsonObject.optString("from", "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FestivalActivity.startFestival(CWebviewActivity.this,from);
                    }
                });
            }
            catch (JSONException e)
            {
                Logger2.warn(TAG, " failed to go to spring main page");
            }
        }
        else if (event.equals("openAgentCommunityFullWebPage"))
        {
            // Unlike openFullScreenWeb, this opens AgentCommunityActivity through
            // publishAgentCommunity, so its result can close this page; see that launcher in
            // onCreate.
            try {

                JSONObject jsonObject = new JSONObject(param);
                String url = jsonObject.optString("url");

                if(TextUtils.isEmpty(url))
                {
                    Logger2.error("CWebviewActivity failed to open h5 page.");
                    return;
                }

                String requestParams = jsonObject.optString("params");
                boolean forceDarkAllowed = jsonObject.optBoolean("forceDarkAllowed", true);
                runOnUiThread(() -> {
                    Intent intent = new Intent(CWebviewActivity.this, AgentCommunityActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("params", requestParams);
                    intent.putExtra("forceDarkAllowed", forceDarkAllowed);
                    publishAgentCommunity.launch(intent);
                });
            }
            catch (JSONException e)
            {
                Logger2.error("CWebviewActivity failed to open h5 pag.");
            }

        }
        else if(event.equals("get_token")) {
            // Tokens are read on the bridge thread, but they are sent only if the WebView's
            // current URL passes UrlUtils.isOwnWebUrl. A page on any other host gets no reply.
            final JSONObject result = new JSONObject();
            try {
                result.put("chatglm_refresh_token", AppConfig.getInstance().getRefreshToken(this));
                result.put("chatglm_token", AppConfig.getInstance().getToken(this));

                runOnUiThread(() -> {
                    if (UrlUtils.isOwnWebUrl(mWebView.getWebView().getUrl())) callJS(CALL_JS_SETTOKEN, result.toString());
                });
            }catch (JSONException e)
            {

            }
        }
        else if(event.equals("isInstallApp"))
        {

            // The reply goes back under the same event name as {"type": ..., "value": "1" or "0"}.
            // Only two type values are recognised, and any other type gets no reply at all.
            String resultParam;
            try {
                JSONObject jsonObject = new JSONObject(param);
                String type = jsonObject.optString("type");
                final JSONObject result = new JSONObject();
                result.put("type", type);

                if(TextUtils.equals("xiaohs", type)) {
                    String value = AppInstallChecker.isXiaohongshuInstalled(AppContext.getInstance().getContext()) ? "1" : "0";
                    result.put("value", value);
                    resultParam = result.toString();
                    callJS(event, resultParam);
                }
                else if(TextUtils.equals("weibo", type)) {
                    String value = AppInstallChecker.isWeiboInstalled(AppContext.getInstance().getContext()) ? "1" : "0";
                    result.put("value", value);
                    resultParam = result.toString();
                    callJS(event, resultParam);
                }


            }
            catch (JSONException e)
            {

            }
        }
        else if(event.equals("jump_page"))
        {
            // Rebuilds a banner from the page's JSON. When the nested params object is present it
            // also fills the call fields m4oType and m4oVideoSceneId, used if the user starts a
            // call from the target screen.
            try{
                JSONObject jsonObject = new JSONObject(param);
                int type = jsonObject.optInt("type");
                boolean needLogin = jsonObject.optBoolean("need_login");
                String target = jsonObject.optString("target");
                String title = jsonObject.optString("title");

                HomeWelcomeData.BannerBean bannerBean = new HomeWelcomeData.BannerBean();
                JSONObject paramsObject = jsonObject.optJSONObject("params");
                if(paramsObject!=null)
                {
                    m4oType = paramsObject.optString("live_type");
                    m4oVideoSceneId = paramsObject.optString("live_scene");
                    bannerBean.setSendPrompt(paramsObject.optString("prompt"));
                    bannerBean.setTopic_id(paramsObject.optInt("forum_topic_id"));
                    HomeBottomData.Params params = JsonUtils.fromJson(paramsObject.toString(), HomeBottomData.Params.class);
                    bannerBean.setParams(params);

                    if(params!=null)
                    {

                        // Only non-empty drawing values go into the extras. For example,
                        // drawing_scale "1:1" with the rest empty gives {"ratio":"1:1"}.
                        JSONObject extraParamObject = new JSONObject();
                        if (!TextUtils.isEmpty(params.getDrawing_scale()))
                        {
                            extraParamObject.put("ratio", params.getDrawing_scale());
                        }

                        if (!TextUtils.isEmpty(params.getDrawing_effect()))
                        {
                            extraParamObject.put("reference", params.getDrawing_effect());
                        }
                        if (!TextUtils.isEmpty(params.getImgUrl()))
                        {
                            extraParamObject.put("referenceImg", params.getImgUrl());
                        }
                        if (!TextUtils.isEmpty(params.getDrawing_style()))
                        {
                            extraParamObject.put("style", params.getDrawing_style());
                        }
                        bannerBean.setExtraParams(extraParamObject.toString());
                    }
                }

                bannerBean.setLink_type(type);
                bannerBean.setLink(target);
                bannerBean.setNeed_login(needLogin);
                bannerBean.setTitle(title);

                // Navigation goes through BannerNavigator, which also handles the login
                // requirement. Inside the listener, "this" is the listener itself, and that is
                // what each dispatch call receives.
                BannerNavigator.navigateWithLogin(bannerBean, this, new ChatLeftAdapter.ChatLeftListener() {
                    @Override
                    public void onTTsPlay(String path, String md5) {
                        ChatLeftListeners.dispatchTTsPlay(this, path, md5);
                    }

                    @Override
                    public void on4oClick(String messageId) {
                        // Call entry from the navigated screen uses the mode and scene stored from
                        // this jump_page event.
                        enterVoiceCall4o();
                    }

                    @Override
                    public void onShareClick(int pos, boolean isLeftTag) {
                        ChatLeftListeners.dispatchShareClick(this, pos, isLeftTag);
                    }

                    @Override
                    public void onTextClick(String text) {
                        ChatLeftListeners.dispatchTextClick(this, text);
                    }

                    @Override
                    public void onBottomItemClick(HomeBottomData.BottomData bottomData) {
                        ChatLeftListeners.dispatchBottomItemClick(this, bottomData);
                    }

                    @Override
                    public void onEnterEdit(boolean isOpenAuth) {
                        ChatLeftListeners.dispatchEnterEdit(this, isOpenAuth);
                    }

                    @Override
                    public void unPraiseOnclick(String type) {
                        ChatLeftListeners.dispatchUnPraiseOnclick(this, type);
                    }

                    @Override
                    public void onItemClickToMemory() {
                        ChatLeftListeners.dispatchItemClickToMemory(this);
                    }

                });
            }
            catch (Exception e)
            {
                Logger2.exception(TAG, "failed to jump page.", e);
            }

        }
    }

    /**
     * Chooses video mode only for m4oType "video", then launches the call through
     * mVoiceCallActivityResultLauncher. That launcher exists only after onCreate, so before then
     * the method logs and returns.
     */
    private void enterVoiceCall4o() {
        if(TextUtils.equals(m4oType, "video"))
        {
            m4oCallMode = CallMode.Video;
        }
        else
        {
            m4oCallMode = CallMode.Audio;
        }
        try {

            if (null == mVoiceCallActivityResultLauncher) {
                Logger2.warn(TAG, "failed to enterVoiceCall4o, e:mVoiceCallActivityResultLauncher is null.");
                return;
            }
            String  curScenceId = "";
            if (!TextUtils.isEmpty(m4oVideoSceneId)) {
                curScenceId = m4oVideoSceneId;
            }


            Logger2.debug("-----> enterVoiceCall4o launch mSceneId = " + curScenceId);

            MainActivity.launchCall(this, m4oCallMode.name(), curScenceId, false, mVoiceCallActivityResultLauncher);

        } catch (Exception e) {
            Logger2.exception(TAG, "failed to enterVoiceCall4o, e:", e);
        }
    }

    /**
     * An empty source is ignored. Otherwise the membership screen opens with the pay source and
     * the "from" value as extras.
     */
    private void showVideoPayDialogFragment(String source, String from) {
        if(TextUtils.isEmpty(source))
        {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(this, ActivateMemberActivity.class.getName());
        intent.putExtra("param_pay_source", source);
        intent.putExtra("from", from);
        startActivity(intent);

    }

    /**
     * Below Android 10 (API 29) the answer is whether both read and write external storage are
     * granted; from Android 10 on it is always true.
     */
    private boolean hasStoragePermission(Context context) {
        String[] permissions = new String[0];
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        } else {
            return true;
        }
        return EasyPermissions.hasPermissions(context, permissions);
    }

    /**
     * Tells the user a shortcut was requested. "Go" opens the app settings through ActionSheet,
     * and both buttons close the dialog if it is showing.
     */
    private void showShortcutDialog()
    {
        CustomDialog dialog = new CustomDialog(this).build();
        dialog.setTitle("已尝试添加到桌面")
                .setMessage("若添加失败，请开通添加桌面快捷方式权限后重试")
                .setNegativeButton("取消", R.color.gray, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }).setPositiveButton("去开通", R.color.phone_code_resend, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ActionSheet(CWebviewActivity.this).openAppSettings();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    /**
     * Picks the night or day upgrade image from the current dark mode, then shows the upgrade
     * dialog with the video-generation benefit text.
     */
    private void guideToOpenVip() {

        boolean nightModeActive = DarkModeUtils.isNightModeActive(this);
        int imgRes = com.torrator.qingyan.common.R.drawable.bg_upgrade_vip_qingying;

        if (nightModeActive) {
            imgRes = com.torrator.qingyan.common.R.drawable.bg_upgrade_vip_qingying_night;
        }


        UpgradeVipDialog.Companion.show2(this, 2, imgRes, nightModeActive, R.string.vip_benefits_generate_video);

    }

    /**
     * Uses the page's "content" as the dialog message. If the JSON is bad or the key is absent,
     * the default message is kept.
     */
    private void requestNotificationPermission(String param) {
        String content = "请开启通知权限";
        try {
            JSONObject jsonObject = new JSONObject(param);
            content = jsonObject.optString("content", "请开启通知权限");
        } catch (Exception e) {
            Logger2.exception(TAG, " failed to requestNotificationPermission ", e);
        }
        String finalContent = content;
        // The confirm listener records the click and opens the system notification settings for
        // this app.
        checkNotificationPermission("show_notification_request_dialog",
                "通知权限未开启",
                finalContent,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.getInstance().trackClick("detail", "video_push_open_click");
                        NotificationHelper.openNotificationSettings(CWebviewActivity.this);
                    }
                });
    }


    /**
     * An empty function name is dropped before any logging or analytics.
     */
    private void evaluateJavascript(final String functionName, final String msgJson) {
        if (TextUtils.isEmpty(functionName)) {
            return;
        }

        // tokens passed to the page are kept out of the log
        boolean hideMsg = TextUtils.equals(functionName, CALL_JS_SETTOKEN);
        Logger2.debug("CWebviewActivity" + functionName + ": " + (hideMsg ? "***" : msgJson));

        // Each native-to-page call is recorded with its function name.
        Analytics.getInstance().trackEvent("pf", "jsb", functionName, "");
        String msgJsonEnCoding = msgJson;
        try {
            // URLEncoder turns spaces into "+", and the replace turns those into "%20"; for
            // example, "a b" becomes "a%20b". Quotes are percent-encoded too, so the payload stays
            // inside the single-quoted argument, and the page side must decode it. If encoding
            // fails, the raw JSON is sent.
            msgJsonEnCoding = URLEncoder.encode(msgJson, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception e) {
            Logger2.error("CWebviewActivity failed to evaluateJavascript, because occur e:" + e);
        }
        final String invokeMsg = "javascript:" + "ChatglmOpenNativeBridge.calljs('" + functionName + "', '" + msgJsonEnCoding + "')";
        Logger2.debug("CWebviewActivity" + functionName + "callJs: " + (hideMsg ? "***" : invokeMsg));

        // A missing WebView, for example after the wrapper has torn it down, drops the call
        // quietly. The result of the evaluation is ignored.
        WebView webView = mWebView.getWebView();
        if(webView==null) {
            return;
        }
        webView.evaluateJavascript(invokeMsg, value -> {
        });


    }

    /**
     * Registers this activity under the bridge name the page calls. It has to run again whenever
     * the wrapper replaces its WebView, which initWebViewListener arranges.
     */
    private void configWebView() {
        WebView webView = mWebView.getWebView();
        if(webView==null) {
            return;
        }
        webView.addJavascriptInterface(this, "ChatglmOpenJSBridge");
    }

    /**
     * Opens the agent screen for "assistant_id" (default ""), passing the whole JSON along. Bad
     * JSON is logged together with the event name.
     */
    private void navigateToIntelligentAgentDetails(final String event, final String param) {

        try {
            JSONObject param2 = new JSONObject(param);
            String assistantId = param2.optString("assistant_id", "");
            AgentUtils.startAgentActivity(this, assistantId, param2);
        } catch (Exception e) {

            Logger2.error("CWebviewActivity failed to deal event: + " + event + ", e:" + e);
        }
    }

    /**
     * Only "url" is required. keyboardChange is added to the intent only when non-empty, so the
     * target keeps its own default otherwise.
     */
    private void openFullScreenWeb(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String url = jsonObject.optString("url");
            if (TextUtils.isEmpty(url))
            {
                Logger2.error("CWebviewActivity failed to open h5 page, create agent failed.");
                return;
            }
            String requestParams = jsonObject.optString("params");
            boolean forceDarkAllowed = jsonObject.optBoolean("forceDarkAllowed", true);
            boolean hideLoading = jsonObject.optBoolean("hideLoading", false);
            boolean showDarkBg = jsonObject.optBoolean("showDarkBg", false);
            String keyboardChange = jsonObject.optString("keyboardChange");
            runOnUiThread(() -> {
                Intent intent = new Intent(CWebviewActivity.this, FullScreenWebViewContainerActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("params", requestParams);
                intent.putExtra("forceDarkAllowed", forceDarkAllowed);
                intent.putExtra("hideLoading", hideLoading);
                intent.putExtra("showDarkBg", showDarkBg);
                if (!TextUtils.isEmpty(keyboardChange)) {
                    intent.putExtra("keyboardChange", keyboardChange);
                }
                startActivity(intent);
            });
        }
        catch (JSONException e)
        {
            Logger2.error("CWebviewActivity failed to open h5 page, create agent failed.");
        }
    }

    private void gotoLandActivity(String url, String backColor, boolean canBack, boolean isHideBack) {

        // When an invite code is set it is appended as a "code" query parameter. For example,
        // "…/p?a=1" becomes "…/p?a=1&code=X" for code X, and existing parameters are kept.
        if (!TextUtils.isEmpty(AppConfig.inviteCode))
        {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("code" , AppConfig.inviteCode);
            url = builder.build().toString();
        }

        Intent intent = new Intent(this, LandingPageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("backColor", backColor);
        intent.putExtra("canBack", canBack);
        intent.putExtra("hideBack", isHideBack);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history only when isDelBack is false and the page has somewhere to go
        // back to; otherwise the activity closes normally.
        if (!isDelBack&&mWebView != null && mWebView.getWebView().canGoBack())
        {
            mWebView.getWebView().goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * On Android 8 and above the public app-notification-settings action is used with the package
     * extra. Below that, the action string is written out and the package and uid are passed as
     * extras.
     */
    public void goSetNotification(Context context) {

        Analytics.getInstance().trackClickWithValue("home", "announcement_click", "open_push");
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Launched through seetingtLauncher, so showSettingNotice runs again when the user returns
        // and the banner hides if notifications are now allowed.
        seetingtLauncher.launch(intent);

    }

    private ActivityResultLauncher<Intent> seetingtLauncher;

    private ActivityResultLauncher<Intent> publishAgentCommunity;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The navigation bar is hidden before super.onCreate, so the window flags are set before
        // the content view is attached.
        WindowUtils.hideNavigationBar(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cwebview);



        Window window = this.getWindow();
        // Adding and then clearing the translucent-status flag leaves only the system-bar
        // background flag set, which lets setStatusBarColor below make the status bar transparent.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        int visibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        getWindow().getDecorView().setSystemUiVisibility(visibility);

        window.setStatusBarColor(Color.TRANSPARENT);

        mWebView = (AMWebview) findViewById(R.id.wv_cwebview_webview);
        mWebView.setFragmenManager(this.getSupportFragmentManager());
        mWebView.setBackgroundColor(getResources().getColor(R.color.transparent));
        mWebView.webView.setBackgroundColor(getResources().getColor(R.color.transparent));


        mPreView = findViewById(R.id.img_big_photo);




        // The page URL comes only from the "url" extra. The bridge is registered right after
        // loading begins, and both run before the recreate listener is set.
        String url = this.getIntent().getStringExtra("url");
        mWebView.loadUrl(url);
        configWebView();
        initWebViewListener();

        WindowUtils.setLightStatusBarEnabled(getWindow(), !DarkModeUtils.isNightModeActive(this));


        String title = this.getIntent().getStringExtra("title");
        TextView  tvTitle = (TextView)findViewById(R.id.tv_cwebview_title);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        isDelBack = this.getIntent().getBooleanExtra("isdelback", false);
        ImageView ivBackDel = (ImageView)findViewById(R.id.iv_cwebview_back);
        if (isDelBack) {
            ivBackDel.setImageResource(R.drawable.ic_back_del);
        } else {
            ivBackDel.setImageResource(R.drawable.ic_back);
        }

        findViewById(R.id.ll_cwebview_back).setOnClickListener(v -> finish());

        LinearLayout llShare = (LinearLayout) findViewById(R.id.ll_cwebview_share);
        // The share button shares the URL this page was opened with and reports it under status
        // "17".
        llShare.setOnClickListener(v -> {
            Map<String,String> map = new HashMap<>();
            map.put("ct","share_btn_click");
            map.put("extra",url);
            map.put("pds","三方网页");
            Analytics.getInstance().trackClickWithParams("glms", map);
            AgentManagerDialogFragment.showShareFragment(getSupportFragmentManager(), "", "17", "三方网页", url);
        });

        boolean isShare = getIntent().getBooleanExtra("is_share", false);

        if (isShare) {
            llShare.setVisibility(View.VISIBLE);
        } else {
            llShare.setVisibility(View.GONE);
        }




        // The "more" area and the notification banner show only when the is_show_more extra is
        // true. In that mode long presses on the WebView are consumed, so the default
        // text-selection menu does not appear.
        boolean isShowMore = getIntent().getBooleanExtra("is_show_more", false);

        mLayoutMore = findViewById(R.id.layout_more);
        LinearLayout llOpen = findViewById(R.id.ll_notice_open);
        View llClose = findViewById(R.id.ll_notice_close);

        if (isShowMore) {
            mLayoutMore.setVisibility(View.VISIBLE);

            llOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goSetNotification(CWebviewActivity.this);
                }
            });

            showSettingNotice(llOpen);

            llClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closing the banner stores the current time; showSettingNotice then hides it
                    // for the rest of that day.
                    AppConfig.getInstance().setNoticeCloseTime(System.currentTimeMillis());
                    llOpen.setVisibility(View.GONE);
                }
            });


            mWebView.webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true; // 表示我们处理过长按事件
                }
            });

        }
        else
        {
            mLayoutMore.setVisibility(View.GONE);
            llOpen.setVisibility(View.GONE);
        }

        mLayoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopupMenu(CWebviewActivity.this, mLayoutMore);
            }
        });





        // All launchers are registered in onCreate, because registerForActivityResult must be
        // called before the activity is started.
        aiEditLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // After a successful AI edit the preview is closed with both flags set, and
                    // then the returned result_info opens the chat.
                    if (result.getResultCode() == RESULT_OK) {
                        if (photoView != null) {
                            photoView.dismiss(true, true);
                        }
                        Intent data = result.getData();
                        if (data != null) {
                            String resultInfo = data.getStringExtra("result_info");
                            BigImagePreviewUtil.INSTANCE.openChatWithInput(this, resultInfo);
                        }

                    }
                });


        seetingtLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {

                    showSettingNotice(llOpen);
                });


        mUpload = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // An OK result with data yields one URI, or null when the data string is absent. A
                // cancel yields null. The callback is cleared in every case.
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    String dataString = data.getDataString();
                    results = null;
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(results);
                    }
                } else if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = null;
            }
        });

        publishAgentCommunity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // A child page that returns refresh=true makes this page pass the same result to
                // its own caller and close.
                Intent data = result.getData();
                if (null != data) {
                    if (data.getBooleanExtra("refresh", false)) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
        });

        mWebView.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress is forwarded to the wrapper so it can update its loading display.
                mWebView.onPageProgress(view, newProgress);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // A chooser still pending from an earlier request is answered with null first, so
                // the page is never left waiting for it.
                if (CWebviewActivity.this.filePathCallback != null)
                {
                    CWebviewActivity.this.filePathCallback.onReceiveValue(null);
                }


                CWebviewActivity.this.filePathCallback = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    mUpload.launch(intent);
                } catch (Exception e) {
                    // If launching the picker fails, the stored callback is dropped and false is
                    // returned, which tells WebView the chooser did not open.
                    CWebviewActivity.this.filePathCallback = null;
                    return false;
                }

                return true;

            }
        });

        mVoiceCallActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() != RESULT_OK) {
                        return;
                    }
                    Intent data = result.getData();
                    if (null == data) {
                        return;
                    }

                    // A missing timestamp defaults to 0, and 0 means there is no call to rate, so
                    // no feedback dialog is shown.
                    long timeStamp = data.getLongExtra("param_voice_call_timestamp", 0);
                    String roomId = data.getStringExtra("param_voice_call_room_id");
                    if(timeStamp==0) {
                        return;
                    }
                    VoiceCallFeedbackDialogFragment.showInManager(getSupportFragmentManager(), timeStamp, roomId, "tag_voice_call_feedback_info");
                });
    }



    private void initWebViewListener() {
        // Re-registers the bridge each time the wrapper rebuilds its WebView, because a new
        // WebView lacks the interface.
        mWebView.setOnWebViewReCreateListener(() -> configWebView());
    }


    @Override
    public void onDestroy() {
        // The WebView is torn down before super.onDestroy.
        mWebView.destroyWebView();
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, and only while the activity is resumed, because registration
     * happens in onResume and ends in onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent loginEvent) {
        String action = loginEvent.getAction();
        String event = "";
        // An event without an action closes the page at once without setting a result.
        if (TextUtils.isEmpty(action)) {
            finish();
            Logger2.debug("CWebviewActivity onLoginEvent called, but ");
            return;
        }

        Logger2.debug("CWebviewActivity onLoginEvent called, event:" + loginEvent);
        event = action;

        //通过该值来判断
        switch (event) {
            case "internal_beta_go_login":
                break;

            // Only this action sets a result (RESULT_OK with the success key). Every action still
            // ends in finish below.
            case "internal_beta_apply_success": {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("INTERNAL_BETA_SUCCESS_KEY", "internal_beta_apply_success");
                setResult(Activity.RESULT_OK, resultIntent);
            }
        }
        finish();
    }

    @Override
    public void onPause() {
        // Unregistering here balances the register in onResume, so the same object is never
        // registered twice.
        EventBus.getDefault().unregister(this);
        // The page is told it is hidden before the WebView is paused, while script can still run.
        callJS("visibilityState", "hidden");
        mWebView.getWebView().onPause();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The status-bar icon style follows the new dark mode. A menu that is open is rebuilt so
        // it picks up the new theme.
        WindowUtils.setLightStatusBarEnabled(getWindow(), !DarkModeUtils.isNightModeActive(CWebviewActivity.this));

        if (mMorePopupWindow != null && mMorePopupWindow.isShowing())
        {
            mMorePopupWindow.dismiss();
            showMorePopupMenu(CWebviewActivity.this, mLayoutMore);
        }

        // The background behind the page is set to white in day mode and a near-black colour in
        // night mode.
        if (!DarkModeUtils.isNightModeActive(CWebviewActivity.this))
        {
            findViewById(R.id.ll_cb_bg).setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        else
        {
            findViewById(R.id.ll_cb_bg).setBackgroundColor(Color.parseColor("#101010"));
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Maps the announcement setting to an icon: enabled shows the "turn off" icon, disabled shows
     * the "turn on" icon.
     */
    private void showStatusUI(ImageView ivMessageState)
    {
        if(AppConfig.getInstance().isAnnouncementEnabled())
        {
            ivMessageState.setImageResource(R.drawable.icon_turn_off);
        }
        else
        {
            ivMessageState.setImageResource(R.drawable.icon_turn_on);
        }
    }

    /**
     * A new popup is built on every call and stored in mMorePopupWindow, replacing any earlier
     * one. It is placed at the top right, 20dp and 80dp from the edges.
     */
    public void showMorePopupMenu(Activity activity, View anchorView)
    {
        Analytics.getInstance().trackClickWithValue("home", "announcement_click", "more");

        mMorePopupWindow = new PopupWindow(activity);

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.more_menu_layout, null);
        mMorePopupWindow.setContentView( contentView);
        Drawable bggd = activity.getResources().getDrawable(R.drawable.more_popup_window_bg);

        mMorePopupWindow.setBackgroundDrawable(bggd);

        mMorePopupWindow.setElevation(50);

        mMorePopupWindow.setFocusable(true);

        mMorePopupWindow.setOutsideTouchable(true);


        ImageView ivMessageState = contentView.findViewById(R.id.iv_message_state);
        LinearLayout llClearRead = contentView.findViewById(R.id.ll_clear_read);
        LinearLayout llDelAll = contentView.findViewById(R.id.ll_del_all);

        llClearRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMorePopupWindow.dismiss();
                callJS("read_all", "");
                Analytics.getInstance().trackClickWithValue("home", "announcement_click", "allread");
            }
        });

        llDelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMorePopupWindow.dismiss();
                // Delete-all reuses the single-message dialog with an empty feed id, so the page
                // receives delete_msg with an empty payload.
                showDelDialog("");
                Analytics.getInstance().trackClickWithValue("home", "announcement_click", "all_delete");
            }
        });

        showStatusUI(ivMessageState);

        ivMessageState.setOnClickListener(v->{

            // Toggles the stored setting, refreshes the icon and records the click only when the
            // new state is disabled.
            AppConfig.getInstance().toggleAnnouncementEnabled(!AppConfig.getInstance().isAnnouncementEnabled());

            showStatusUI(ivMessageState);

            if(!AppConfig.getInstance().isAnnouncementEnabled())
            {
                Analytics.getInstance().trackClickWithValue("home", "announcement_click", "without_disturbing");
            }
        });

        mMorePopupWindow.showAtLocation(anchorView, Gravity.TOP|Gravity.RIGHT, ScreenUtils.dp2px(activity, 20), ScreenUtils.dp2px(activity, 80));

    }


    /**
     * Shows the banner only when notification permission is missing and the last close happened on
     * a different day from today; otherwise it is hidden.
     */
    private void showSettingNotice(LinearLayout llClose) {

        long now = System.currentTimeMillis();
        long lastCloseTime = AppConfig.getInstance().getNoticeCloseTime();
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS) && DateUtils.isDifferentDay(now, lastCloseTime)) {
            llClose.setVisibility(View.VISIBLE);
            Analytics.getInstance().trackPageEnter("home", "announcement_push_show");
        } else {
            llClose.setVisibility(View.GONE);
        }
    }

    /**
     * Used both for one message (a feed id from the page) and for delete-all (""). The page is
     * called only from the confirm button, and the cancel listener does nothing.
     */
    private void showDelDialog(String feedId)
    {

        CustomDialog dialog = new CustomDialog(CWebviewActivity.this).build();
        dialog.reset()
                .setMessage("删除消息后，不可恢复及撤销，是否确认删除？")
                .setNegativeButton("取消", R.color.phone_code_tip, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton("确认删除", R.color.phone_code_resend, new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        callJS("delete_msg", feedId);
                        Analytics.getInstance().trackClickWithValue("home", "announcement_click", "confirm_delete");

                    }
                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is sent on each resume. EventBus registration and WebView resume follow,
        // mirroring onPause in reverse order.
        callJS("visibilityState", "visible");
        EventBus.getDefault().register(this);
        mWebView.getWebView().onResume();
        // Passes the wrapper itself to its own simulateTouchOn method after resuming.
        mWebView.simulateTouchOn(mWebView);
    }


    /**
     * Runs when EasyPermissions reports a grant for DOWN_VIDEO_TO_ALBUM. It checks permission
     * again before downloading with the URL and name stored by the save_video event.
     */
    @AfterPermissionGranted(DOWN_VIDEO_TO_ALBUM)
    public void downVideoToAlbum()
    {
        if(hasStoragePermission(this))
        {
            DownloadUtil.saveVideoFromUrl(mVideoUrl, mDownloadVideoName, mOnDownloadVideoListener);
        }
    }

    /**
     * Shows a loading dialog when the download starts and dismisses it when the download stops.
     */
    private final DownloadUtil.ProgressListener mOnDownloadVideoListener = new DownloadUtil.ProgressListener() {
        @Override
        public void onStart() {

            LoadingDialogManager.getInstance().showWithMessage(getFragmentManager(), "保存中");
        }

        @Override
        public void onStop() {

            LoadingDialogManager.getInstance().dismiss();
        }


    };

    /**
     * Sends "visible" only after the page has reported its bridge ready and only while the
     * activity is not destroyed.
     */
    private void callVisibilityState() {
        if (!mJsJsBridgeReady) {
            return;
        }
        if(isDestroyed()) {
            return;
        }
        callJS("visibilityState", "visible");
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == DOWN_VIDEO_TO_ALBUM) {
            // Only a permanent denial gets a dialog, whose confirm button opens the app settings.
            // An ordinary denial does nothing.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms))
            {

                DarkModeAlertDialog dialog = new DarkModeAlertDialog(this).build();
                dialog.reset()
                        .setTitle("存储权限未开启")
                        .setMessage("请授权相册权限，以便将视频保存至相册")
                        .setNegativeButton("取消", R.color.phone_code_resend, null)
                        .setPositiveButton("去打开", R.color.phone_code_resend, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new ActionSheet(CWebviewActivity.this).openAppSettings();
                            }
                        }).show();

            }
        }
    }

    /**
     * Request code for the storage request, shared by the request, the grant method and the denial
     * check.
     */
    public static final int  DOWN_VIDEO_TO_ALBUM= 1003;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A recreated instance does not rebuild its page from saved state; it closes instead.
        finish();
    }

    private void parseAndLookBigImage(String param) {
        Analytics.getInstance().trackClick("chatbox", "img_click");
        String assistantId = "";
        // "assistantId" (camelCase here, unlike the other events) defaults to "", and stays "" if
        // parsing fails. The full param is still passed to the preview.
        try {
            JSONObject jsonParam = new JSONObject(param);
            assistantId = jsonParam.optString("assistantId", "");
        } catch (Exception e2) {
            Logger2.exception(TAG, "parseAndLookBigImage failed", e2);
        }
        String finalAgentId = assistantId;
        photoView = BigImagePreviewUtil.INSTANCE.createPhotoPreview(this, param, new ImageActionListener() {
            @Override
            public void onBuyVipClick() {
                Intent intent = new Intent(CWebviewActivity.this, ActivateMemberActivity.class);
                intent.putExtra("from", "bigImage");
                intent.putExtra("param_pay_source", "vip_app_image_big_picture");
                startActivity(intent);
            }

            @Override
            public void onClickAIEdit(String prompt) {
                Intent intent = new Intent(CWebviewActivity.this, AIEditActivity.class);
                intent.putExtra("image_uri", prompt);
                // The edit screen learns whether the image came from a special agent. Its result
                // is handled by the aiEditLauncher callback in onCreate.
                intent.putExtra("from_ai_image", SpecialAgents.isSpecialAgent(finalAgentId));
                aiEditLauncher.launch(intent);
            }

            @Override
            public void onClickGenerateVideo(String videoUrl, String coverUrl) {
                BigImagePreviewUtil.INSTANCE.openDrawChat(videoUrl, coverUrl, CWebviewActivity.this);
            }

            @Override
            public void onDismiss() {
                Map<String, String> map = new HashMap<>();
                map.put("ct", "preview_image_close");
                Analytics.getInstance().trackClickWithParams("detail", map);
            }

            @Override
            public void onRecreateClick(String coverImage) {
                // Uses the interface's default behaviour for recreate.
                ImageActionListener.super.onRecreateClick(coverImage);

            }

            @Override
            public void onShareClick(String coverImageUrl) {
                // Sharing from the preview uses status "16" with the cover image URL.
                AgentManagerDialogFragment.showShareFragment(getSupportFragmentManager(), "", "16", "bigImage", coverImageUrl);

            }
        });
        // The preview helper can return null, in which case nothing is shown. photoView then stays
        // null, and the AI-edit callback skips its dismiss.
        if (null != photoView) {
            photoView.show(mPreView);
        }
    }

}
