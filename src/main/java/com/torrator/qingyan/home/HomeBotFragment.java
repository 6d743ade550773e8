/*
 * Hosts a web page inside an AMWebview and acts as the native side of its JavaScript bridge. The
 * page calls callNative(name, params) through the interface registered by setupWebView; the name
 * picks one branch, which opens another activity, posts an EventBus TreeItem, changes AppConfig
 * flags or calls back into the page. Calls back into the page go through callJsAsync, which defers
 * to callJs; callJs URL-encodes the params and evaluates ChatglmOpenNativeBridge.calljs(name,
 * params). The jsBridgeReady flag and the resume state decide when the page is told it is visible.
 * A voice call result launcher, registered in onCreate, lets a call started from the page return
 * to this fragment.
 */
package com.torrator.qingyan.home;

import app.home.NetworkUtils;
import androidx.activity.result.contract.ActivityResultContracts;
import pub.devrel.easypermissions.AfterPermissionGranted;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;

import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.LandingPageActivity;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.OriginWebViewActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.call.MainActivity;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.dialog.VoiceCallFeedbackDialogFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.IntelligentAgentCenterActivity;
import com.torrator.qingyan.homepager.ToolsCenterActivity;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.setting.CWebviewActivity;
import com.torrator.qingyan.setting.CWebviewNightModeActivity;

import androidx.activity.result.ActivityResultLauncher;
import app.dialog.CustomDialog;
import app.util.ToastUtils;
import app.util.ModelIdMatcher;
import app.util.MainThreadRunner;
import app.util.Analytics;
import app.util.AppUtils;
import app.util.ClickThrottle;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.HttpUtils;
import app.util.ActionSheet;
import app.util.ApiUrls;
import app.util.ShortcutCompat;

import app.home.StringUtils;
import app.home.UrlUtils;
import app.home.ScreenUtils;
import app.home.DeviceUtils;

import app.webcache.WebCache;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import logging.Logger2;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;


/**
 * A Fragment whose UI is mostly the web page. It also handles native clicks and the microphone
 * permission flow through EasyPermissions, and is registered with EventBus only while resumed.
 */
