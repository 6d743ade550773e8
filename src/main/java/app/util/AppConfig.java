package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import com.torrator.qingyan.bean.tts.TimbreItem;
import com.torrator.qingyan.bean.user.SubAccount;
import com.torrator.qingyan.bean.user.UserInfo;

import app.home.ChannelUtils;

/**
 * The app's settings and session state. What must outlive the process (server choice, tokens,
 * profile, switches) is kept in the "app_config" shared preferences; the public fields are
 * process-wide flags and the host URLs derived from the server choice.
 * <p>
 * Server choice: a stored base URL and api host (set from the environment page) win; otherwise the
 * test, preview or production server is used.
 */
public final class AppConfig {
    public static final String PROD_BASE_URL = "https://app.example/";
    public static final String TEST_BASE_URL = "https://test.app.example/";
    public static final String PREVIEW_BASE_URL = "https://test2.app.example/";

    private static final String PREFS = "app_config";
    private static final int ENV_PROD = 0;
    private static final int ENV_TEST = 1;
    private static final int ENV_PREVIEW = 2;

    private static volatile AppConfig sInstance;

    /** The code a deep link or invite carried; web pages opened later get it as "code". */
    public static String inviteCode;
    public static String deviceId = "";
    public static String ssid = "";
    public static int launchSource;
    public static long streamDelay = 13;
    public static int closeSwipeDistance = 200;
    public static int flingMinDistance = 150;
    public static int scrollThreshold = 50;

    // Hosts, all derived from the server choice by applyHosts().
    public String baseUrl;
    public String apiBaseUrl;
    public String apiHost;
    public String hostHttpsApi;
    public String webBaseUrl;
    public String webHost;
    public String agreementBaseUrl;
    public String authAgreementBaseUrl;
    public String communityBaseUrl;
    public String shareDomain;
    public String shareHost;
    public String shortDomain;
    public String shortLinkHost;

    // Process-wide state.
    public Activity currentActivity;
    public boolean inBackground;
    public boolean pendingNotification;
    public boolean firstLaunch;
    public double latitude = -1.0;
    public double longitude = -1.0;
    public String countryCode = "+86";
    public String countryName = "中国";
    public boolean isCodeCountingDown;
    public String countingDownPhone;
    public boolean codeCountdownActive;
    public boolean codeCountdownRunning;
    public Object codeCountdownData;
    public Object codeCountdownState;
    public boolean codeTimerRunning;
    public Object codeTimerState;
    public String loginMethod;
    public String loginSource;
    public boolean loginReady;
    public boolean pendingLoginRedirect;
    public boolean isWeiboLogin;
    public boolean isKeyboardShowing;
    public boolean needRefreshData;
    public boolean needShowInitGif = true;
    public boolean initGifFinished;
    public boolean agentStatusChanged;
    public boolean homeAgentChanged;
    public boolean homeAgentStatusChanged;
    public boolean agentTaskRead;
    public boolean bannerClicked;
    public boolean topRecommendClicked;
    public boolean hasClickedAgent;
    public boolean deletedUnreadSubscribe;
    public boolean shouldRefreshSubscribeData;
    public boolean donotShowOpenMember;
    public boolean freeTrialAvailable = true;
    public boolean focusDisabled;
    public boolean toolsDialogEnabled = true;
    public boolean hasPlusModelCount = true;
    public boolean plusUnlocked;
    public boolean showVipPrompt;
    public boolean vipFlag;
    public boolean vipOpened;
    public boolean preventRepeatClick;
    public boolean scrollLocked;
    public boolean pinButtonClicked;
    public boolean pinRequested;
    public boolean voiceInputFromCall;
    public boolean voiceInputOpened;
    public boolean voiceInputStarted;
    public boolean voiceInputStopped;
    public int aiClearStatus;
    public String signOrderNo;

    private SharedPreferences prefs;
    private TimbreItem timbre;
    private SubAccount subAccount;
    private UserInfo.EduExtInfo eduExtInfo;

    private AppConfig() {
        applyHosts();
        firstLaunch = getBoolean("first_launch", true);
    }

    public static AppConfig getInstance() {
        if (sInstance == null) {
            synchronized (AppConfig.class) {
                if (sInstance == null) {
                    sInstance = new AppConfig();
                }
            }
        }
        if (sInstance.prefs == null && sInstance.prefs() != null) {
            // The context came after the first call: read the stored choice now.
            sInstance.applyHosts();
            sInstance.firstLaunch = sInstance.getBoolean("first_launch", true);
        }
        return sInstance;
    }

