/*
 * Hosts the home community web page in an AMWebview and acts as the native side of its JavaScript
 * bridge. onCreateView wires the WebView and schedules the first load after 3000 ms, unless a
 * "change_tab" event loads it sooner; pageLoaded keeps the URL from loading twice. The page calls
 * callNative by bridge name, and most branches hop to the main thread to start an activity or post
 * an EventBus TreeItem. Native-to-page messages go through sendJsEvent and evaluateJs, and
 * visibility updates are held back until the page reports "jsBridgeReady". The fragment receives
 * EventBus events only between onResume and onPause, and asks for microphone permission through
 * EasyPermissions with request code 1002.
 */
package com.torrator.qingyan.home;

import app.home.NetworkUtils;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import pub.devrel.easypermissions.AfterPermissionGranted;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.LandingPageActivity;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.OriginWebViewActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.ToolsCenterActivity;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.setting.CWebviewActivity;
import com.torrator.qingyan.setting.CWebviewNightModeActivity;

import app.dialog.CustomDialog;
import app.home.StringUtils;
import app.home.UrlUtils;
import app.util.ActionSheet;
import app.util.ApiUrls;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.ClickThrottle;
import app.home.ScreenUtils;
import app.util.AppUtils;
import app.util.HttpUtils;
import app.util.MainThreadRunner;
import app.util.ToastUtils;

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

public class HomeCommunityFragment extends Fragment implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks {

    public AMWebview amWebview;

    public Context context;

    public ActivityResultLauncher<Intent> pageNavigator;
    public PermissionsDescriptionDialogFragment permissionDialog;
    public View rootView;

    public boolean visible = true;

    public int retryCount = 0;

    /**
     * Bound to the main looper, so the delayed first load runs on the UI thread even though the
     * fragment schedules it from onCreateView.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holds the pending 3000 ms load so the "change_tab" handler can cancel it after it has loaded
     * the page itself.
     */
    public Runnable delayedLoadTask;

    /**
     * Set once loadHomeUrl has issued the load; both loadHomeUrl and the "change_tab" handler
     * check it, so the home URL is requested at most once per fragment instance.
     */
    public boolean pageLoaded = false;

    //js桥api
    public final String setTokenEventName = "setToken";

    /**
     * True only after the page calls "jsBridgeReady" and before the next setupWebView, reload or
     * onDestroy; sendVisibleState stays silent while it is false.
     */
    public boolean bridgeReady = false;

    public HomeCommunityFragment() {
    }

    private void evaluateJsTask(String js, String param) {
        evaluateJs(js, param);
    }

    private void sendSetTokenEvent(JSONObject params) {
        sendJsEvent(setTokenEventName, params.toString());
    }

    /**
     * Drops the request when StringUtils.isEmptyFlag rejects the url or a click was throttled, so
     * a double tap from the page opens one landing page.
     */
    private void openWebPage(String url, String backColor, boolean canBack, boolean isHideBack) {
        if (StringUtils.isEmptyFlag(url) || ClickThrottle.isThrottled()) {
            return;
        }
        startLandingPage(url, backColor, canBack, isHideBack);
    }