public class HomeBotFragment extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Ends with a space, so concatenations such as TAG + jsName read as two words in the log.
     */
    private static final String TAG = "HomeBotFragment ";

    private View llRoot;

    private Context context;

    private View rootView;
    AMWebview webView;

    /**
     * Starts true and is set to false by the first onPageFinished. After that it stays false.
     */
    private boolean firstLoad = true;
    final private Handler handler = new Handler(Looper.getMainLooper());
    private PermissionsDescriptionDialogFragment permissionDialog;
    private boolean hasPendingCall = false;
    /**
     * Read by enterVoiceCall to choose the call mode and scene, and cleared by onVoiceCallResult
     * when a call returns.
     */
    private String mediaType, sceneId;

    /**
     * Set once in onCreate. A null value makes enterVoiceCall log an error and return.
     */
    private ActivityResultLauncher voiceCallLauncher;

    /**
     * Video only when mediaType is "video". It goes back to Audio after each call result.
     */
    private CallMode callMode = CallMode.Audio;

    /**
     * True only after the page sends "jsBridgeReady". It is cleared on destroy, on each
     * setupWebView and on each reload, so a visibility message is never sent to a page that has
     * not finished loading since then.
     */
    private boolean jsBridgeReady = false;

    /**
     * The single target of callJsAsync. It forwards to callJs unchanged.
     */
    private void callJsDeferred(String jsName,String jsParams) {
        callJs(jsName,jsParams);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AndroidX requires registerForActivityResult to be called before the fragment is started,
        // which is why it is done here and not when a call is launched.
        registerVoiceCallLauncher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_community, container, false);

        llRoot = rootView.findViewById(R.id.ll_homeframent_cm);
        // Runs before the web view is set up so that, on tablets, the root already has its 80%
        // width when the page first lays out.
        adjustTabletLayout();

        webView = rootView.findViewById(R.id.wv_main_amwebview_cm);
        webView.setFragmenManager(getParentFragmentManager());

        webView.setWebTypeName("homebot");
        // The JS interface and listeners must exist before loadHomeUrl, otherwise early bridge
        // calls from the page would find no receiver.
        setupWebView();

        loadHomeUrl();


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before the web view is destroyed, so notifyVisibleIfReady will not try to call
        // into a destroyed page.
        jsBridgeReady = false;
        if (webView!=null){
            webView.destroyWebView();
        }
    }
    /**
     * support for 4o
     */
    private void enterVoiceCall() {
        // For example, mediaType "video" gives CallMode.Video. Any other value, including null or
        // "", gives Audio.
        if(TextUtils.equals( mediaType, "video")){
            callMode = CallMode.Video;
        }else{
            callMode = CallMode.Audio;
        }
            try {
                // The launcher is null only if registration in onCreate did not happen.
                if(voiceCallLauncher == null){
                    Logger2.error(TAG, "failed to enterVoiceCall4o, e:" +
                            "mVoiceCallActivityResultLauncher is null.");
                    return;
                }
                // A null or empty sceneId is passed as "" so launchCall never receives null.
                String scene = "";
                if(!TextUtils.isEmpty(sceneId)){
                    scene = sceneId;
                }
                Logger2.info("-----> enterVoiceCall4o launch mSceneId = " + scene);
                // The mode goes as its enum name ("Audio" or "Video"). The result comes back to
                // onVoiceCallResult through voiceCallLauncher.
                MainActivity.launchCall(getActivity(), callMode.name(), scene, false, voiceCallLauncher);
            }catch (Exception e){
                Logger2.exception(TAG,"failed to enterVoiceCall4o, e:", e);
            }

    }

    /**
     * Builds a "javascript:" URL that calls the page's ChatglmOpenNativeBridge.calljs with the
     * name and the URL-encoded params, then evaluates it in the inner WebView. An empty name is
     * dropped before anything is tracked. A null AMWebview or inner WebView ends the call after
     * logging, so the message is lost and not queued.
     */
    private void callJs(String jsName,String jsParams) {
        if (TextUtils.isEmpty(jsName)){
            return;
        }
        // The params are sent to analytics only for "visibilityState", whose values are short
        // words such as "visible" or "hidden". For other names an empty string is tracked instead.
        Analytics.getInstance().trackEvent("pf", "jsb", jsName,
                TextUtils.equals(jsName,"visibilityState")? jsParams : "");
        String param = jsParams;
        try {
            // Example: params {"a":"b c"} encode to %7B%22a%22%3A%22b+c%22%7D, and the next line
            // turns the "+" into %20. A single quote becomes %27, so it cannot end the quoted
            // literal built below.
            param = URLEncoder.encode(param, "UTF-8");
            // URLEncoder encodes spaces as "+", so they are replaced with "%20"
            param = param.replaceAll("\\+","%20");
        } catch (Exception e) {
            // If encoding throws, param still holds the raw jsParams and that raw text is placed
            // into the script.
            Logger2.warn(TAG + " failed to evaluateJavascript, because occur e:" + e);
        }
        // The result looks like javascript:ChatglmOpenNativeBridge.calljs('visibilityState',
        // 'visible'). The page side must decode the second argument.
        String loadUrl = "javascript:ChatglmOpenNativeBridge." +
                "calljs('" + jsName + "', '" + param + "')";
        // the token handoff carries credentials, so its payload is not logged
        Logger2.info(TAG + jsName + "callJs: " + (TextUtils.equals(jsName, jsTokenCallback) ? "" : loadUrl));
        if (webView == null){
            Logger2.warn(TAG + " failed to evaluateJavascript, because occur e: webview is null");
            return;
        }
        WebView webView1 = webView.getWebView();
        if (webView1==null){
            return;
        }
        // The value returned by the script is passed to onJsResult, which does nothing with it.
        webView1.evaluateJavascript(loadUrl, HomeBotFragment::onJsResult);
    }

    private static void onJsResult(String value) {

    }

    /**
     * Drops the request when StringUtils.isEmptyFlag rejects the URL or ClickThrottle reports a
     * recent click, so repeated taps do not stack landing pages.
     */
    private void openLandingPageIfAllowed(String url, String manner, boolean canback, boolean hideBack) {
        if (StringUtils.isEmptyFlag(url) || ClickThrottle.isThrottled()) {
            return;
        }
        openLandingPage(url, manner, canback, hideBack);
    }

    /**
     * The list order is fixed by the openNewsPagerDetail branch: abstract first, then article. The
     * detail activity reads it under "urls".
     */
    private void openDataHelperDetail(ArrayList<String> datas) {
        Intent intent = new Intent(getActivity(), DataHelperDetailActivity.class);
        intent.putStringArrayListExtra("urls", datas);
        startActivity(intent);
    }

    /**
     * When AppConfig.inviteCode is set, it is appended as a "code" query parameter. For example,
     * page?a=1 with code ab becomes page?a=1&code=ab. Without a code the URL is passed on
     * unchanged.
     */
    private void openLandingPage(String url, String manner, boolean canback, boolean hideBack) {
        if (!TextUtils.isEmpty(AppConfig.inviteCode)) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("code", AppConfig.inviteCode);
            Uri newUri = builder.build();
            url = newUri.toString();
        }
        Intent intent = new Intent(getActivity(), LandingPageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("backColor", manner);
        intent.putExtra("canBack",canback);
        intent.putExtra("hideBack", hideBack);
        getActivity().startActivity(intent);
    }

    /**
     * Static so it can open a page for any activity. It returns without doing anything when the
     * URL is rejected, a click is throttled, or the activity is null, finishing or destroyed.
     */
    public static void openWebPage(String url, Activity activity, boolean isNightMode, String linkType, String title, boolean canback, boolean reqNotiAuth, boolean forceDarkAllowed) {
        if (StringUtils.isEmptyFlag(url) || ClickThrottle.isThrottled()) {
            return;
        }
        if (activity == null) {
            return;
        } else if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Intent intent ;
        // Night mode wins over link type, so a night-mode external link still opens
        // CWebviewNightModeActivity.
        if (isNightMode) {
            intent = new Intent(activity, CWebviewNightModeActivity.class);
        } else if (TextUtils.equals(linkType, "external_link")) {
            intent = new Intent(activity, OriginWebViewActivity.class);
        } else {
            // 默认的模式
            intent = new Intent(activity, CWebviewActivity.class);
        }
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Stored inverted: canback true is sent as isdelback false.
        intent.putExtra("isdelback", !canback);
        intent.putExtra("req_noti_auth",reqNotiAuth);
        intent.putExtra("forceDarkAllowed", forceDarkAllowed);
        activity.startActivity(intent);
    }

    /**
     * Forwards the raw card JSON through EventBus as a TreeItem named
     * "home_page_collect_tab_entry". Handling it is left to subscribers.
     */
    public static void postCollectTabEntry(String param) {
        EventBus.getDefault().post(new TreeItem("home_page_collect_tab_entry", param));
    }

    private void openToolsCenter() {
        Intent intent = new Intent(getActivity(), ToolsCenterActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Only the "url" field is read. An absent url becomes "" through optString.
     */
    private void openAgentCenter(String params) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (JSONException e) {
            // Params that are not valid JSON are rethrown as an unchecked RuntimeException, which
            // ends the posted runnable by throwing.
            throw new RuntimeException(e);
        }
        String url = jsonObject.optString("url");
        Intent intent = new Intent(getActivity(), IntelligentAgentCenterActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("intelligent_agent_type", "intelligent_agent_search_type");
        getActivity().startActivity(intent);
    }

    /**
     * keyboardChange is added only when non-empty, so the target can tell "not given" from a
     * value. The two flags are always sent.
     */
    private void openFullScreenWeb(String url, String keyboardChange, boolean hideLoading, boolean showDarkBg) {
        Intent intent = new Intent(getActivity(), FullScreenWebViewContainerActivity.class);
        intent.putExtra("url", url);
        if (!TextUtils.isEmpty(keyboardChange)) {
            intent.putExtra("keyboardChange", keyboardChange);
        }
        intent.putExtra("hideLoading", hideLoading);
        intent.putExtra("showDarkBg", showDarkBg);
        getActivity().startActivity(intent);
    }

    /**
     * Spaces are replaced by StringUtils markers before sending. The aiu and news variants below
     * pass their text unchanged.
     */
    private void openSendCommunityPrompt(String text) {
        text = StringUtils.replaceSpacesWithMarkers(text);
        Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
        intent.putExtra("bot_key", "send_community_prompt");
        intent.putExtra("bot_data", text);
        getActivity().startActivity(intent);
    }
    private void openAiuCommunityPrompt(String text) {
        Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
        intent.putExtra("bot_key", "aiu_community_prompt");
        intent.putExtra("bot_data", text);
        getActivity().startActivity(intent);
    }
    private void openNewsCommunityPrompt(String text) {
        Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
        intent.putExtra("bot_key", "news_community_prompt");
        intent.putExtra("bot_data", text);
        getActivity().startActivity(intent);
    }
    /**
     * Goes through callJsAsync with the "setToken" name, which callJs recognises so it leaves the
     * payload out of the log.
     */
    private void sendTokenToJs(JSONObject param) {
        callJsAsync(jsTokenCallback, param.toString());
    }

    /**
     * Hands the call to MainThreadRunner.post instead of evaluating right away, so bridge
     * callbacks and lifecycle methods can request a JS call from whatever thread they run on.
     */
    public void callJsAsync(String jsbName,String params){
        new MainThreadRunner(() -> callJsDeferred(jsbName,params)).post();
    }

    private final String jsTokenCallback = "setToken";

    /**
     * Handles the voice call activity result. The call state is reset first, on every path, so the
     * next enterVoiceCall starts from Audio with no scene even when the call was cancelled.
     */
    private void onVoiceCallResult(ActivityResult activityResult) {
        mediaType = "";
        sceneId = "";
        callMode = CallMode.Audio;
        if (activityResult.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = activityResult.getData();
        if (data == null) {
            return;
        }
        long currentSessionElapsedTime = data.getLongExtra("param_voice_call_timestamp", 0);
        String roomId = data.getStringExtra("param_voice_call_room_id");
        // A missing timestamp reads as 0 through getLongExtra's default. In that case no feedback
        // dialog is shown. Any non-zero value, together with the room id, opens
        // VoiceCallFeedbackDialogFragment.
        if (currentSessionElapsedTime == 0) {
            return;
        }
        VoiceCallFeedbackDialogFragment.showInParent(this, currentSessionElapsedTime, roomId, "tag_voice_call_feedback_info");
    }

    /**
     * Sends "visible" only when both conditions hold. It is called from onResume (page may not be
     * ready yet) and from the jsBridgeReady message (fragment may not be resumed), so whichever
     * comes second sends it.
     */
    public void notifyVisibleIfReady() {
        if (!jsBridgeReady) {
            return;
        }
        if (!isResumed()) {
            return;
        }
        callJsAsync("visibilityState", "visible");

    }

    // JS通过js bridge触发这个方法
    @JavascriptInterface
    public void callNative(final String jsName,final String jsParma){
        // Entry point for the page. As a JavascriptInterface method it is invoked on a WebView
        // bridge thread, which is why most branches post their UI work to the main looper or to
        // runOnUiThread.
        Logger2.debug(TAG, "jsBridgeParma... " + jsName + "..." + jsParma);
        Analytics.getInstance().trackEvent("pf", "jsb", jsName,"homeBot");
        Logger2.info(TAG + "jsCallNative: " + jsName);
        if (!TextUtils.isEmpty(jsParma)) {
            Logger2.info(TAG + "jsCallNative param: " + jsParma);
        }
        // The name has already been tracked and logged above, so an empty name is still recorded
        // before being ignored.
        if (TextUtils.isEmpty(jsName)) {
            return;
        }
        if (TextUtils.equals(jsName,"home_collection_card_action")) {
            if (TextUtils.isEmpty(jsParma)) {
                Logger2.warn(TAG + " failed to handle home_collection_card_action, because params is empty.");
                return;
            }
            // Empty params are rejected above. Otherwise the raw string is forwarded as the
            // TreeItem payload.
            new Handler(Looper.getMainLooper()).post(() -> postCollectTabEntry(jsParma));
        } else if (TextUtils.equals(jsName,"web_base_open_with_browser")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        JSONObject jsonObject = new JSONObject(jsParma);
                        String url = jsonObject.optString("jump_url");
                        // Checked inside the UI runnable because the fragment may have been
                        // detached between the bridge call and the run. A missing jump_url gives
                        // Uri.parse("") and the resulting failure is caught below.
                        if (getContext() == null) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger2.warn(TAG + " failed to open to outer browser.");
                    }
                }
            });
        }else if (TextUtils.equals(jsName,"homepage_text_to_text")) {
            // Unlike the prompt branches, the whole params string goes to the chat pager, not one
            // field.
            if (TextUtils.isEmpty(jsParma)) {
                Logger2.warn(TAG + " failed to handle homepage_text_to_text, because params is empty.");
                return;
            }
            Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
            intent.putExtra("bot_key", "homepage_to_text_to_text_bot");
            intent.putExtra("bot_data", jsParma);
            getActivity().startActivity(intent);
        }else if (jsName.equals("prompt_text")) {
            // A missing "text" key makes getString throw, which is caught silently, so nothing
            // opens.
            if (!TextUtils.isEmpty(jsParma)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsParma);
                    String text = jsonObject.getString("text");
                    if (!TextUtils.isEmpty(text)) {
                        new Handler(Looper.getMainLooper()).post(() -> openSendCommunityPrompt(text));
                    }
                } catch (JSONException e) {
                }
            }
        }else if (jsName.equals("prompt_edit")) {
            if (!TextUtils.isEmpty(jsParma)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsParma);
                    String text = jsonObject.getString("text");
                    if (!TextUtils.isEmpty(text)) {
                        // Waits 300 ms and then opens the edit prompt. This Handler is built
                        // without an explicit looper, so it runs on the calling thread's looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String noBreakingSpaceText = StringUtils.replaceSpacesWithMarkers(text);
                                Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
                                intent.putExtra("bot_key", "edit_community_prompt");
                                intent.putExtra("bot_data", noBreakingSpaceText);
                                getActivity().startActivity(intent);
                            }
                        }, 300); // 延迟300毫秒
                    }
                } catch (JSONException e) {
                }
            }
        } else if (jsName.equals("img_conversation")) {
            if (!TextUtils.isEmpty(jsParma)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsParma);
                    // A non-empty share_convo_id sends the full params as a preset conversation.
                    // Otherwise the prompt text is used to open an edit prompt.
                    String convoid = jsonObject.has("share_convo_id")?jsonObject.getString("share_convo_id"):"";
                    if (!TextUtils.isEmpty(convoid)){
                        Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
                        intent.putExtra("bot_key", "preset_community_prompt");
                        intent.putExtra("bot_data", jsParma);
                        getActivity().startActivity(intent);
                    } else {
                        // real_prompt wins when present. For example,
                        // {"real_prompt":"","text":"hi"} falls back to "hi". If both are missing,
                        // getString throws and the exception is printed.
                        String realPrompt = jsonObject.optString("real_prompt");
                        if (TextUtils.isEmpty(realPrompt)) {
                            realPrompt =  jsonObject.getString("text");;
                        }
                        if (!TextUtils.isEmpty(realPrompt)) {
                            String noBreakingSpaceText = StringUtils.replaceSpacesWithMarkers(realPrompt);
                            Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
                            intent.putExtra("bot_key", "edit_community_prompt");
                            intent.putExtra("bot_data", noBreakingSpaceText);
                            getActivity().startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        } else if (jsName.equals("aiu_conversation")) {
            if (!TextUtils.isEmpty(jsParma)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsParma);
                    // Parsing only checks that the params are JSON: the parsed object is not used,
                    // and the raw string is forwarded. Invalid JSON makes the branch do nothing.
                    new Handler(Looper.getMainLooper()).post(() -> openAiuCommunityPrompt(jsParma));
                } catch (JSONException e) {
                }

            }
        } else if (jsName.equals("news_conversation")) {
            if (!TextUtils.isEmpty(jsParma)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsParma);
                    new Handler(Looper.getMainLooper()).post(() -> openNewsCommunityPrompt(jsParma));
                } catch (JSONException e) {
                }

            }
        } else if (jsName.equals("openNewsPagerDetail")) {
            try {
                JSONObject jsonObject = new JSONObject(jsParma);
                ArrayList<String> dataList = new ArrayList<>();
                // Both keys are required. A missing key throws JSONException, which is rethrown
                // unchecked below on the bridge thread.
                dataList.add(jsonObject.getString("abstract"));
                dataList.add(jsonObject.getString("article"));
                getActivity().runOnUiThread(() -> openDataHelperDetail(dataList));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }  else if (jsName.equals("user_not_login")) {
            // Opens login only when a network is available. Otherwise it shows a toast asking the
            // user to check the network.
            if (NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
                LoginActivity.gotoLoginActivity(getActivity());
            } else {
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络异常，请检查网络");
            }
        } else if (jsName.equals("get_token")) {
            // Both tokens are read from AppConfig on the bridge thread. They are sent only after
            // the URL check below passes on the UI thread.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("chatglm_refresh_token", AppConfig.getInstance().getRefreshToken(getActivity()));
                jsonObject.put("chatglm_token", AppConfig.getInstance().getAccessToken(getActivity()));
                getActivity().runOnUiThread(() -> {
                    // The tokens go back only when UrlUtils.isOwnWebUrl accepts the page currently
                    // shown, so a page navigated elsewhere receives nothing.
                    if (UrlUtils.isOwnWebUrl(webView.getWebView().getUrl())) sendTokenToJs(jsonObject);
                });
            } catch (JSONException e) {
            }
        } else if (jsName.equals("open_new_web")) {
            try {
                JSONObject jsonObject = new JSONObject(jsParma);
                String url = jsonObject.getString("url");
                // Only "url" is required (getString). A missing url throws and is caught silently.
                // The other fields default to "" or false.
                String backColor = jsonObject.has("backColor")?jsonObject.getString("backColor"):"";
                boolean canback = jsonObject.has("canback")?jsonObject.getBoolean("canback"):false;
                boolean hideBack = jsonObject.has("isHideBack")?jsonObject.getBoolean("isHideBack"):false;

                getActivity().runOnUiThread(() -> openLandingPageIfAllowed(url,backColor,canback,hideBack));
            } catch (JSONException e) {

            }
        } else if (jsName.equals("openWebviewWithTitle")) {
            try {
                JSONObject jsonObject = new JSONObject(jsParma);
                String url = jsonObject.getString("url");
                // A missing title is passed on as null, not "".
                String title = jsonObject.has("title")?jsonObject.getString("title"):null;
                boolean canback = jsonObject.has("canback")?jsonObject.getBoolean("canback"):false;
                String linkType = jsonObject.optString("link_type", "");
                boolean isNightMode = jsonObject.optBoolean("night_mode", false);
                boolean reqNotiAuth = jsonObject.optBoolean("req_noti_auth", false);
                // Unlike the other flags, forceDarkAllowed defaults to true.
                boolean forceDarkAllowed = jsonObject.optBoolean("forceDarkAllowed", true);

                Activity activity = getActivity();
                // The activity is captured once so the runnable and openWebPage use the same
                // instance.
                if (activity == null) {
                   return;
                }

                activity.runOnUiThread(() ->
                    openWebPage(url, activity, isNightMode, linkType, title, canback, reqNotiAuth, forceDarkAllowed)
                );
            } catch (JSONException e) {

            }
        } else if (jsName.equals("homepage_to_bot_settings_center")) {
            new Handler(Looper.getMainLooper()).post(() -> openToolsCenter());
        } else if(TextUtils.equals(jsName,"chatglm_log")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Copies a log line from the page into Logger2 using the level, tag and
                        // msg fields. A missing field is passed as "" through optString.
                        JSONObject jsonObject = new JSONObject(jsParma);
                        String level = jsonObject.optString("level");
                        String tag = jsonObject.optString("tag");
                        String msg = jsonObject.optString("msg");
                        Logger2.log(level,tag,msg);
                    } catch (Exception e) {
                        Logger2.exception(TAG,"failed to print chatglm_log.",e);
                    }
                }
            });
        } else if(jsName.equals("agent_to_bot_settings_center")){
            // The flag is set before the agent center opens. The "home_agent_status_change" branch
            // sets the same flag without opening anything.
            AppConfig.getInstance().homeAgentChanged = true;
            getActivity().runOnUiThread(() -> openAgentCenter(jsParma));
        } else if (jsName.equals("web_base_open_full_screen_web")) {
            try {
                JSONObject jsonObject = new JSONObject(jsParma);
                String url = jsonObject.optString("url");
                // An empty url ends the branch with a warning and opens nothing.
                if (TextUtils.isEmpty(url)) {
                    Logger2.warn(TAG + " failed to open h5 page, create agent failed.");
                    return;
                }
                String keyboardChange = jsonObject.optString("keyboardChange");
                boolean hideLoading = jsonObject.optBoolean("hideLoading", false);
                boolean showDarkBg = jsonObject.optBoolean("showDarkBg", false);
                getActivity().runOnUiThread(() -> openFullScreenWeb(url, keyboardChange, hideLoading, showDarkBg));
            } catch (JSONException e) {
                Logger2.warn(TAG + " failed to open h5 page, create agent failed.");
            }
        } else if (jsName.equals("open_agent_share_panel")){
            try {
                JSONObject jsonObject = new JSONObject(jsParma);
                String agentId = jsonObject.optString("agent_id", "");
                String agentStatus = jsonObject.optString("agent_status", "");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the agent manager panel for the given id and status. A null return
                        // means no panel was shown and no listener is attached.
                        final AgentManagerDialogFragment shareFragment = AgentManagerDialogFragment.showShareFragment(HomeBotFragment.this, agentId, agentStatus,"我的智能体");
                        if (shareFragment == null) {
                            return;
                        }
                        shareFragment.setOnAgentManagerListener(new AgentManagerDialogFragment.ShareActionListener() {
                            @Override
                            public void onEditAgent(String agentId) {
                                // Editing is passed to the page as editAgent with {"agent_id":
                                // id}. The panel is dismissed whether or not the JSON was built.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("agent_id", agentId);
                                    String param = jsonObject.toString();
                                    callJsAsync("editAgent", param);
                                } catch (JSONException e) {
                                    Logger2.warn(TAG + " failed to edit agent, e:" + e.getMessage());
                                }
                                shareFragment.dismiss();
                            }

                            @Override
                            public void onDeleteAgent(String agentId, String agentName) {
                                // The panel is closed before the confirmation dialog opens, so
                                // both are never shown together.
                                shareFragment.dismiss();
                                String title = "删除" + agentName + "后，历史记录将会被一起删除";

                                // For example, agentName "A" gives a title with “A” in quotes. An
                                // empty name keeps the first title without quotes.
                                if (!TextUtils.isEmpty(agentName)){
                                    title = "删除“" + agentName + "”后，历史记录将会被一起删除";
                                }

                                CustomDialog dialog = new CustomDialog(getContext()).build();
                                dialog.setTitle(title)
                                        .setNegativeButton("取消", R.color.gray, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Analytics.getInstance().trackClick("glmsstore","glms_delet_cancle");
                                                if ((dialog != null) && (dialog.isShowing())) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        }).setPositiveButton("确认删除", R.color.phone_code_resend, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Analytics.getInstance().trackClick("glmsstore","glms_delet_done");
                                        if ((dialog != null) && (dialog.isShowing())) {
                                            dialog.dismiss();
                                        }
                                        // Only a confirmed delete reaches the page, as deleteAgent
                                        // with {"agent_id": id}. Cancel just dismisses.
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("agent_id", agentId);
                                            String param = jsonObject.toString();
                                            callJsAsync("deleteAgent", param);
                                        } catch (JSONException e) {
                                            Logger2.warn(TAG + " failed to delete agent, e:" + e.getMessage());
                                        }
                                    }
                                }).show();
                            }

                            @Override
                            public void onAddToHomePageSuc(String agentId) {
                                AgentManagerActions.setAgentName(this,agentId);
                            }

                            @Override
                            public void onRemovedFromHomePageSuc(String agentId) {
                                AgentManagerActions.setAgentTag(this,agentId);
                            }

                            @Override
                            public void onShareSuccess() {
                                AgentManagerActions.resetAgent(this);
                            }

                            @Override
                            public void onCreateShortcut(String agentId, String agentName, String iconUrl) {
                                // The notice dialog is shown before the shortcut request, because
                                // the outcome of the request is not reported back here.
                                showShortcutDialog();
                                ShortcutCompat.createShortcutForAgent(getActivity(), agentId, agentName, iconUrl);
                            }

                            // These three share actions are left empty here.
                            @Override
                            public void onImageToChat(String agentId) {

                            }

                            @Override
                            public void onImageToMoments(String agentId) {

                            }

                            @Override
                            public void onImageSaveToPhoto(String agentId) {

                            }
                        });
                    }
                });
            } catch (Exception e) {
                Logger2.warn(TAG + " failed to open agent share panel, e:" + e.getMessage());
            }
        } else if (TextUtils.equals(jsName, "agent_to_recommend_list")) {
            try {
                JSONObject jsonObject = new JSONObject(jsParma);
                String url = jsonObject.optString("url");
                String title = jsonObject.optString("title");
                // Uses rootView's context, so this branch needs onCreateView to have run. Missing
                // url or title fields become "".
                Intent intent = new Intent(rootView.getContext(), CWebviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                startActivity(intent);
            } catch (Exception e) {

            }
        } else if (jsName.equals("homepage_left_slide_show")) {
            // The three slide messages only post TreeItems with empty payloads. Whoever subscribes
            // to them does the page switching.
            EventBus.getDefault().post(new TreeItem("goto_chat_viewpager", ""));
        } else if (jsName.equals("bot_left_slide_show")) {
            EventBus.getDefault().post(new TreeItem("goto_chat", ""));
        } else if (jsName.equals("bot_right_slide_show")) {
            EventBus.getDefault().post(new TreeItem("goto_community", ""));
        } else if (jsName.equals("web_base_vibrate")) {
            AppUtils.vibrate(AppContext.getInstance().getContext());
        } else if(TextUtils.equals("jsBridgeReady",jsName)) {
            // Set on the UI thread so it is ordered with onResume and onPause, which read the flag
            // there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    jsBridgeReady = true;
                    notifyVisibleIfReady();
                }
            });
        } else if (jsName.equals("homepage_to_detail_bot")) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(jsParma);
                        // The from_source tag is added to the params before they are handed to
                        // AgentUtils.
                        jsonObject.put("from_source", "glms_tab");
                        String botId = jsonObject.optString("assistant_id", "");
                        // Bots accepted by ModelIdMatcher.isAlphaModel open a voice call using the
                        // current mediaType and sceneId instead of an agent page.
                        if (ModelIdMatcher.isAlphaModel(botId)) {
                            enterVoiceCall();
                        } else{
                            AgentUtils.startAgentActivity(getActivity(),botId,jsonObject);
                        }
                    }catch (Exception e){
                        Logger2.exception(TAG,"failed to homepage_to_detail_bot, ",e);
                    }
                }
            });
        } else if(TextUtils.equals(jsName,"open_to_video_bot")) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    try {
                        JSONObject jsonObject = new JSONObject(jsParma);
                        AgentUtils.startAgentActivity(getActivity(),"668d03b2e99d661ed3c32516", jsonObject);
                    } catch (Exception e) {
                        Logger2.warn(TAG + " failed to open to video bot.");
                    }

                }
            });
        } else if(jsName.equals("home_agent_status_change")){
            AppConfig.getInstance().homeAgentChanged = true;
        }
    }

    /**
     * Runs from onCreateView and again when the AMWebview reports it was recreated. Each run
     * resets the ready flag, registers this fragment as "ChatglmOpenJSBridge" on the current inner
     * WebView, and installs the page and reload listeners again.
     */
    private void setupWebView() {

        jsBridgeReady = false;
        // The page reaches callNative through this name. After a recreate the new WebView needs it
        // registered again, which reinitWebView does.
        webView.getWebView().addJavascriptInterface(this, "ChatglmOpenJSBridge");
        webView.setOnWebviewListener(new AMWebview.OnWebviewListener() {

            private void onCacheSizeReceived(double cacheSizeMB) {
                Logger2.debug(TAG, "Cache size: " + cacheSizeMB + "MB");
                // For example, 120.5 MB clears the cache and records a cache_del event. Exactly
                // 100.0 MB does not. The clear is skipped if the activity is gone or finishing.
                if (cacheSizeMB > 100.0) {
                    if(getActivity() == null  || getActivity().isFinishing()){
                        return;
                    }
                    WebCache.INSTANCE.clearCache(getActivity(), () -> {
                        // Callback after cache is cleared
                        Logger2.debug(TAG, "webview缓存删除");
                        Analytics.getInstance().trackPf("home",
                                "cache_del");
                        return null;
                    });
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (firstLoad) {
                    firstLoad = false;
                }
                // The cache size is checked after every finished page load, not only the first.
                WebCache.INSTANCE.requestCacheSize(getActivity(), cacheSizeMB -> onCacheSizeReceived(cacheSizeMB));
            }
        });

        // 页面的Reload事件
        webView.setOnReloadListener(new AMWebview.OnReloadListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onLoadError() {

            }

            @Override
            public void onReload() {
                // A reload brings up a new page that must send "jsBridgeReady" again before it can
                // receive visibility messages.
                jsBridgeReady = false;
            }
        });
    }

    /**
     * Skipped when the activity is missing or finishing. The recreate listener is installed only
     * on this path, after loadUrl.
     */
    private void loadHomeUrl() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        String agentSquareUrl = ApiUrls.getAgentSquareUrl();
        webView.loadUrl(agentSquareUrl);
        webView.setOnWebViewReCreateListener(() -> reinitWebView());
    }

    private void reinitWebView() {
        setupWebView();
    }

    public static HomeBotFragment newInstance() {
        return new HomeBotFragment();
    }

    /**
     * The width is recomputed after rotation or a size change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustTabletLayout();
    }

    /**
     * On devices that DeviceUtils treats as tablets, the root is set to 80% of the screen width
     * and centred when its parent uses FrameLayout params. On phones nothing changes.
     */
    private void adjustTabletLayout() {
        if (DeviceUtils.isPad(getContext())) {
            try {
                if (llRoot != null) {
                    int screenWidth = ScreenUtils.getScreenWidth(getContext());
                    ViewGroup.LayoutParams params = llRoot.getLayoutParams();
                    if (params != null) {
                        // For example, a 1600 px wide screen gives 1280 px. The cast truncates any
                        // fraction.
                        int targetWidth = (int) (screenWidth * 0.8);
                        params.width = targetWidth;
                        if (params instanceof FrameLayout.LayoutParams) {
                            ((FrameLayout.LayoutParams) params).gravity = android.view.Gravity.CENTER_HORIZONTAL;
                        }
                        llRoot.setLayoutParams(params);
                        Logger2.info(TAG + "Tablet mode: llRoot width set to 80% of screen: " + targetWidth);
                    }
                }
            } catch (Exception e) {
                Logger2.exception(TAG, "Failed to set tablet layout width", e);
            }
        }
    }

    /**
     * Native buttons post EventBus messages instead of navigating. "goto_chat_pager" carries a
     * mode index: 0 text, 1 voice, 2 photo, 4 voice call; gotoChatPagerForVoice uses 3.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_history_open_cm) {
            Analytics.getInstance().trackClick("cebianlan", "en_sdbar");
            EventBus.getDefault().post(new TreeItem("open_history_page"));
        } else if (view.getId() == R.id.ll_backchat_btn) {
            EventBus.getDefault().post(new TreeItem("back_to_chat_pager"));
            Analytics.getInstance().trackClick("home",
                    "backto_chat");
        } else if (view.getId() == R.id.iv_voice) {
            EventBus.getDefault().post(new TreeItem("goto_chat_pager", String.valueOf(1)));
            Analytics.getInstance().trackClick("home",
                    "voice");
        } else if (view.getId() == R.id.iv_text) {
            EventBus.getDefault().post(new TreeItem("goto_chat_pager", String.valueOf(0)));
            Analytics.getInstance().trackClick("home",
                    "text");
        } else if (view.getId() == R.id.iv_select_photo) {
            EventBus.getDefault().post(new TreeItem("goto_chat_pager", String.valueOf(2)));
            Analytics.getInstance().trackClick("home",
                    "photo");
        } else if (view.getId() == R.id.iv_voice_call) {
            EventBus.getDefault().post(new TreeItem("goto_chat_pager", String.valueOf(4)));
            Analytics.getInstance().trackClick("home",
                    "voice_call_click");
        }
    }



    /**
     * EasyPermissions calls this again after request 1002 is granted, so a user who grants the
     * microphone permission goes on to the voice page without tapping again.
     */
    @AfterPermissionGranted(1002)
    public void initVoiceRecord() {
        //语音
        Analytics.getInstance().trackClick("home",
                "voice_btn");

        if (!NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络不给力，请稍后重试");
        } else {
            String[] perms = {Manifest.permission.RECORD_AUDIO};
            if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                gotoChatPagerForVoice();
            } else {
                // The explanation dialog is shown only when none of the permissions has been
                // denied before. After a denial, the rationale from the request below is used
                // instead.
                if (!EasyPermissions.somePermissionDenied(this, perms)){
                    permissionDialog = PermissionsDescriptionDialogFragment.showInParent(this, "麦克风权限使用说明", "请授权麦克风权限，以便使用语音功能", "tag_audio_permission_info");
                }
                // Request code 1002 must match @AfterPermissionGranted and the check in
                // onPermissionsDenied.
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1002, perms)
                        .setRationale("请授权麦克风权限，以便使用语音功能")
                        .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                        .build());
                Analytics.getInstance().trackPageEnter("yuyin","voice_guide");
            }
        }
    }

    /**
     * Safe to call more than once: the field is cleared after dismissing.
     */
    private void dismissPermissionDialog(){
        if (permissionDialog != null){
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Receives events only while resumed, because registration happens in onResume and ends in
     * onPause. "goto_agent_center" tells the page to switch to tab 0 with change_agent_tab
     * {"index":0}.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(TreeItem event) {
        //此处运行在主线程
        String name = event.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (name.equals("goto_agent_center")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("index", 0);
                callJsAsync("change_agent_tab",jsonObject.toString());
            } catch (Exception ignored) {
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The explanation dialog is closed as soon as any permission result arrives, before
        // EasyPermissions dispatches to the callbacks below.
        dismissPermissionDialog();
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        if (requestCode == 1002) {
            // Only a permanent denial of the microphone request shows the dialog that leads to app
            // settings. An ordinary denial does nothing here.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {

                CustomDialog dialog = new CustomDialog(getActivity()).build();
                dialog.reset()
                        .setTitle("麦克风权限未开启")
                        .setMessage("请授权麦克风权限，以便使用语音功能")
                        .setNegativeButton("取消", R.color.phone_code_resend, null)
                        .setPositiveButton("去打开", R.color.phone_code_resend, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new ActionSheet(getActivity()).openAppSettings();
                            }
                        })
                        .show();
                return;
            }
        }
    }

    /**
     * Mode 3 is the voice entry of the chat pager, reached after the microphone permission is
     * granted.
     */
    private void gotoChatPagerForVoice() {
        EventBus.getDefault().post(new TreeItem("goto_chat_pager", String.valueOf(3)));
    }

    /**
     * Shows a notice that the shortcut was requested and offers to open app settings in case the
     * launcher refused it.
     */
    private void showShortcutDialog() {
        CustomDialog dialog = new CustomDialog(getContext()).build();
        dialog.setTitle("已尝试添加到桌面")
                .setMessage("若添加失败，请开通添加桌面快捷方式权限后重试")
                .setNegativeButton("取消", R.color.gray, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((dialog != null) && (dialog.isShowing())) {
                            dialog.dismiss();
                        }
                    }
                }).setPositiveButton("去开通", R.color.phone_code_resend, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheet(getActivity()).openAppSettings();
                if ((dialog != null) && (dialog.isShowing())) {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister call in onPause, so the fragment is never
        // registered twice.
        EventBus.getDefault().register(this);
        notifyVisibleIfReady();
        // If the AMWebview is marked in error, the page is reloaded when the user returns. That
        // reload also clears jsBridgeReady through onReload.
        if(webView.errorState){
            webView.getWebView().reload();
        }
        Logger2.debug("HomeBotFragment ", "onResume: ");
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();

        // "hidden" is sent even when the bridge is not ready. callJs still evaluates it when a
        // WebView exists.
        callJsAsync("visibilityState","hidden");
        Logger2.debug("HomeBotFragment ", "onPause: ");
    }

    /**
     * Results come back to onVoiceCallResult, which shows feedback only for RESULT_OK results that
     * carry a timestamp.
     */
    private void registerVoiceCallLauncher() {
        voiceCallLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onVoiceCallResult);
    }
}
