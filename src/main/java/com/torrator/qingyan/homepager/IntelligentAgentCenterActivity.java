/*
 * Hosts a web page inside an AMWebview with a native search bar above it, and keeps the two in
 * step through a two-way JavaScript bridge. Native-to-page messages go through callJS, which posts
 * to the main thread and evaluates a URL-encoded ChatglmOpenNativeBridge.calljs call.
 * Page-to-native messages arrive on callNative, exposed as ChatglmOpenJSBridge, and
 * internalCallNative routes them on the UI thread to navigation, clipboard, login, logging, token
 * and voice-call handlers. The agentType string is the shared mode (normal or search): the focus,
 * cancel and touch handlers change it, and updateViewState then resets the buttons and pushes the
 * mode to the page both as a hash update and as an agentCenterState event. Voice calls start
 * through an activity-result launcher registered in onCreate, and a successful result can open a
 * feedback dialog.
 */
package com.torrator.qingyan.homepager;

import app.home.NetworkUtils;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.LandingPageActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.call.MainActivity;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.VoiceCallFeedbackDialogFragment;
import com.torrator.qingyan.login.LoginActivity;

import app.util.WindowUtils;
import app.util.CopyLinkDialog;
import app.util.AgentTypeResolver;
import app.util.ToastUtils;
import app.util.MainThreadRunner;
import app.util.Analytics;
import app.util.AppUtils;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.ClickThrottle;
import app.util.HttpUtils;
import app.util.DarkModeUtils;
import app.util.ModelIdMatcher;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import app.home.StringUtils;
import app.home.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;
public class IntelligentAgentCenterActivity extends BaseActivity {
    public ImageView backButton;
    public EditText searchEditText;
    public TextView cancelButton;
    public AMWebview webView;
    public ImageView deleteButton;

    /**
     * Current mode string. parseArguments falls back to "intelligent_agent_normal_type", the focus
     * listener switches between the normal and search values, and AgentTypeResolver classifies it
     * for every UI and page update.
     */
    public String agentType;

    /**
     * True only after the page sends the "jsBridgeReady" event; configWebView and page reloads
     * reset it, and while it is true updateAgentCenterState adds jsbReady=true to the hash
     * parameters.
     */
    public boolean jsBridgeReady = false;
    /**
     * Once set by the search key or a touch on the page, onSearchFocusChange ignores focus
     * changes, so clearing focus keeps the search mode instead of flipping back to normal; only
     * cancel resets it.
     */
    public boolean focusLocked = false;
    /**
     * Set when the screen is opened directly in a search type, so cancel closes the screen rather
     * than returning to the normal mode.
     */
    public boolean finishOnCancel = false;
    /**
     * Event name used to deliver tokens; evaluateJavascript compares against it to keep the call
     * out of the log.
     */
    public final String tokenCallName = "setToken";
    /**
     * Filled from the "open_4o" arguments and read by enterVoiceCall4o; an empty value is sent as
     * "".
     */
    public String sceneId;

    /**
     * Recomputed on every enterVoiceCall4o call from callType.
     */
    public CallMode callMode = CallMode.Audio;
    public String callType;
    public ActivityResultLauncher<Intent> voiceCallLauncher;