    /**
     * Static so a UI-thread lambda can call it with a captured Activity. Night mode wins over link
     * type: nightMode true opens CWebviewNightModeActivity even for "external_link"; otherwise
     * "external_link" opens OriginWebViewActivity and anything else CWebviewActivity. A finishing
     * or destroyed activity cancels the launch.
     */
    public static void openWebViewActivity(String url, Activity activity, boolean isNightMode, String linkType, String title, boolean canBack, boolean reqNotiAuth, boolean forceDarkAllowed) {
        if (StringUtils.isEmptyFlag(url) || ClickThrottle.isThrottled()) {
            return;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Intent intent;
        if (isNightMode) {
            intent = new Intent(activity, CWebviewNightModeActivity.class);
        } else {
            if (TextUtils.equals("external_link", linkType)) {
                intent = new Intent(activity, OriginWebViewActivity.class);
            } else {
                intent = new Intent(activity, CWebviewActivity.class);
            }
        }
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // The extra has the inverse meaning of canBack: canBack false is sent as isdelback true.
        intent.putExtra("isdelback", !canBack);
        intent.putExtra("req_noti_auth", reqNotiAuth);
        intent.putExtra("forceDarkAllowed", forceDarkAllowed);
        activity.startActivity(intent);

    }

    private void openToolsCenter() {
        Intent intent = new Intent(getActivity(), ToolsCenterActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * keyboardChange is added only when non-empty, so the target activity sees no extra at all
     * rather than an empty string.
     */
    private void openFullScreenWeb(String url, String params, boolean forceDarkAllowed, boolean hideLoading, boolean showDarkBg, String keyboardChange) {
        Intent intent = new Intent(getActivity(), FullScreenWebViewContainerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("params", params);
        intent.putExtra("forceDarkAllowed", forceDarkAllowed);
        intent.putExtra("hideLoading", hideLoading);
        intent.putExtra("showDarkBg", showDarkBg);
        if (!TextUtils.isEmpty(keyboardChange)) {
            intent.putExtra("keyboardChange", keyboardChange);
        }
        getActivity().startActivity(intent);
    }

    /**
     * Posted on EventBus rather than handled here; the TreeItem name is the key that subscribers
     * match on.
     */
    public static void postCollectTabEvent(String params) {
        EventBus.getDefault().post(new TreeItem("home_page_collect_tab_entry", params));
    }

    public static void postDetailBotEvent(String params) {
        EventBus.getDefault().post(new TreeItem("homepage_to_detail_bot", params));
    }

    /**
     * Spaces are replaced by StringUtils before the hand-off; the AIU and news variants below pass
     * their text unchanged.
     */
    private void sendCommunityPrompt(String text) {
        String textData = StringUtils.replaceSpacesWithMarkers(text);
        Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
        intent.putExtra("bot_key", "send_community_prompt");
        intent.putExtra("bot_data", textData);
        getActivity().startActivity(intent);
    }

    private void sendAiuPrompt(String text) {
        Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
        intent.putExtra("bot_key", "aiu_community_prompt");
        intent.putExtra("bot_data", text);
        getActivity().startActivity(intent);

    }

    private void sendNewsPrompt(String text) {
        Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
        intent.putExtra("bot_key", "news_community_prompt");
        intent.putExtra("bot_data", text);
        getActivity().startActivity(intent);

    }

    /**
     * Receives two entries in a fixed order, the abstract first and the article second, as built
     * in the "openNewsPagerDetail" branch.
     */
    private void openDataHelperDetail(ArrayList arrayList) {
        Intent intent = new Intent(getActivity(), DataHelperDetailActivity.class);
        intent.putStringArrayListExtra("urls",arrayList);
        startActivity(intent);

    }

    /**
     * The evaluateJavascript result is accepted and ignored.
     */
    public static void onJsEvaluated(String result) {
    }

    /**
     * Registered in loadHomeUrl; when AMWebview rebuilds its WebView, setupWebView runs again so
     * the bridge object and listeners are attached to the new instance.
     */
    private void onWebViewRecreated() {
        setupWebView();
    }

    /**
     * Target of the 3000 ms delayed task posted in onCreateView; it only forwards to loadHomeUrl,
     * whose pageLoaded check makes it a no-op after a "change_tab" load.
     */
    private void onLoadTimeout() {
        loadHomeUrl();
    }

    /**
     * Static helpers let the anonymous listeners and runnables below update this instance through
     * an explicit reference.
     */
    public static void setBridgeReady(HomeCommunityFragment fragment, boolean flag) {
        fragment.bridgeReady = flag;
    }

    public static void refreshVisibility(HomeCommunityFragment fragment) {
        fragment.sendVisibleState();
    }

    /**
     * Skips the load when the host activity is missing or finishing, or when the page has already
     * been requested. pageLoaded is set only after loadUrl, so an early return leaves the next
     * caller free to try again.
     */
    public final void loadHomeUrl() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (pageLoaded) {
            return;
        }
        String url = ApiUrls.getGlmsPlaygroundUrl();
        amWebview.loadUrl(url);
        amWebview.setOnWebViewReCreateListener(this::onWebViewRecreated);
        pageLoaded = true;
    }

    /**
     * Same event as the voice button in onClick, but carrying index 3.
     */
    public final void gotoChatPager() {
        EventBus.getDefault().post(new TreeItem("goto_chat_pager", String.valueOf(3)));
    }

    /**
     * Invoked by page script through the "ChatglmOpenJSBridge" object added in setupWebView.
     * WebView calls such methods on a background thread, which is why most branches post to the
     * main looper or use runOnUiThread before touching UI. Every call is tracked and logged before
     * the name is checked.
     */
    @JavascriptInterface
    public void callNative(String jsBridgeName, String jsBridgeParam) {
        Logger2.debug("HomeCommunityFragment ", "jsBridgeParma... " + jsBridgeName + "..." + jsBridgeParam);
        Analytics.getInstance().trackEvent("pf", "jsb", jsBridgeName, "homepage");
        Logger2.info("HomeCommunityFragment jsCallNative: " + jsBridgeName);
        if (!TextUtils.isEmpty(jsBridgeParam)) {
            Logger2.info("HomeCommunityFragment jsCallNative param: " + jsBridgeParam);
        }
        // Logging and tracking happen first, so even an empty bridge name leaves a trace before
        // being rejected.
        if (TextUtils.isEmpty(jsBridgeName)) {
            return;
        }
        if (TextUtils.equals(jsBridgeName, "home_collection_card_action")) {
            if (TextUtils.isEmpty(jsBridgeParam)) {
                Logger2.warn("HomeCommunityFragment  failed to handle home_collection_card_action, because params is empty.");
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> postCollectTabEvent(jsBridgeParam));
        } else if (TextUtils.equals(jsBridgeName, "homepage_text_to_text")) {
            if (TextUtils.isEmpty(jsBridgeParam)) {
                Logger2.warn("HomeCommunityFragment  failed to handle homepage_text_to_text, because params is empty.");
                return;
            }
            // Starts the chat activity straight from the bridge call, passing the raw parameter
            // string as bot_data.
            Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
            intent.putExtra("bot_key", "homepage_to_text_to_text_bot");
            intent.putExtra("bot_data", jsBridgeParam);
            getActivity().startActivity(intent);
        } else if (TextUtils.equals(jsBridgeName, "homepage_to_detail_bot")) {
            if (TextUtils.isEmpty(jsBridgeParam)) {
                Logger2.warn("HomeCommunityFragment  failed to handle homepage_to_detail_bot, because params is empty.");
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> postDetailBotEvent(jsBridgeParam));
        } else if (TextUtils.equals(jsBridgeName, "chatglm_log")) {
            // Expects JSON with level, tag and msg; optString turns a missing key into an empty
            // string, and a non-JSON payload is caught and logged.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(jsBridgeParam);
                        Logger2.print(jsonObject.optString("level"), jsonObject.optString("tag"), jsonObject.optString("msg"));
                    } catch (Exception e) {
                        Logger2.error("HomeCommunityFragment ", "failed to print chatglm_log.", e);
                    }

                }
            });
        } else if (TextUtils.equals(jsBridgeName, "web_base_open_with_browser")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(jsBridgeParam);
                        // A missing "jump_url" becomes an empty string; a failed launch, such as
                        // no app handling the URI, ends in the catch and is only logged.
                        String jumpUrl = jsonObject.optString("jump_url");
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(jumpUrl));
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger2.warn("HomeCommunityFragment  failed to open to outer browser.");
                    }
                }
            });
        } else {
            // From here on, names are compared with equals; jsBridgeName is known to be non-empty
            // at this point.
            if (jsBridgeName.equals("prompt_text")) {
                if (TextUtils.isEmpty(jsBridgeParam)) return;
                try {
                    JSONObject jsonObject = new JSONObject(jsBridgeParam);
                    // getString throws when "text" is absent, and the empty catch then drops the
                    // request silently.
                    String text = jsonObject.getString("text");
                    if (!TextUtils.isEmpty(text)) {
                        new Handler(Looper.getMainLooper()).post(() -> sendCommunityPrompt(text));

                    }
                } catch (JSONException e) {
                }

            } else if (jsBridgeName.equals("prompt_edit")) {
                if (TextUtils.isEmpty(jsBridgeParam)) return;
                try {
                    JSONObject jsonObject = new JSONObject(jsBridgeParam);
                    String text = jsonObject.getString("text");
                    if (!TextUtils.isEmpty(text)) {
                        // Launches 300 ms after the bridge call instead of at once, and applies
                        // the same space replacement as sendCommunityPrompt before handing off.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String textData = StringUtils.replaceSpacesWithMarkers(text);
                                Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
                                intent.putExtra("bot_key", "edit_community_prompt");
                                intent.putExtra("bot_data", textData);
                                getActivity().startActivity(intent);
                            }
                        }, 300);
                    }
                } catch (JSONException e) {
                }

            } else if (jsBridgeName.equals("img_conversation")) {
                if (TextUtils.isEmpty(jsBridgeParam)) return;
                try {
                    JSONObject jsonObject = new JSONObject(jsBridgeParam);
                    // A non-empty share_convo_id selects the preset path, which forwards the whole
                    // raw JSON. Otherwise the prompt comes from "real_prompt", falling back to
                    // "text". For {"text":"a b"} the fallback is used, because optString returns
                    // "" for the missing key.
                    String share_convo_id = jsonObject.has("share_convo_id") ? jsonObject.getString("share_convo_id") : "";
                    if (!TextUtils.isEmpty(share_convo_id)) {
                        Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
                        intent.putExtra("bot_key", "preset_community_prompt");
                        intent.putExtra("bot_data", jsBridgeParam);
                        getActivity().startActivity(intent);

                    } else {
                        String prompt = jsonObject.optString("real_prompt");
                        if (TextUtils.isEmpty(prompt)) {
                            // getString throws if neither key gives text, and the exception is
                            // printed and nothing opens.
                            prompt = jsonObject.getString("text");
                        }
                        if (!TextUtils.isEmpty(prompt)) {
                            String textData = StringUtils.replaceSpacesWithMarkers(prompt);
                            Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
                            intent.putExtra("bot_key", "edit_community_prompt");
                            intent.putExtra("bot_data", textData);
                            getActivity().startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else if (jsBridgeName.equals("aiu_conversation")) {
                if (TextUtils.isEmpty(jsBridgeParam)) return;
                try {
                    // The parsed object is unused; parsing only checks that the payload is valid
                    // JSON, and the raw string is what gets forwarded.
                    JSONObject jsonObject = new JSONObject(jsBridgeParam);
                    new Handler(Looper.getMainLooper()).post(() -> sendAiuPrompt(jsBridgeParam));
                } catch (JSONException e) {

                }

            } else if (jsBridgeName.equals("news_conversation")) {
                if (TextUtils.isEmpty(jsBridgeParam)) return;
                try {
                    JSONObject jsonObject = new JSONObject(jsBridgeParam);
                    new Handler(Looper.getMainLooper()).post(() -> sendNewsPrompt(jsBridgeParam));
                } catch (JSONException e) {

                }

            } else if (jsBridgeName.equals("openNewsPagerDetail")) {
                if (TextUtils.isEmpty(jsBridgeParam)) return;
                try {
                    JSONObject jsonObject = new JSONObject(jsBridgeParam);
                    ArrayList urlList = new ArrayList();
                    // Both keys are required; if either is missing, getString throws, the warning
                    // is logged and no detail page opens.
                    urlList.add(jsonObject.getString("abstract"));
                    urlList.add(jsonObject.getString("article"));
                    getActivity().runOnUiThread(() -> openDataHelperDetail(urlList));
                } catch (JSONException e) {
                    Logger2.warn("HomeCommunityFragment  failed to open news detail.");
                }

            } else if (jsBridgeName.equals("user_not_login")) {
                // With no connection the login state is left untouched and only a toast is shown,
                // so a network failure does not log the user out.
                if (NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
                    AppConfig.getInstance().setLoggedIn(false);
                    LoginActivity.gotoLoginActivity(getActivity());
                } else {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络异常，请检查网络");
                }
            } else if (jsBridgeName.equals("get_token")) {
                // The two tokens are read on the bridge thread, but the send waits for the UI
                // thread, where the WebView's current URL is read and must pass
                // UrlUtils.isOwnWebUrl. Otherwise no setToken event is sent.
                JSONObject params = new JSONObject();
                try {
                    params.put("chatglm_refresh_token", AppConfig.getInstance().getRefreshToken(getActivity()));
                    params.put("chatglm_token", AppConfig.getInstance().getToken(getActivity()));
                    getActivity().runOnUiThread(() -> {
                        if (UrlUtils.isOwnWebUrl(amWebview.getWebView().getUrl())) sendSetTokenEvent(params);
                    });
                } catch (JSONException e) {

                }
            } else if (jsBridgeName.equals("open_new_web")) {
                if (TextUtils.isEmpty(jsBridgeParam)) return;
                try {
                    JSONObject jsonObject = new JSONObject(jsBridgeParam);
                    String url = jsonObject.getString("url");
                    // Only "url" is mandatory; absent optional keys default to an empty back color
                    // and false for both back flags.
                    String backColor = jsonObject.has("backColor") ? jsonObject.getString("backColor") : "";
                    boolean canBack = jsonObject.has("canback") ? jsonObject.getBoolean("canback") : false;
                    boolean isHideBack = jsonObject.has("isHideBack") ? jsonObject.getBoolean("isHideBack") : false;
                    getActivity().runOnUiThread(() -> openWebPage(url, backColor, canBack, isHideBack));
                } catch (JSONException e) {

                }
            } else if (jsBridgeName.equals("openWebviewWithTitle")) {
                if (TextUtils.isEmpty(jsBridgeParam)) return;
                try {
                    JSONObject jsonObject = new JSONObject(jsBridgeParam);
                    String url = jsonObject.getString("url");
                    // Defaults when keys are absent: title null, canback false, link_type empty,
                    // night_mode false, req_noti_auth false, forceDarkAllowed true.
                    String title = jsonObject.has("title") ? jsonObject.getString("title") : null;
                    boolean canBack = jsonObject.has("canback") ? jsonObject.getBoolean("canback") : false;
                    String linkType = jsonObject.optString("link_type", "");
                    boolean nightMode = jsonObject.optBoolean("night_mode", false);
                    boolean reqNotiAuth = jsonObject.optBoolean("req_noti_auth", false);
                    boolean forceDarkAllowed = jsonObject.optBoolean("forceDarkAllowed", true);
                    // The Activity is captured once, so the check and the later launch use the
                    // same instance.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(() -> openWebViewActivity(url, activity, nightMode, linkType, title, canBack, reqNotiAuth, forceDarkAllowed));
                } catch (JSONException e) {
                    // Ignored.
                }
            } else if (jsBridgeName.equals("homepage_to_bot_settings_center")) {
                new Handler(Looper.getMainLooper()).post(() -> openToolsCenter());

            } else if (jsBridgeName.equals("homepage_left_slide_show")) {
                EventBus.getDefault().post(new TreeItem("goto_chat_viewpager", ""));

            } else if (jsBridgeName.equals("web_base_vibrate")) {
                AppUtils.vibrate(AppContext.getInstance().getContext());
            } else if (TextUtils.equals("jsBridgeReady", jsBridgeName)) {
                // Marks the bridge ready and then pushes the current visibility, which
                // sendVisibleState sends only while the fragment is resumed.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBridgeReady(HomeCommunityFragment.this, true);
                        refreshVisibility(HomeCommunityFragment.this);
                    }
                });
            } else if (TextUtils.equals(jsBridgeName, "web_base_open_full_screen_web")) {
                if (TextUtils.isEmpty(jsBridgeParam)) return;
                try {
                    JSONObject jsonObject = new JSONObject(jsBridgeParam);
                    // optString yields "" for a missing url, which is rejected with a warning; the
                    // other fields fall back to their defaults.
                    String url = jsonObject.optString("url");
                    if (TextUtils.isEmpty(url)) {
                        Logger2.warn("HomeCommunityFragment  failed to open h5 page.");
                        return;
                    }
                    String params = jsonObject.optString("params");
                    boolean forceDarkAllowed = jsonObject.optBoolean("forceDarkAllowed", true);
                    String keyboardChange = jsonObject.optString("keyboardChange");
                    boolean hideLoading = jsonObject.optBoolean("hideLoading", false);
                    boolean showDarkBg = jsonObject.optBoolean("showDarkBg", false);
                    getActivity().runOnUiThread(() -> openFullScreenWeb(url, params, forceDarkAllowed, hideLoading, showDarkBg, keyboardChange));
                } catch (JSONException e) {
                    Logger2.warn("HomeCommunityFragment  failed to open h5 pag.");
                }
            }


        }
    }

    /**
     * The annotation makes EasyPermissions run this method again once request 1002 is fully
     * granted, so a successful prompt goes straight on to gotoChatPager.
     */
    @AfterPermissionGranted(1002)
    public void initVoiceRecord() {
        Analytics.getInstance().trackClick("home", "voice_btn");
        // Checked before permissions, so with no network the user sees a toast and no permission
        // prompt.
        if (!NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络不给力，请稍后重试");
            return;
        }
        String[] perms = {Manifest.permission.RECORD_AUDIO};

        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            gotoChatPager();
        } else {
            // The explanation dialog is shown only when no microphone denial has been recorded
            // yet; later requests go straight to the system prompt. dismissPermissionDialog closes
            // it once the result arrives.
            if (!EasyPermissions.somePermissionDenied(this, perms)) {
                permissionDialog = PermissionsDescriptionDialogFragment.showInParent(this, "麦克风权限使用说明", "请授权麦克风权限，以便使用语音功能", "tag_audio_permission_info");
            }
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1002, perms).setRationale("请授权麦克风权限，以便使用语音功能").setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog).build());
            Analytics.getInstance().trackPageEnter("yuyin", "voice_guide");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Saved for later use; no method shown reads this field.
        this.context = context;
    }

    /**
     * The four chat-pager buttons post the same event name with different index values, 1, 0, 2
     * and 4; gotoChatPager uses 3.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_history_open_cm) {
            Analytics.getInstance().trackClick("cebianlan", "en_sdbar");
            EventBus.getDefault().post(new TreeItem("open_history_page"));
        } else if (v.getId() == R.id.ll_backchat_btn) {
            EventBus.getDefault().post(new TreeItem("back_to_chat_pager"));
            Analytics.getInstance().trackClick("home", "backto_chat");
        } else if (v.getId() == R.id.iv_voice) {
            EventBus.getDefault().post(new TreeItem("goto_chat_pager", String.valueOf(1)));
            Analytics.getInstance().trackClick("home", "voice");
        } else if (v.getId() == R.id.iv_text) {
            EventBus.getDefault().post(new TreeItem("goto_chat_pager", String.valueOf(0)));
            Analytics.getInstance().trackClick("home", "text");
        } else if (v.getId() == R.id.iv_select_photo) {
            EventBus.getDefault().post(new TreeItem("goto_chat_pager", String.valueOf(2)));
            Analytics.getInstance().trackClick("home", "photo");
        } else if (v.getId() == R.id.iv_voice_call) {
            EventBus.getDefault().post(new TreeItem("goto_chat_pager", String.valueOf(4)));
            Analytics.getInstance().trackClick("home", "voice_call_click");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because activity-result launchers must be registered before the
        // fragment is started; the result callback ignores whatever comes back.
        pageNavigator = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        rootView = inflater.inflate(R.layout.fragment_home_community, container, false);
        amWebview = rootView.findViewById(R.id.wv_main_amwebview_cm);
        amWebview.setFragmenManager(getParentFragmentManager());
        amWebview.setWebTypeName("homecommunity");
        // Wires the bridge before any load. The page itself is loaded later, by the 3000 ms task
        // below or by an earlier "change_tab" event.
        setupWebView();
        delayedLoadTask = this::onLoadTimeout;
        handler.postDelayed(delayedLoadTask, 3000);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears readiness before tearing the WebView down, so a late visibility update is not
        // sent to a destroyed page.
        bridgeReady = false;
        if (amWebview != null) {
            amWebview.destroyWebView();
        }
    }

    /**
     * Delivered on the main thread, and only while registered, that is between onResume and
     * onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(TreeItem event) {
        String name = event.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (name.equals("goto_tools_center")) {
            Intent intent = new Intent(getActivity(), ToolsCenterActivity.class);
            pageNavigator.launch(intent);
        } else if (name.equals("change_tab")) {
            // Returns early when the page is already loaded, which also leaves any delayed task in
            // place; that task then finds pageLoaded true and does nothing.
            if (pageLoaded) return;
            loadHomeUrl();
            if (delayedLoadTask != null) {
                handler.removeCallbacks(delayedLoadTask);
            }
        }
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, pairing with register in onResume. "hidden" is sent
        // without checking bridgeReady, unlike the "visible" path.
        EventBus.getDefault().unregister(this);
        super.onPause();
        sendJsEvent("visibilityState", "hidden");
        Logger2.debug("HomeCommunityFragment ", "onPause: ");
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == 1002) {
            // Acts only on a permanent denial, offering a dialog whose positive button opens the
            // app settings; an ordinary denial does nothing further.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new CustomDialog(getActivity()).build().reset().setTitle("麦克风权限未开启").setMessage("请授权麦克风权限，以便使用语音功能").setNegativeButton("取消", R.color.phone_code_resend, null).setPositiveButton("去打开", R.color.phone_code_resend, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ActionSheet(getActivity()).openAppSettings();
                    }
                }).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes the explanation dialog before EasyPermissions dispatches the result, which may
        // rerun initVoiceRecord or call onPermissionsDenied.
        dismissPermissionDialog();
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here matches the unregister in onPause, so a pause and resume do not leave
        // a double registration.
        EventBus.getDefault().register(this);
        sendVisibleState();
        // When AMWebview reports a failed load, resuming reloads the current page instead of
        // loading the home URL again.
        if (amWebview.errorState) {
            amWebview.getWebView().reload();
        }
        Logger2.debug("HomeCommunityFragment ", "onResume: ");
    }

    /**
     * Routes through MainThreadRunner because WebView.evaluateJavascript has to run on the UI
     * thread, while callers include bridge branches running off it.
     */
    public void sendJsEvent(String js, String param) {
        new MainThreadRunner(() -> evaluateJsTask(js, param)).post();
    }

    /**
     * Both conditions must hold: the page must have announced readiness and the fragment must be
     * resumed. onResume and the "jsBridgeReady" handler each call this, so whichever comes second
     * delivers the message.
     */
    public final void sendVisibleState() {
        if (!bridgeReady) return;
        if (!isResumed()) return;
        sendJsEvent("visibilityState", "visible");
    }

    public final void setupWebView() {
        // A fresh WebView or page has not announced itself yet, so readiness is cleared until it
        // calls "jsBridgeReady" again.
        setBridgeReady(this, false);
        WebView webView = amWebview.getWebView();
        // Exposes this fragment to page script under "ChatglmOpenJSBridge"; only methods annotated
        // with JavascriptInterface, here callNative, are callable from it.
        webView.addJavascriptInterface(this, "ChatglmOpenJSBridge");
        amWebview.setOnWebviewListener(new AMWebview.OnWebviewListener() {
            @Override
            public void onPageFinished(WebView webView, String url) {

            }
        });
        amWebview.setOnReloadListener(new AMWebview.OnReloadListener() {
            @Override
            public void onReload() {
                // A reload loads a new page that must announce readiness again, so visibility
                // updates pause until it does.
                setBridgeReady(HomeCommunityFragment.this, false);
            }

            @Override
            public void onLoadError() {
            }

            @Override
            public void onSuccess() {
            }
        });


    }

    public final void dismissPermissionDialog() {
        // Reading the field once into a local lets the null check and dismiss work on the same
        // reference before the field is cleared.
        DialogFragment fragment = permissionDialog;
        if (fragment != null) {
            fragment.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * An empty event name is ignored. The parameter is URL-encoded with spaces as %20 instead of
     * the plus sign that URLEncoder emits, and wrapped in a single-quoted call. Encoding also
     * escapes quotes, so the value cannot end the JavaScript string literal early. Example:
     * ("visibilityState", "hidden") becomes
     * javascript:ChatglmOpenNativeBridge.calljs('visibilityState', 'hidden').
     */
    public final void evaluateJs(String js, String param) {
        if (TextUtils.isEmpty(js)) {
            return;
        }
        Analytics.getInstance().trackEvent("pf", "jsb", js, "");
        try {
            // If encoding throws, for example on a null param, the warning is logged and the
            // unencoded value is used as is.
            param = URLEncoder.encode(param, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception e) {
            Logger2.warn("HomeCommunityFragment  failed to evaluateJavascript, because occur e:" + e);
        }
        String jsCode = "javascript:ChatglmOpenNativeBridge.calljs('" + js + "', '" + param + "')";
        // The token payload is kept out of the log.
        String loggedCode = TextUtils.equals(js, setTokenEventName) ? js : jsCode;
        Logger2.info("HomeCommunityFragment " + js + "callJs: " + loggedCode);
        // The call is tracked and logged before these checks, so a missing WebView still leaves a
        // log entry.
        if (amWebview == null) {
            Logger2.warn("HomeCommunityFragment  failed to evaluateJavascript, because occur e: webview is null");
            return;
        }
        WebView webView = amWebview.getWebView();
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript(jsCode, result -> onJsEvaluated(result));
    }

    public final void startLandingPage(String url, String backColor, boolean canBack, boolean isHideBack) {
        // A non-empty invite code is appended as a "code" query parameter. For example "page?a=1"
        // becomes "page?a=1&code=" followed by the code; any existing query parameters are kept.
        if (!TextUtils.isEmpty(AppConfig.inviteCode)) {
            Uri.Builder uri = Uri.parse(url).buildUpon();
            uri.appendQueryParameter("code", AppConfig.inviteCode);
            url = uri.build().toString();
        }
        Intent intent = new Intent(getActivity(), LandingPageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("backColor", backColor);
        intent.putExtra("canBack", canBack);
        intent.putExtra("hideBack", isHideBack);
        getActivity().startActivity(intent);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }
}