    public static AppConfig get() {
        return getInstance();
    }

    public static AppConfig getConfig() {
        return getInstance();
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            Context context = AppContext.getInstance().getContext();
            if (context != null) {
                prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            }
        }
        return prefs;
    }

    private String getString(String key, String def) {
        SharedPreferences p = prefs();
        return p == null ? def : p.getString(key, def);
    }

    private void putString(String key, String value) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putString(key, value).apply();
        }
    }

    private boolean getBoolean(String key, boolean def) {
        SharedPreferences p = prefs();
        return p == null ? def : p.getBoolean(key, def);
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putBoolean(key, value).apply();
        }
    }

    private int getInt(String key, int def) {
        SharedPreferences p = prefs();
        return p == null ? def : p.getInt(key, def);
    }

    private void putInt(String key, int value) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putInt(key, value).apply();
        }
    }

    private long getLong(String key, long def) {
        SharedPreferences p = prefs();
        return p == null ? def : p.getLong(key, def);
    }

    private void putLong(String key, long value) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putLong(key, value).apply();
        }
    }

    private float getFloat(String key, float def) {
        SharedPreferences p = prefs();
        return p == null ? def : p.getFloat(key, def);
    }

    private void putFloat(String key, float value) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putFloat(key, value).apply();
        }
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    private static String noSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    // ---------------------------------------------------------------- server choice

    private void applyHosts() {
        int env = getInt("env", ENV_PROD);
        String def = env == ENV_TEST ? TEST_BASE_URL : env == ENV_PREVIEW ? PREVIEW_BASE_URL : PROD_BASE_URL;
        String custom = getCustomBaseUrl();
        String base = withSlash(TextUtils.isEmpty(custom) ? def : custom);
        String customApi = getCustomApiHost();
        String api = withSlash(TextUtils.isEmpty(customApi) ? base : customApi);
        baseUrl = base;
        webBaseUrl = base;
        communityBaseUrl = base;
        shareDomain = base;
        shortDomain = base;
        shortLinkHost = base;
        webHost = noSlash(base);
        shareHost = webHost;
        agreementBaseUrl = webHost;
        authAgreementBaseUrl = webHost;
        apiHost = api;
        apiBaseUrl = api;
        hostHttpsApi = api;
    }

    public boolean isTestEnv() {
        return getInt("env", ENV_PROD) == ENV_TEST;
    }

    public boolean isPreviewEnv() {
        return getInt("env", ENV_PROD) == ENV_PREVIEW;
    }

    public void setTestEnv(boolean test) {
        putInt("env", test ? ENV_TEST : ENV_PROD);
        applyHosts();
    }

    public void setPreviewEnv(boolean preview) {
        putInt("env", preview ? ENV_PREVIEW : ENV_PROD);
        applyHosts();
    }

    /** The base URL in use: the stored one when set, else the chosen environment's. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** The stored base URL, null when none is set. */
    public String getCustomBaseUrl() {
        return getString("custom_base_url", null);
    }

    /** Stores a base URL (empty or null clears it) and points every host at it. */
    public void setBaseUrl(String url) {
        putString("custom_base_url", TextUtils.isEmpty(url) ? null : url.trim());
        applyHosts();
    }

    public String getApiHost() {
        return apiHost;
    }

    /** The stored api host, null when none is set (the base URL is used then). */
    public String getCustomApiHost() {
        return getString("custom_api_host", null);
    }

    public void setApiHost(String host) {
        putString("custom_api_host", TextUtils.isEmpty(host) ? null : host.trim());
        applyHosts();
    }

    public boolean isCustomHostEnabled() {
        return !TextUtils.isEmpty(getCustomBaseUrl());
    }

    public String getDomain() {
        return webHost;
    }

    // ---------------------------------------------------------------- tokens and login

    public String getAccessToken(Context context) {
        return getString("access_token", "");
    }

    public String getToken(Context context) {
        return getAccessToken(context);
    }

    public String getToken() {
        return getAccessToken(null);
    }

    public String getUserToken() {
        return getAccessToken(null);
    }

    public String getSessionToken(Context context) {
        return getAccessToken(context);
    }

    public void saveToken(Context context, String token) {
        putString("access_token", token);
    }

    public void saveAccessToken(Context context, String token) {
        saveToken(context, token);
    }

    public void setAccessToken(Context context, String token) {
        saveToken(context, token);
    }

    public String getRefreshToken(Context context) {
        return getString("refresh_token", "");
    }

    public void saveRefreshToken(Context context, String token) {
        putString("refresh_token", token);
    }

    public void setRefreshToken(Context context, String token) {
        saveRefreshToken(context, token);
    }

    public boolean isLoggedIn() {
        return getBoolean("logged_in", false);
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isGuest() {
        return !isLoggedIn();
    }

    public void setLoggedIn(boolean loggedIn) {
        putBoolean("logged_in", loggedIn);
    }

    public void setLoginValid(boolean valid) {
        setLoggedIn(valid);
    }

    public boolean isLoginJumping() {
        return getBoolean("login_jumping", false);
    }

    public void setLoginJumping(boolean jumping) {
        putBoolean("login_jumping", jumping);
    }

    public void saveLoginSource(String source) {
        putString("login_source", source);
    }

    public String getSessionId() {
        return getString("session_id", "");
    }

    public void setSessionId(String id) {
        putString("session_id", id);
    }

    public void setDeviceToken(String token) {
        putString("device_token", token);
    }

    public String getDeviceId(Context context, String def) {
        return TextUtils.isEmpty(deviceId) ? def : deviceId;
    }

    public String getUuid(Context context) {
        return getString("uuid", "");
    }

    public void saveUuid(Context context, String uuid) {
        putString("uuid", uuid);
    }

    public String getChannelName(Context context) {
        return ChannelUtils.getChannel(context);
    }

    /** The channel the app was first started from, kept across updates. */
    public String getFirstChannel(Context context) {
        String first = getString("first_channel", "");
        if (TextUtils.isEmpty(first) && context != null) {
            first = ChannelUtils.getChannel(context);
            putString("first_channel", first);
        }
        return first;
    }

    public String getFfr(Context context) {
        return getFirstChannel(context);
    }

    public String getFfrValue(Context context) {
        return getFirstChannel(context);
    }

    public int getStartCount(Context context) {
        return getInt("start_count", 0);
    }

    // ---------------------------------------------------------------- profile

    public String getUserId() {
        return getString("user_id", "");
    }

    public String getUserId(Context context, String def) {
        return getString("analytics_user_id", def);
    }

    public void setUserId(String id) {
        putString("user_id", id);
    }

    public void saveUserId(Context context, String id) {
        putString("analytics_user_id", id);
    }

    public String getPhone() {
        return getString("phone", "");
    }

    public String getPhoneNumber() {
        return getPhone();
    }

    public void setPhone(String phone) {
        putString("phone", phone);
    }

    public void setPhoneNumber(String phone) {
        setPhone(phone);
    }

    public void setPhoneBound(boolean bound) {
        putBoolean("phone_bound", bound);
    }

    public String getNickname() {
        return getString("nickname", "");
    }

    public String getNickName() {
        return getNickname();
    }

    public String getUserName() {
        return getNickname();
    }

    public void setNickname(String name) {
        putString("nickname", name);
    }

    public void setNickName(String name) {
        setNickname(name);
    }

    public String getAvatarUrl() {
        return getString("avatar", "");
    }

    public String getUserAvatarUrl() {
        return getAvatarUrl();
    }

    public void setAvatar(String url) {
        putString("avatar", url);
    }

    public void setAvatarUrl(String url) {
        setAvatar(url);
    }

    public void setProfileCache(String json) {
        putString("profile_cache", json);
    }

    public void setLlmChannel(String channel) {
        putString("llm_channel", channel);
    }

    public void setBlocked(boolean blocked) {
        putBoolean("blocked", blocked);
    }

    public String getIllegalMessage() {
        return getString("block_warning_text", "");
    }

    public void setBlockWarningText(String text) {
        putString("block_warning_text", text);
    }

    public void setAllowAppeal(boolean allow) {
        putBoolean("allow_appeal", allow);
    }

    public void setIllegalFlag(boolean flag) {
        setAllowAppeal(flag);
    }

    public String getSubmitText() {
        return getString("appeal_button_text", "");
    }

    public void setAppealButtonText(String text) {
        putString("appeal_button_text", text);
    }

    public void setAppealText(String text) {
        setAppealButtonText(text);
    }

    public void setIllegalReason(String text) {
        setAppealButtonText(text);
    }

    public UserInfo.EduExtInfo getEduExtInfo() {
        if (eduExtInfo == null) {
            String json = getString("edu_ext_info", "");
            if (!TextUtils.isEmpty(json)) {
                eduExtInfo = JsonUtils.GSON.fromJson(json, UserInfo.EduExtInfo.class);
            }
        }
        return eduExtInfo;
    }

    public void setEduExtInfo(UserInfo.EduExtInfo info) {
        eduExtInfo = info;
        putString("edu_ext_info", info == null ? "" : JsonUtils.toJson(info));
    }

    public SubAccount getSubAccount() {
        if (subAccount == null) {
            String json = getString("sub_account", "");
            if (!TextUtils.isEmpty(json)) {
                subAccount = JsonUtils.GSON.fromJson(json, SubAccount.class);
            }
        }
        return subAccount;
    }

    public void setSubAccount(SubAccount account) {
        subAccount = account;
        putString("sub_account", account == null ? "" : JsonUtils.toJson(account));
    }

    /** Study mode is on while the account is a teen sub-account. */
    public boolean isStudyMode() {
        SubAccount account = getSubAccount();
        return account != null && account.is_teen();
    }

    public boolean isStudyModeEnabled() {
        return isStudyMode();
    }

    public boolean isStudyModeOn() {
        return isStudyMode();
    }

    public void setStudyModeExtra(String extra) {
        putString("study_mode_extra", extra);
    }

    // ---------------------------------------------------------------- membership

    public int getMemberStatus() {
        return getInt("member_status", -1);
    }

    public void setMemberStatus(int status) {
        putInt("member_status", status);
    }

    public void setPayState(int status) {
        setMemberStatus(status);
    }

    public int getVipState() {
        return getMemberStatus();
    }

    public int getVipStatus() {
        return getMemberStatus();
    }

    public int getVipType() {
        return getMemberStatus();
    }

    public int getVipLevel() {
        return getMemberStatus();
    }

    public int getMemberType() {
        return getMemberStatus();
    }

    public int getMemberLevel() {
        return getMemberStatus();
    }

    public int getPlusModelStatus() {
        return getMemberStatus();
    }

    public long getVipExpireTime() {
        return getLong("member_expiration_time", -1L);
    }

    public void setMemberExpirationTime(long time) {
        putLong("member_expiration_time", time);
    }

    public void setNonMemberNumber(int number) {
        putInt("non_member_number", number);
    }

    public boolean isSandbox(Context context) {
        return getBoolean("alipay_sandbox", false);
    }

    public boolean isAlipaySandboxEnabled(Context context) {
        return isSandbox(context);
    }

    public void setAlipaySandboxEnabled(Context context, boolean enabled) {
        putBoolean("alipay_sandbox", enabled);
    }

    public boolean needsPayFirst() {
        return getBoolean("pay_first", false);
    }

    public boolean needsRewardPopup() {
        return getBoolean("reward_popup", false);
    }

    public void setRewardPopupShown(boolean show) {
        putBoolean("reward_popup", show);
    }

    // ---------------------------------------------------------------- privacy

    public boolean isPrivacyAgreed(Context context) {
        return getBoolean("privacy_agreed", false);
    }

    public void setPrivacyAgreed(Context context, boolean agreed) {
        putBoolean("privacy_agreed", agreed);
    }

    public void onPrivacyAgreed(Context context) {
        setPrivacyAgreed(context, true);
    }

    public boolean isReportAllowed(Context context) {
        return isPrivacyAgreed(context);
    }

    public void setPrivacyChecked(Context context, boolean checked) {
        putBoolean("privacy_checked", checked);
    }

    public String getUpdatePrivacyJson(Context context) {
        return getString("privacy_config", "");
    }

    public void setPrivacyConfig(String json) {
        putString("privacy_config", json);
    }

    public long getPrivacyTime() {
        return getLong("privacy_time", 0L);
    }

    public void setPrivacyReadTime(long time) {
        putLong("privacy_time", time);
    }

    public void setPrivacyAgreeTime(long time) {
        putLong("privacy_time", time);
    }

    public long getAgreementTime() {
        return getLong("agreement_time", 0L);
    }

    public void setAgreementReadTime(long time) {
        putLong("agreement_time", time);
    }

    public void setLastPrivacyAgreeTime(long time) {
        putLong("agreement_time", time);
    }

    public long getPersonInfoTime() {
        return getLong("person_info_time", 0L);
    }

    public void setPersonInfoReadTime(long time) {
        putLong("person_info_time", time);
    }

    public long getThirdShareTime() {
        return getLong("third_share_time", 0L);
    }

    public void setThirdShareReadTime(long time) {
        putLong("third_share_time", time);
    }

    public boolean isTeenModeEnabled(Context context) {
        return getBoolean("teen_mode", false);
    }

    public void setTeenModeEnabled(Context context, boolean enabled) {
        putBoolean("teen_mode", enabled);
    }

    // ---------------------------------------------------------------- server-sent configuration

    public String getExperiment() {
        return getString("experiments", "");
    }

    public String getExpGroups() {
        return getExperiment();
    }

    public void setExperimentNames(String names) {
        putString("experiments", names);
    }

    public boolean isMemoryEnabled() {
        return getBoolean("memory_common", false);
    }

    public void setMemoryCommonEnabled(boolean enabled) {
        putBoolean("memory_common", enabled);
    }

    public void setHistoryDaycheckEnabled(boolean enabled) {
        putBoolean("history_daycheck", enabled);
    }

    public void setNewUserHome(boolean newUserHome) {
        putBoolean("new_user_home", newUserHome);
    }

    public boolean isOldHomePage() {
        return !getBoolean("new_user_home", true);
    }

    public void setDefaultSplash(Context context, boolean enabled) {
        putBoolean("default_splash", enabled);
    }

    public void setVoiceCollected(boolean collected) {
        putBoolean("voice_collected", collected);
    }

    public void setVoiceCallEnabled(Context context, boolean enabled) {
        putBoolean("voice_call", enabled);
    }

    public String getCustomCameraConfig() {
        return getString("custom_camera", "");
    }

    public String getCaptureConfig(Context context) {
        return getCustomCameraConfig();
    }

    public void setCustomCamera(String json) {
        putString("custom_camera", json);
    }

    public void setCaptureExample(String json) {
        putString("capture_example", json);
    }

    public String getLljConfig() {
        return getString("llj_fun", "");
    }

    public String getLLJConfig() {
        return getLljConfig();
    }

    public void setLljFunEnabled(String json) {
        putString("llj_fun", json);
    }

    public String getAgentToolsCache() {
        return getString("agent_tools", "");
    }

    public void setAgentToolsCache(String json) {
        putString("agent_tools", json);
    }

    public String getAssistantCache() {
        return getString("default_assistant", "");
    }

    public void setDefaultAssistantInfo(String json) {
        putString("default_assistant", json);
    }

    public void saveAssistantDescription(String description) {
        putString("assistant_description", description);
    }

    public void setAgentDescription(String description) {
        saveAssistantDescription(description);
    }

    public String getHomeBottomData() {
        return getString("home_bottom", "");
    }

    public String getHomeBottomJson() {
        return getHomeBottomData();
    }

    public void setHomeBottomData(String json) {
        putString("home_bottom", json);
    }

    public void saveHomeBottomData(String json) {
        setHomeBottomData(json);
    }

    public String getHomeMainCache() {
        return getString("home_main", "");
    }

    public boolean hasSubscribeCache() {
        return !TextUtils.isEmpty(getString("subscribe_cache", ""));
    }

    public String getWelcomeJson() {
        return getString("welcome_json", "");
    }

    public void setWelcomeJson(String json) {
        putString("welcome_json", json);
    }

    public String getWelcomeText() {
        return getString("welcome_text", "");
    }

    public String getDefaultWelcomeText() {
        return getWelcomeText();
    }

    public String getHistorySearchRecord() {
        return getString("history_search", "");
    }

    public void setHistorySearchRecord(String json) {
        putString("history_search", json);
    }

    public String getLastUpdateId(Context context) {
        return getString("last_update_id", "");
    }

    public void setLastUpdateId(Context context, String id) {
        putString("last_update_id", id);
    }

    public int getLastUpdateTime(Context context) {
        return getInt("last_update_time", 0);
    }

    public void setLastUpdateTime(Context context, int minutes) {
        putInt("last_update_time", minutes);
    }

    public boolean hasCheckedUpdate(Context context) {
        return !TextUtils.isEmpty(getLastUpdateId(context));
    }

    public long getNoticeCloseTime() {
        return getLong("notice_close_time", 0L);
    }

    public void setNoticeCloseTime(long time) {
        putLong("notice_close_time", time);
    }

    public boolean isAnnouncementEnabled() {
        return getBoolean("announcement", true);
    }

    public void toggleAnnouncementEnabled(boolean enabled) {
        putBoolean("announcement", enabled);
    }

    public boolean isNotificationTipShown(String bizType) {
        return getBoolean("notification_tip_" + bizType, false);
    }

    // ---------------------------------------------------------------- chat switches

    public int getChatMode(Context context) {
        return getInt("chat_mode", 0);
    }

    public void setChatMode(Context context, int mode) {
        putInt("chat_mode", mode);
    }

    public boolean isChatModeEnabled() {
        return getChatMode(null) != 0;
    }

    public boolean isChatModeOn() {
        return isChatModeEnabled();
    }

    public int getChatInputType(Context context) {
        return getInt("chat_input_type", 0);
    }

    public int getInputMode(Context context) {
        return getInt("input_mode", 0);
    }

    public void setInputMode(Context context, int mode) {
        putInt("input_mode", mode);
    }

    public int getDefaultInputTab(Context context) {
        return getInt("default_input_tab", 0);
    }

    public boolean isPendingTabSwitch() {
        return getBoolean("pending_tab_switch", false);
    }

    public void setPendingTabSwitch(boolean pending) {
        putBoolean("pending_tab_switch", pending);
    }

    public String getModelName(Context context) {
        return getString("model_name", "GLM-4");
    }

    public void setModelName(Context context, String name) {
        putString("model_name", name);
    }

    public boolean isDeepThinking() {
        return getBoolean("deep_thinking", false);
    }

    public boolean isDeepThinkMode() {
        return isDeepThinking();
    }

    public boolean isDeepThinkOn() {
        return isDeepThinking();
    }

    public void setDeepThinking(boolean on) {
        putBoolean("deep_thinking", on);
    }

    public boolean isDeepResearch() {
        return getBoolean("deep_research", false);
    }

    public boolean isDeepResearchEnabled() {
        return isDeepResearch();
    }

    public boolean isZeroMode() {
        return getBoolean("zero_mode", false);
    }

    public boolean isZeroModeOn() {
        return isZeroMode();
    }

    public boolean isZeroEnabled() {
        return isZeroMode();
    }

    public void setZeroMode(boolean on) {
        putBoolean("zero_mode", on);
    }

    public void setZeroModeOn(boolean on) {
        setZeroMode(on);
    }

    public boolean isNetworkingEnabled() {
        return getBoolean("networking", false);
    }

    public boolean isNetworking() {
        return isNetworkingEnabled();
    }

    public boolean isNetworkingOn() {
        return isNetworkingEnabled();
    }

    public boolean isNetworkModeOn() {
        return isNetworkingEnabled();
    }

    public boolean isNetworkSearchEnabled() {
        return isNetworkingEnabled();
    }

    public void setNetworkingEnabled(boolean on) {
        putBoolean("networking", on);
    }

    public void setNetworkModeOn(boolean on) {
        setNetworkingEnabled(on);
    }

    public void setNetworkSearchEnabled(boolean on) {
        setNetworkingEnabled(on);
    }

    public boolean isNetworkingAvailable() {
        return getBoolean("networking_available", true);
    }

    public boolean isPlusModelSelected() {
        return getBoolean("use_plus_model", false);
    }

    public boolean isPlusModel() {
        return isPlusModelSelected();
    }

    public void setPlusModelSelected(boolean selected) {
        putBoolean("use_plus_model", selected);
    }

    public void setUseGlm4plus(boolean use) {
        setPlusModelSelected(use);
    }

    public boolean isPlusModelEnabled() {
        return getBoolean("plus_model_enabled", true);
    }

    public void setGlm4plusEnabled(boolean enabled) {
        putBoolean("plus_model_enabled", enabled);
    }

    public void setNative(boolean isNative) {
        putBoolean("native", isNative);
    }

    /** The server's na_android_config experiment; until it answers, chat pages chat natively. */
    public boolean isNative() {
        return getBoolean("native", true);
    }

    public boolean isVisionMode() {
        return getBoolean("vision_mode", false);
    }

    public void setVisionMode(boolean on) {
        putBoolean("vision_mode", on);
    }

    public void setSearchMode(boolean on) {
        putBoolean("search_mode", on);
    }

    public boolean isNeedDialog() {
        return getBoolean("need_dialog", false);
    }

    public void setGuideShown(boolean shown) {
        putBoolean("guide_shown", shown);
    }

    public boolean isShareImmediate() {
        return getBoolean("share_immediate", false);
    }

    public boolean isSharing() {
        return getBoolean("sharing", false);
    }

    public boolean isShareEnabled() {
        return getBoolean("share_enabled", false);
    }

    public boolean useAlternateSharePath() {
        return getBoolean("alternate_share_path", false);
    }

    public boolean skipNewChatConfirm() {
        return getBoolean("skip_new_chat_confirm", false);
    }

    public boolean isChatDataEnabled() {
        return getBoolean("chat_data", true);
    }

    public boolean isFlagEnabled() {
        return getBoolean("flag", false);
    }

    public boolean isPhotoDisabled() {
        return getBoolean("photo_disabled", false);
    }

    public boolean isRefreshSuppressed() {
        return getBoolean("refresh_suppressed", false);
    }

    public boolean isBadgeNumberEnabled() {
        return getBoolean("badge_number", false);
    }

    public int getAgentEntryMode() {
        return getInt("agent_entry_mode", 0);
    }

    public int getAppMode() {
        return getInt("app_mode", 0);
    }

    public int getAppMode(Context context) {
        return getAppMode();
    }

    public int getBottomStyle(Context context) {
        return getInt("bottom_style", 0);
    }

    public int getQuestionSetting(Context context) {
        return getInt("question_setting", 0);
    }

    public int getSessionSource(Context context) {
        return getInt("session_source", 0);
    }

    public boolean shouldShowCommunityGuide() {
        return getBoolean("community_guide", true);
    }

    public boolean shouldShowNewGuide(Context context) {
        return getBoolean("new_guide", true);
    }

    public void setShowNewGuide(Context context, boolean show) {
        putBoolean("new_guide", show);
    }

    public boolean shouldShowTipDialog() {
        return getBoolean("blocked", false);
    }

    public boolean isOptGuideShown() {
        return getBoolean("opt_guide_shown", false);
    }

    public void markOptGuideShown() {
        putBoolean("opt_guide_shown", true);
    }

    public void setFirstLaunch(boolean first) {
        firstLaunch = first;
        putBoolean("first_launch", first);
    }

    public void setShowKeyboard(boolean show) {
        putBoolean("show_keyboard", show);
    }

    public boolean isCloudSaveEnabled() {
        return getBoolean("sync_storage", false);
    }

    public void setCloudSaveEnabled(boolean enabled) {
        putBoolean("sync_storage", enabled);
    }

    public void setSyncStorage(boolean enabled) {
        setCloudSaveEnabled(enabled);
    }

    public boolean getCloudStorageState() {
        return isCloudSaveEnabled();
    }

    public boolean isCloudKnowOpen() {
        return getBoolean("cloud_know", false);
    }

    public void setCloudKnowOpen(boolean open) {
        putBoolean("cloud_know", open);
    }

    public boolean isWebviewCacheEnabled(Context context) {
        return getBoolean("webview_cache", true);
    }

    public boolean isWebCacheEnabled(Context context) {
        return isWebviewCacheEnabled(context);
    }

    public void setWebviewCacheEnabled(Context context, boolean enabled) {
        putBoolean("webview_cache", enabled);
    }

    public boolean isFourOEnabled(Context context) {
        return getBoolean("four_o", false);
    }

    public void setFourOEnabled(Context context, boolean enabled) {
        putBoolean("four_o", enabled);
    }

    public boolean isDebugEnabled(Context context) {
        return getBoolean("debug", false);
    }

    public boolean isDebugMode(Context context) {
        return isDebugEnabled(context);
    }

    public boolean shouldShowStatusTest(Context context) {
        return isDebugEnabled(context);
    }

    public boolean isFeatureEnabled(Context context) {
        return getBoolean("subtitles", false);
    }

    public void setCommonTipHidden(boolean hidden) {
        putBoolean("common_tip_hidden", hidden);
    }

    public void setSwitchModeTipHidden(boolean hidden) {
        putBoolean("switch_mode_tip_hidden", hidden);
    }

    // ---------------------------------------------------------------- face information

    public boolean isFaceAuthEnabled() {
        return getBoolean("face_auth", false);
    }

    public void setFaceAuthConfirmed(boolean confirmed) {
        putBoolean("face_auth", confirmed);
    }

    public boolean isFaceInfoEnabled() {
        return getBoolean("face_info", false);
    }

    public void setFaceInfoAgreed(boolean agreed) {
        putBoolean("face_info", agreed);
    }

    public boolean isFaceInfoConfirmRequired() {
        return getBoolean("face_info_confirm", true);
    }

    public void setFaceInfoConfirmRequired(boolean required) {
        putBoolean("face_info_confirm", required);
    }

    // ---------------------------------------------------------------- location

    public boolean isLocationEnabled() {
        return getBoolean("location_enabled", true);
    }

    public int getLocationDenyCount() {
        return getInt("location_deny_count", 0);
    }

    public int getLocationDeniedCount() {
        return getLocationDenyCount();
    }

    public int getLocationPromptCount() {
        return getLocationDenyCount();
    }

    public int getLocationRequestCount() {
        return getLocationDenyCount();
    }

    public int getLocationLevel() {
        return getLocationDenyCount();
    }

    public void setLocationDenyCount(int count) {
        putInt("location_deny_count", count);
    }

    public void setLocationDeniedCount(int count) {
        setLocationDenyCount(count);
    }

    public void setLocationDenied(boolean denied) {
        putBoolean("location_denied", denied);
    }

    public void setLocationFailed(boolean failed) {
        putBoolean("location_failed", failed);
    }

    public void setLocationRequesting(boolean requesting) {
        putBoolean("location_requesting", requesting);
    }

    // ---------------------------------------------------------------- display

    public float getDensity() {
        return getFloat("density", 1f);
    }

    public float getScale() {
        return getDensity();
    }

    public void setDensity(float density) {
        putFloat("density", density);
    }

    public void setScreenDensity(float density) {
        setDensity(density);
    }

    public int getFontScale(Context context) {
        return getInt("font_scale", 0);
    }

    public int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public int getNightMode(Context context) {
        return getInt("night_mode", AppCompatDelegate.MODE_NIGHT_NO);
    }

    public void setNightMode(Context context, int mode) {
        putInt("night_mode", mode);
    }

    public int getDarkModeSetting(Context context) {
        return getNightMode(context);
    }

    public int getThemeMode(Context context) {
        return getNightMode(context);
    }

    public boolean isDarkMode() {
        return getNightMode(null) == AppCompatDelegate.MODE_NIGHT_YES;
    }

    // ---------------------------------------------------------------- voice and timbre

    public TimbreItem getCurrentTimbre() {
        if (timbre == null) {
            String json = getString("timbre", "");
            if (!TextUtils.isEmpty(json)) {
                timbre = JsonUtils.GSON.fromJson(json, TimbreItem.class);
            }
        }
        return timbre;
    }

    public TimbreItem getCurrentTimbreItem() {
        return getCurrentTimbre();
    }

    public TimbreItem getSelectedTimbre() {
        return getCurrentTimbre();
    }

    public void setTimbre(TimbreItem item) {
        timbre = item;
        putString("timbre", item == null ? "" : JsonUtils.toJson(item));
    }

    public void saveCurrentTimbre(TimbreItem item) {
        setTimbre(item);
    }

    public void saveUsingTimbre(TimbreItem item) {
        setTimbre(item);
    }

    public String getVoiceType() {
        return getString("voice_type", "");
    }

    public String getVoiceType(Context context, String def) {
        return getString("voice_type", def);
    }

    public void setVoiceType(Context context, String type) {
        putString("voice_type", type);
    }

    public void setVoiceShowName(String name) {
        putString("voice_type", name);
    }

    public String getVoiceListConfig() {
        return getString("voice_list_config", "");
    }

    public int getVoiceMode(Context context) {
        return getInt("voice_mode", 0);
    }

    public void setVoiceMode(Context context, int mode) {
        putInt("voice_mode", mode);
    }

    public void setVoiceMode(boolean on) {
        putBoolean("voice_mode_on", on);
    }

    public boolean isVoiceAutoReport(Context context) {
        return getBoolean("voice_auto_report", true);
    }

    public boolean isVoiceEnabled() {
        return getBoolean("voice_enabled", false);
    }

    public void setVoiceEnabled(boolean enabled) {
        putBoolean("voice_enabled", enabled);
    }

    public int getTtsType(Context context) {
        return getInt("tts_type", 0);
    }

    public boolean isTtsSwitchOn() {
        return getBoolean("tts_switch", false);
    }

    public boolean isPlaybackSuspended() {
        return getBoolean("playback_suspended", false);
    }

    public boolean isBgmEnabled() {
        return getBoolean("bgm", true);
    }

    public void setBgmEnabled(boolean enabled) {
        putBoolean("bgm", enabled);
    }

    public String getLastBgmId() {
        return getString("last_bgm_id", "");
    }

    public void setLastBgmId(String id) {
        putString("last_bgm_id", id);
    }

    public boolean isMusicPlaying() {
        return isBgmEnabled();
    }

    public boolean shouldPlayHelloVideo() {
        return !getBoolean("hello_video_played", false);
    }

    public void markHelloVideoPlayed() {
        putBoolean("hello_video_played", true);
    }

    public void setVoiceInputShowing(boolean showing) {
        putBoolean("voice_input_showing", showing);
    }

    public void setVoiceInputVisible(boolean visible) {
        setVoiceInputShowing(visible);
    }

    public void setRecordAudioGranted(boolean granted) {
        putBoolean("record_audio_granted", granted);
    }

    public void setRecordPermissionGranted(boolean granted) {
        setRecordAudioGranted(granted);
    }

    public void setVoicePermission(boolean granted) {
        setRecordAudioGranted(granted);
    }

    public void setVoicePermissionGranted(boolean granted) {
        setRecordAudioGranted(granted);
    }
}