    public IntelligentAgentCenterActivity() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WindowUtils.setLightStatusBar(getWindow());
        WindowUtils.setStatusBarColor(this, R.color.background);
        WindowUtils.setLightStatusBarEnabled(getWindow(), !DarkModeUtils.isNightModeActive(this));
        super.onCreate(savedInstanceState);
        // Registered before setContentView; the launcher has to be registered before the activity
        // starts.
        registerVoiceCallLauncher();
        setContentView(R.layout.activity_intelligent_agent_center);
        // Must run before initView, because initView calls updateViewState, which reads agentType.
        parseArguments();
        initView();
        String url = getIntent().getStringExtra("url");
        webView.webView.setBackgroundColor(getColor(R.color.background_gray));
        // The url extra is loaded as given; the mode state was already pushed during initView.
        webView.loadUrl(url);
        configWebView();
        initListener();
        // Pushes the mode again now that the page url has been loaded.
        updateAgentCenterState();
    }

    /**
     * A missing intent or an empty "intelligent_agent_type" extra yields the normal type; any type
     * the resolver reports as a search type also turns on finishOnCancel.
     */
    public final void parseArguments() {
        Intent intent = getIntent();
        if (intent == null) {
            agentType = "intelligent_agent_normal_type";
            return;
        }

        agentType = intent.getStringExtra("intelligent_agent_type");
        if (TextUtils.isEmpty(agentType)) {
            agentType = "intelligent_agent_normal_type";
        }

        AgentTypeResolver resolver = AgentTypeResolver.INSTANCE;
        if (resolver.isSearchAgentType(agentType)) {
            finishOnCancel = true;
        }
    }

    public final void initView() {
        backButton = findViewById(R.id.iv_back);
        searchEditText = findViewById(R.id.et_search);
        cancelButton = findViewById(R.id.tv_cancel);
        webView = findViewById(R.id.webview_content);
        deleteButton = findViewById(R.id.iv_delete);

        updateViewState(true);
    }

    /**
     * isInitState is true only from initView, so focus is requested or cleared only at startup;
     * later calls come from the focus and cancel handlers and leave focus alone. Normal and other
     * modes clear the text, which through the TextWatcher hides the delete button and sends an
     * empty agentSearch; search mode keeps the text.
     */
    public final void updateViewState(boolean isInitState) {
        updateAgentCenterState();
        notifyAgentState();
        AgentTypeResolver resolver = AgentTypeResolver.INSTANCE;
        if (resolver.isNormalAgentType(agentType)) {
            backButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            if (isInitState) {
                searchEditText.clearFocus();
            }
            searchEditText.setText("");
        } else if (resolver.isSearchAgentType(agentType)) {
            backButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            if (isInitState) {
                searchEditText.requestFocus();
            }
        } else {
            backButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            if (isInitState) {
                searchEditText.clearFocus();
            }
            searchEditText.setText("");
        }
    }

    public final void initListener() {
        backButton.setOnClickListener(this::onBackClick);
        deleteButton.setOnClickListener(this::onClearClick);
        cancelButton.setOnClickListener(this::onCancelClick);
        webView.setOnWebViewReCreateListener(this::onWebViewRecreated);
        searchEditText.setOnFocusChangeListener(this::onSearchFocusChange);
        searchEditText.setOnEditorActionListener(this::onSearchEditorAction);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger2.debug("zhangsan2025" + "beforeTextChanged, s: " + s + ", count:" + count + ", after: " + after + ", edit text len:" + searchEditText.getText().length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger2.debug("zhangsan2025" + "onTextChanged, s:" + s + ", count:" + count + ",  edit text len:" + searchEditText.getText().length());
            }

            // Runs for every edit, including the programmatic setText("") calls, so the page
            // receives the new keyword on each change and the delete button is shown only while
            // there is text.
            @Override
            public void afterTextChanged(Editable s) {
                Logger2.debug("zhangsan2025" + "afterTextChanged, s:" + s);
                String searchContent = s.toString();
                deleteButton.setVisibility(TextUtils.isEmpty(searchContent) ? View.GONE : View.VISIBLE);
                performSearch(searchContent);
            }
        });
        // 单独设置webview的触摸事件
        webView.webView.setOnTouchListener(this::onRootTouch);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onClearClick(View v) {
            searchEditText.setText("");
    }

    /**
     * Outside the direct-search case, the lock is cleared before clearFocus so the focus listener
     * runs. Setting the normal mode explicitly afterwards also covers the case where the field had
     * no focus, for example after the search key already cleared it.
     */
    private void onCancelClick(View v) {
        if (finishOnCancel) {
            finish();
            return;
        }

        finishOnCancel = false;
        focusLocked = false;
        searchEditText.clearFocus();
        ViewCompat.getWindowInsetsController(searchEditText).hide(WindowInsetsCompat.Type.ime());

        agentType = "intelligent_agent_normal_type";
        updateViewState(false);
    }

    private void onWebViewRecreated() {
        configWebView();
    }

    /**
     * With focus the keyboard opens and the mode becomes search; without focus the keyboard closes
     * and the mode returns to normal. Both paths refresh the UI and notify the page.
     */
    private void onSearchFocusChange(View v, boolean hasFocus) {
        Logger2.debug("zhangsan2025" + " edit text focus change, hasFocus:" + hasFocus);
        if (focusLocked) {
            return;
        }

        if (hasFocus) {
            ViewCompat.getWindowInsetsController(searchEditText).show(WindowInsetsCompat.Type.ime());
            agentType = "intelligent_agent_search_type";
        } else {
            ViewCompat.getWindowInsetsController(searchEditText).hide(WindowInsetsCompat.Type.ime());
            agentType = "intelligent_agent_normal_type";
        }
        updateViewState(false);
    }

    /**
     * On the IME search action, the lock is set before focus is cleared, so the cleared focus does
     * not switch back to normal mode; the current text is sent again and the action is consumed.
     * Other actions return false so default handling runs.
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        Logger2.debug("zhangsan2025" + " onEditorAction called. actionId:" + actionId);
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Logger2.debug("zhangsan2025" + " onEditorAction called. actionId:");
            focusLocked = true;
            searchEditText.clearFocus();
            ViewCompat.getWindowInsetsController(searchEditText).hide(WindowInsetsCompat.Type.ime());
            performSearch(searchEditText.getText().toString());
            return true;
        }
        return false;
    }

    /**
     * In normal mode touches pass through unchanged. Otherwise focus is locked and cleared so the
     * keyboard hides but search mode stays; returning false still lets the WebView handle the
     * touch.
     */
    private boolean onRootTouch(View v, MotionEvent event) {
        Logger2.debug("zhangsan2025" + " onTouch called.");
        if (AgentTypeResolver.INSTANCE.isNormalAgentType(agentType)) {
            return false;
        }
        focusLocked = true;
        searchEditText.clearFocus();
        ViewCompat.getWindowInsetsController(searchEditText).hide(WindowInsetsCompat.Type.ime());
        return false;
    }

    /**
     * Runs at creation and whenever AMWebview recreates its inner WebView, so the bridge object is
     * attached to the current instance. Readiness is reset until the page sends "jsBridgeReady"
     * again.
     */
    public final void configWebView() {
        jsBridgeReady = false;
        webView.getWebView().addJavascriptInterface(this, "ChatglmOpenJSBridge");
        webView.setOnReloadListener(new AMWebview.OnReloadListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onReload() {
                jsBridgeReady = false;
                Logger2.debug("zhangsan2025" + " onUrlReload called. mJsJsBridgeReady：" + jsBridgeReady);
            }

            @Override
            public void onLoadError() {
            }
        });
    }

    /**
     * Maps the mode to a page state: "2" for a search type, "1" for normal and for any other type.
     * Example: agentType "intelligent_agent_search_type" sends agentCenterState with
     * {"state":"2"}.
     */
    public final void notifyAgentState() {
        JSONObject jsonObject = new JSONObject();
        try {
            AgentTypeResolver resolver = AgentTypeResolver.INSTANCE;
            String state = (resolver.isNormalAgentType(agentType) ? "1" :
                    (resolver.isSearchAgentType(agentType) ? "2" : "1"));
            jsonObject.put("state", state);
            callJS("agentCenterState", jsonObject.toString());
        } catch (JSONException e) {
            Logger2.error("zhangsan2025" + " failed to notifyH5AgentState, because occur e:" + e);
        }
    }

    /**
     * Sends {"keyword":...} as an agentSearch event, also for an empty keyword, which the cleared
     * field produces.
     */
    public final void performSearch(String contentSearchKeyword) {
        Logger2.error("zhangsan2025" + " performSearch called. contentSearchKeyword:" + contentSearchKeyword);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keyword", contentSearchKeyword);
            callJS("agentSearch", jsonObject.toString());
        } catch (JSONException e) {
            Logger2.error("zhangsan2025" + " failed to performSearch, because occur e:" + e);
        }
    }

    private void sendTokenToJs(JSONObject jsonObject) {
        callJS(tokenCallName, jsonObject.toString());
    }

    /**
     * May be called from bridge callbacks on any thread; MainThreadRunner posts the evaluation to
     * the main thread, where WebView calls belong.
     */
    public final void callJS(String event, String args) {
        new MainThreadRunner(() -> callEvaluateJavascript(event, args)).post();
    }

    private void callEvaluateJavascript(String event, String args) {
        evaluateJavascript(event, args);
    }

    public static void onJsResult(String data) {
    }

    /**
     * Shows the feedback dialog only for RESULT_OK with result data and a non-zero
     * "param_voice_call_timestamp"; the room id can be null.
     */
    private void onVoiceCallResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) return;

        Intent data = result.getData();
        if (data == null) return;

        long timestamp = data.getLongExtra("param_voice_call_timestamp", 0);
        String roomId = data.getStringExtra("param_voice_call_room_id");
        if (timestamp == 0) return;

        VoiceCallFeedbackDialogFragment.showInManager(getSupportFragmentManager(), timestamp, roomId, "tag_voice_call_feedback_info");
    }

    /**
     * Empty event names are dropped. The arguments are URL-encoded and every "+" becomes "%20", so
     * quotes cannot break the single-quoted JS string and spaces decode correctly in the page.
     * Example: {"keyword":"a b"} becomes %7B%22keyword%22%3A%22a%20b%22%7D. If encoding throws,
     * args is inserted unencoded.
     */
    public final void evaluateJavascript(String event, String args) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        Analytics.getInstance().trackEvent("pf", "jsb", event, "");
        String callbackData = args;
        try {
            callbackData = URLEncoder.encode(args, "UTF-8");
            callbackData = callbackData.replaceAll("\\+", "%20");
        } catch (Exception e) {
            Logger2.error("zhangsan2025" + " failed to evaluateJavascript, because occur e:" + e);
        }
        String calljs = "javascript:ChatglmOpenNativeBridge.calljs('" + event + "', '" + callbackData + "')";
        // 不在日志中输出 token
        String logContent = TextUtils.equals(event, tokenCallName) ? "<hidden>" : calljs;
        Logger2.debug("zhangsan2025" + event + "callJs: " + logContent);
        webView.getWebView().evaluateJavascript(calljs, result -> onJsResult(result));
    }

    /**
     * Called by page script through ChatglmOpenJSBridge on a WebView background thread. The event
     * is tracked before the empty check, and non-empty events are handed to the UI thread for
     * dispatch.
     */
    @JavascriptInterface
    public void callNative(String event, String args) {
        Logger2.info("zhangsan2025","jsBridgeParma... "+event+"..."+args);
        Analytics.getInstance().trackEvent("pf", "jsb", event, "intelligent_agent_center");
        if (TextUtils.isEmpty(event)) {
            Logger2.error("zhangsan2025" + " callNative called, event:" + event);
            return;
        }
        runOnUiThread(() -> dispatchNativeCall(event, args));
    }

    private void dispatchNativeCall(String event, String args) {
        internalCallNative(event, args);
    }

    /**
     * Drops the request when StringUtils.isEmptyFlag rejects the url or ClickThrottle reports a
     * throttled click.
     */
    private void openLandingPageIfAllowed(String url, String backColor, boolean canBack, boolean hideBack) {
        if (StringUtils.isEmptyFlag(url) || ClickThrottle.isThrottled()) return;
        gotoLandActivity(url, backColor, canBack, hideBack);
    }

    /**
     * Dispatches on the exact event name; unknown events are ignored. Malformed JSON is logged or
     * silently dropped, depending on the branch.
     */
    public final void internalCallNative(String event, String args) {
        // Requires a non-empty url; keyboardChange is forwarded only when present, and both
        // boolean flags default to false.
        if (TextUtils.equals(event, "web_base_open_full_screen_web")) {
            try {
                JSONObject object = new JSONObject(args);
                String url = object.optString("url");
                if (TextUtils.isEmpty(url)) {
                    Logger2.error("zhangsan2025" + " failed to open h5 page, create agent failed.");
                    return;
                }
                String keyboardChange = object.optString("keyboardChange");
                boolean hideLoading = object.optBoolean("hideLoading", Boolean.FALSE);
                boolean showDarkBg = object.optBoolean("showDarkBg", Boolean.FALSE);
                Intent jump = new Intent(this, FullScreenWebViewContainerActivity.class);
                jump.putExtra("url", url);
                if (!TextUtils.isEmpty(keyboardChange)) {
                    jump.putExtra("keyboardChange", keyboardChange);
                }
                jump.putExtra("hideLoading", hideLoading);
                jump.putExtra("showDarkBg", showDarkBg);
                startActivity(jump);
            } catch (JSONException e) {
                Logger2.error("zhangsan2025" + " failed to open h5 page, create agent failed.");
            }
        } else if (TextUtils.equals(event, "create_agent_dialog")) {
            CopyLinkDialog.showGuideDialog(this);
        } else if (TextUtils.equals(event, "copy_to_clipboard")) {
            copyToClipboard(event, args);
        } else if (TextUtils.equals(event, "homepage_to_detail_bot")) {
            navigateToIntelligentAgentDetails(event, args);
        } else if (TextUtils.equals(event, "jsBridgeReady")) {
            jsBridgeReady = true;
            updateAgentCenterState();
        } else if (TextUtils.equals(event, "chatglm_log")) {
            try {
                JSONObject object = new JSONObject(args);
                Logger2.log(object.optString("level"), object.optString("tag"), object.optString("msg"));
            } catch (Exception e) {
                Logger2.exception("zhangsan2025", "failed to print chatglm_log.", e);
            }
        } else if (event.equals("open_new_web")) {
            try {
                JSONObject jsonObject = new JSONObject(args);
                String url = jsonObject.getString("url");
                String backColor = jsonObject.has("backColor") ? jsonObject.getString("backColor") : "";
                boolean canBack = jsonObject.has("canback") ? jsonObject.getBoolean("canback") : false;
                boolean hideBack = jsonObject.has("isHideBack") ? jsonObject.getBoolean("isHideBack") : false;
                runOnUiThread(() -> openLandingPageIfAllowed(url, backColor, canBack, hideBack));
            } catch (JSONException e) {
            }
        } else if (TextUtils.equals(event, "web_base_open_with_browser")) {
            try {
                JSONObject object = new JSONObject(args);
                String url = object.optString("jump_url");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                Logger2.error("zhangsan2025" + " failed to open to outer browser.");
            }
        } else if (event.equals("web_base_vibrate")) {
            AppUtils.vibrate(AppContext.getInstance().getContext());
        } else if (TextUtils.equals(event, "open_to_video_bot")) {
            openVideoBot(args);
        } else if (event.equals("user_not_login")) {
            if (NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
                LoginActivity.gotoLoginActivity(this);
            } else {
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络异常，请检查网络");
            }
        } else if (event.equals("home_agent_status_change")) {
            AppConfig.getInstance().homeAgentStatusChanged = true;
        } else if (event.equals("home_agent_status_change")) {
            AppConfig.getInstance().homeAgentStatusChanged = true;
        } else if (TextUtils.equals(event, "open_4o")) {
            try {
                JSONObject object = new JSONObject(args);
                callType = object.optString("type");
                sceneId = object.optString("video_scene_id");

            } catch (Exception e) {
                Logger2.exception("zhangsan2025", " failed to fetch url", e);
            }
            enterVoiceCall4o();
        } else if (event.equals("get_token")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("chatglm_refresh_token", AppConfig.getInstance().getRefreshToken(IntelligentAgentCenterActivity.this));
                jsonObject.put("chatglm_token", AppConfig.getInstance().getToken(IntelligentAgentCenterActivity.this));
                runOnUiThread(() -> {
                    if (UrlUtils.isOwnWebUrl(webView.getWebView().getUrl())) sendTokenToJs(jsonObject);
                });
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Opens an agent screen with a fixed id, passing the page arguments as JSON; invalid JSON is
     * caught and logged.
     */
    public final void openVideoBot(String args) {
        Logger2.error("zhangsan2025" + " openQingyingPage called.");
        try {
            AgentUtils.startAgentActivity(this, "668d03b2e99d661ed3c32516", new JSONObject(args));
        } catch (Exception e) {
            Logger2.error("zhangsan2025" + " failed to open to video bot.");
        }
    }

    /**
     * Only the exact type "video" selects video mode; null or anything else selects audio. A null
     * or empty scene id is sent as "", and the call result comes back through onVoiceCallResult.
     */
    public final void enterVoiceCall4o() {
        if (TextUtils.equals(callType, "video")) {
            callMode = CallMode.Video;
        } else {
            callMode = CallMode.Audio;
        }
        try {
            if (voiceCallLauncher == null) {
                Logger2.warn("zhangsan2025", "failed to enterVoiceCall4o, e:" + "mVoiceCallActivityResultLauncher is null.");
                return;
            }
            String sceneIdNew = "";
            if (!TextUtils.isEmpty(sceneId)) {
                sceneIdNew = sceneId;
            }

            Logger2.debug("-----> enterVoiceCall4o launch mSceneId = " + sceneIdNew);
            MainActivity.launchCall(this, callMode.name(), sceneIdNew, false, voiceCallLauncher);
        } catch (Exception e) {
            Logger2.exception("zhangsan2025", "failed to enterVoiceCall4o, e:", e);
        }
    }
    /**
     * agentCenterState is always set from the resolver, and jsbReady only once the bridge is
     * ready. Example: before readiness in search mode, the map holds only agentCenterState.
     */
    public final void updateAgentCenterState() {
        Map<String, String> paramsMap = new HashMap<>();
        if(jsBridgeReady) {
            paramsMap.put("jsbReady", "true");
        }
        paramsMap.put("agentCenterState", AgentTypeResolver.INSTANCE.resolveAgentType(agentType));
        webView.callJsByHash(paramsMap);
    }
    /**
     * An assistant_id accepted by ModelIdMatcher.isAlphaModel starts a voice call with the current
     * callType and sceneId instead of an agent screen; a missing id is passed as "".
     */
    public final void navigateToIntelligentAgentDetails(String event, String args) {
        try {
            JSONObject object = new JSONObject(args);
            String modelId = object.optString("assistant_id", "");
            if (ModelIdMatcher.isAlphaModel(modelId)) {
                enterVoiceCall4o();
                return;
            }

            AgentUtils.startAgentActivity(this, modelId, object);
        } catch (Exception e) {
            Logger2.error("zhangsan2025" + " failed to deal event: + " + event + ", e:" + e);
        }
    }

    public final void gotoLandActivity(String url, String backColor, boolean canBack, boolean hideBack) {
        Intent intent = new Intent(this, LandingPageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("backColor", backColor);
        intent.putExtra("canBack", canBack);
        intent.putExtra("hideBack", hideBack);
        startActivity(intent);
    }

    /**
     * A missing "value" copies an empty string; a missing "toastText" shows the default
     * copy-success message.
     */
    public final void copyToClipboard(String event, String arguments) {
        try {
            JSONObject input = new JSONObject(arguments);
            String textValue = input.optString("value");
            String toastMessage = input.optString("toastText");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", textValue);
            clipboard.setPrimaryClip(clip);
            ToastUtils.showToastOnMain(this, TextUtils.isEmpty(toastMessage) ? "网址复制成功" : toastMessage);
        } catch (JSONException e) {
            Logger2.error("zhangsan2025" + " failed to deal event: + " + event + ", e:" + e);
        }
    }

    public final void registerVoiceCallLauncher() {
        voiceCallLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onVoiceCallResult);
    }
}
