/*
 * Drives the login life cycle: phone-captcha and one-tap token login over blocking HTTP posts,
 * token refresh with a device-info upload, and a set of asynchronous fetches that copy server data
 * into the AppConfig singleton. Much of the state lives in AppConfig, read and written through
 * getInstance(), so these methods share that store rather than fields of their own. saveTokens
 * stores a token pair, and refreshToken's success path runs fetchUserInfo and then initLoginData,
 * which starts the task-group, experiment and timbre fetches and sets the login-ready flag.
 * Feature switches from the client-config endpoints reach other code through AppConfig and an
 * EventMessage posted on the default EventBus.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.torrator.qingyan.bean.ExperimentGroupData;
import com.torrator.qingyan.bean.oaid.ClientConfigData;
import com.torrator.qingyan.bean.tts.TimbreItem;
import com.torrator.qingyan.bean.user.UserInfo;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.network.datasource.OnlineTimbreDataSource;
import com.torrator.qingyan.network.datasource.OperationDataSource;
import com.torrator.qingyan.network.datasource.TimbreDataSource;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppVersionUtils;
import app.util.CollectionUtils;
import app.util.HttpUtils;
import app.util.JsonUtils;
import app.util.ThreadPool;
import app.util.ToastUtils;
import app.util.TokenRefresher;

import go.LoginParamsStore;
import org.greenrobot.eventbus.EventBus;
import logging.Logger2;
import app.home.ChannelUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract with only static members, so it cannot be instantiated directly and is used through its
 * static methods.
 */
public abstract class LoginUtils {
    /**
     * Each endpoint URL is concatenated once when the class is initialized, so a later change to
     * apiBaseUrl does not reach these constants.
     */
    public static final String loginCaptchaUrl = AppConfig.getInstance().apiBaseUrl+"user-api/user/login_captcha";
    public static final String phoneLoginUrl = AppConfig.getInstance().apiBaseUrl+"user-api/user/phone_login";
    public static final String jiguangLoginUrl = AppConfig.getInstance().apiBaseUrl+"user-api/user/jiguang_login";
    public static final String userInfoUrl = AppConfig.getInstance().apiBaseUrl+"user-api/user/info";
    /**
     * Ends with the app_version query parameter left open; fetchClientConfig appends the version
     * name of the context it is given.
     */
    public static final String clientConfigUrl = AppConfig.getInstance().apiBaseUrl+"backend-api/v1/client_config_list?platform=android&app_version=";

    /**
     * Delegates the token exchange to TokenRefresher and reacts to its two outcomes; loginCallback
     * may be null and is notified only on the success path, after the follow-up requests have been
     * started, not finished.
     */
    public static void refreshToken(LoginCallback loginCallback) {
        // Use TokenRefresher to handle token refresh logic
        TokenRefresher.getInstance().refreshToken(new TokenRefresher.RefreshCallback() {
            @Override
            public void onSuccess(String accessToken, String refreshToken) {

                // If any put throws JSONException, the catch below also skips the user-info fetch,
                // initLoginData and the callback.
                JSONObject deviceInfo = new JSONObject();
                try {
                    deviceInfo.put("device_id", Analytics.androidId);
                    String osVersion = Build.VERSION.RELEASE;
                    deviceInfo.put("brand", Build.BRAND);
                    String model = Build.MODEL;
                    // Keeps the model field non-empty in the upload; brand and os_version are sent
                    // exactly as the platform reports them.
                    if (TextUtils.isEmpty(model)) {
                        model = "unknown";
                    }
                    deviceInfo.put("model", model);
                    deviceInfo.put("os", "android");
                    deviceInfo.put("os_version", osVersion);
                    deviceInfo.put("app_version", AppVersionUtils.getVersionName(AppContext.getInstance().getContext()));
                    deviceInfo.put("app_version", AppVersionUtils.getVersionName(AppContext.getInstance().getContext()));
                    deviceInfo.put("jiguang_id", JPushInterface.getRegistrationID(AppContext.getInstance().getContext()));
                    // The upload is sent only while logged in, and both of its callbacks are
                    // empty, so a failed upload does not stop the rest of this path.
                    if (AppConfig.getInstance().isLoggedIn()) {
                        AMServer.upDateDeviceInfo(deviceInfo, new AMRetrofitCallback() {
                            @Override
                            public void failed(int errorCode, String errMsg) {
                            }

                            @Override
                            public void success(Object result) {
                            }
                        });
                    }
                    // Neither call waits for the device upload; each starts requests whose
                    // callbacks arrive later.
                    LoginUtils.fetchUserInfo();
                    LoginUtils.initLoginData();
                    if (loginCallback != null) {
                        loginCallback.onComplete();
                    }
                } catch (JSONException e) {
                    //ignore
                }
            }

            // Marks the stored login invalid, then opens the login screen by class name with a
            // from=LoginUtils extra.
            @Override
            public void onNeedLogin() {
                // Refresh failed, need to re-login
                AppConfig.getInstance().setLoginValid(false);

                Intent intent = new Intent();
                intent.setClassName(AppContext.getInstance().getContext(), "com.torrator.qingyan.login.LoginActivity");
                intent.putExtra("from", "LoginUtils");
                // NEW_TASK lets the activity start from the context returned by AppContext, and
                // with CLEAR_TASK the existing task is cleared so the login screen is its only
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AppContext.getInstance().getContext().startActivity(intent);
            }
        });
    }

    /**
     * Returns the access token, or an empty string when either input is empty, the response is
     * empty, the message is not exactly "success", or the body cannot be parsed. The HTTP result
     * string is used directly, so this blocks for the duration of the request.
     */
    public static String loginWithPhone(String phone, String code) {
        String accessToken = "";
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            return accessToken;
        }
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("phone", phone);
            postBody.put("captcha", code);
            // Country code and name are read from AppConfig at call time, so the server receives
            // whatever is stored at that moment.
            postBody.put("phone_code", AppConfig.getInstance().countryCode);
            postBody.put("phone_country", AppConfig.getInstance().countryName);
            postBody.put("ismobile", 1);
            postBody.put("tm", "android");
            Analytics.getInstance();
            postBody.put("oaid", Analytics.deviceFingerprint);
            postBody.put("X-App-Fr", ChannelUtils.getChannel(AppContext.getInstance().getContext()));//渠道name
            postBody.put("ffr", AppConfig.getInstance().getFfrValue(AppContext.getInstance().getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String tokenRes = HttpUtils.httpPostJsonNoHeaders(phoneLoginUrl, postBody);
        // TextUtils.isEmpty also covers a null response, so a failed request is tracked and the
        // empty token is returned.
        if (TextUtils.isEmpty(tokenRes)) {
            Analytics.getInstance().trackError("denglu", "token_empty");
            return accessToken;
        }
        try {
            final JSONObject resultJsonObj = new JSONObject(tokenRes);
            // getString throws when message or result is missing, which lands in the catch below
            // and leaves the token empty.
            String resMsg = resultJsonObj.getString("message");
            if (!TextUtils.isEmpty(resMsg) && resMsg.equals("success")) {
                accessToken = resultJsonObj.getString("result");
            } else {
                Logger2.logInfo("phoneLogin: " + tokenRes);
                // Any non-empty, non-success server message is shown to the user as a toast.
                if (!TextUtils.isEmpty(resMsg)) {
                    ToastUtils.showToastAsync(resMsg);
                }
            }
        } catch (JSONException e) {
            Analytics.getInstance().trackErrorWithCode("denglu", "token_parse_err", 0, e.getMessage());
            e.printStackTrace();
        }
        Logger2.logInfo("phoneLogin (" + phone + "), token received: " + !TextUtils.isEmpty(accessToken));
        return accessToken;
    }

    /**
     * Same flow as loginWithPhone, but for a one-tap login token, sending only the token and
     * channel; a non-success message is logged, not toasted, and no final log line is written.
     */
    public static String loginWithJiguang(String jiguangToken) {
        String accessToken = "";
        if (TextUtils.isEmpty(jiguangToken)) {
            return accessToken;
        }
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("login_token", jiguangToken);
            postBody.put("X-App-Fr", ChannelUtils.getChannel(AppContext.getInstance().getContext()));//渠道name
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String tokenRes = HttpUtils.httpPostJsonNoHeaders(jiguangLoginUrl, postBody);
        if (TextUtils.isEmpty(tokenRes)) {
            Analytics.getInstance().trackError("denglu", "token_empty");
            return accessToken;
        }
        try {
            final JSONObject resultJsonObj = new JSONObject(tokenRes);
            String resMsg = resultJsonObj.getString("message");
            if (!TextUtils.isEmpty(resMsg) && resMsg.equals("success")) {
                accessToken = resultJsonObj.getString("result");
            } else {
                Logger2.logInfo("phoneLogin: " + tokenRes);
            }
        } catch (JSONException e) {
            Analytics.getInstance().trackErrorWithCode("denglu", "token_parse_err", 0, e.getMessage());
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * Persists both tokens through AppConfig with the app context; clearLoginCache undoes this by
     * saving empty strings.
     */
    public static void saveTokens(String accessToken, String refreshToken) {
        AppConfig.getInstance().saveToken(AppContext.getInstance().getContext(), accessToken);
        AppConfig.getInstance().saveRefreshToken(AppContext.getInstance().getContext(), refreshToken);
    }

    /**
     * Returns the raw response body unparsed, leaving success checks to the caller; phone is not
     * validated here and rid is always sent empty.
     */
    public static String requestCaptcha(String phone) {
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("phone", phone);
            postBody.put("phone_code", AppConfig.getInstance().countryCode);
            postBody.put("rid", "");
            postBody.put("ismobile", 1);
            postBody.put("tm", "android");
            Analytics.getInstance();
            postBody.put("oaid", Analytics.deviceFingerprint);
            postBody.put("X-App-Fr", ChannelUtils.getChannel(AppContext.getInstance().getContext()));//渠道name
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpUtils.httpPostJsonNoHeaders(loginCaptchaUrl, postBody);
    }

    //登录成功获取用户信息
    public static void fetchUserInfo() {
        // Asynchronous: the result arrives in a callback and is cast to UserInfo, so this returns
        // before anything is saved.
        AMServer.getUserinfo(new AMRetrofitCallback() {
            @Override
            public void success(Object result) {
                UserInfo userInfo = (UserInfo) result;
                if (userInfo == null) {
                    // A null result is tracked as a parse error and leaves the stored user fields
                    // unchanged.
                    Analytics.getInstance().trackErrorWithCode("denglu", "uinfo_parse_err", 0, "UserInfo object is null.");
                } else {
                    saveUserInfo(userInfo);
                }
            }

            @Override
            public void failed(int errCode, String errMsg) {
                // Failures are recorded through trackPageEnter with an error label; no stored
                // value changes.
                Analytics.getInstance().trackPageEnter("denglu", "get_userinfo_error");
            }
        });


    }

    /**
     * Each nested group (block, member, setting, sub-account, edu info) is written only when
     * present, so an absent group keeps its previously stored values instead of being cleared.
     */
    public static void saveUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        AppConfig.getInstance().setPhone(userInfo.phone);
        AppConfig.getInstance().setUserId(userInfo._id);
        AppConfig.getInstance().setNickname(userInfo.nickname);
        AppConfig.getInstance().setAvatar(userInfo.avatar);
        if (userInfo.block_info != null) {
            AppConfig.getInstance().setBlocked(userInfo.block_info.blocked);
            AppConfig.getInstance().setBlockWarningText(userInfo.block_info.warning_text);
            AppConfig.getInstance().setAllowAppeal(userInfo.block_info.allow_appeal);
            AppConfig.getInstance().setAppealButtonText(userInfo.block_info.appeal_button_text);
        }
        if (userInfo.member_info != null) {
            AppConfig.getInstance().setMemberStatus(userInfo.member_info.member_status);
            AppConfig.getInstance().setNonMemberNumber(userInfo.member_info.non_member_number);
            AppConfig.getInstance().setMemberExpirationTime(userInfo.member_info.member_expiration_time);
        }
        if (userInfo.setting != null) {
            AppConfig.getInstance().setSyncStorage(userInfo.setting.sync_storage);
        }

        if (userInfo.mSubAccount != null) {
            AppConfig.getInstance().setSubAccount(userInfo.mSubAccount);
        }

        if (userInfo.edu_ext_info != null) {
            AppConfig.getInstance().setEduExtInfo(userInfo.edu_ext_info);
        }
    }

    /**
     * Derives feature flags from experiment group membership; a failed request leaves every flag
     * as it was.
     */
    public static void fetchExperiments() {
        AMServer.getExperimenta(new AMRetrofitCallback() {
            @Override
            public void success(Object result) {
                ExperimentGroupData data = (ExperimentGroupData) result;
                if (data != null && !CollectionUtils.isEmpty(data.group_names)) {
                    // Builds a comma-separated list with no trailing comma, e.g. ["a","b","c"]
                    // becomes "a,b,c".
                    StringBuilder expsStr = new StringBuilder();
                    for (int i = 0; i < data.group_names.size(); i++) {
                        expsStr.append(data.group_names.get(i));
                        if (i != data.group_names.size() - 1) {
                            expsStr.append(",");
                        }
                    }
                    // Caps the stored string at 1024 characters; a 1030-character list keeps its
                    // first 1024, which can cut a group name partway.
                    if (expsStr.length() > 1024) {
                        AppConfig.getInstance().setExperimentNames(expsStr.substring(0, 1024));
                    } else {
                        AppConfig.getInstance().setExperimentNames(expsStr.toString());
                    }
                    AppConfig.getInstance().setMemoryCommonEnabled(data.group_names.contains("memory_common:exp:enable"));
                    AppConfig.getInstance().setHistoryDaycheckEnabled(data.group_names.contains("mobile_history_daycheck:exp:a"));
                    // New-user home is on only when neither home experiment group A is present;
                    // membership in either one turns it off.
                    AppConfig.getInstance().setNewUserHome(!data.group_names.contains("app_home_new_user:exp:A") && !data.group_names.contains("app_home_regular_user:exp:A"));
                } else {
                    // With no data or an empty list, only the history day-check flag is reset; the
                    // memory-common and new-user-home flags keep their previous values.
                    AppConfig.getInstance().setHistoryDaycheckEnabled(false);
                }
            }

            @Override
            public void failed(int errorCode, String errMsg) {

            }
        });
    }

    /**
     * Only for a logged-in user: loads the selected voice timbre and replaces an invalid one with
     * a built-in default, which is both sent to the server and stored locally.
     */
    public static void fetchUserTimbre() {
        if (!AppConfig.getInstance().isLoggedIn()) {
            return;
        }
        OnlineTimbreDataSource.INSTANCE.getUserSelectTimbre(new AMRetrofitCallback() {
            @Override
            public void success(Object result) {
                TimbreItem timbre = (TimbreItem) result;
                if (timbre.isInvalidTimbre()) {
                    // The default is parsed from an inline JSON literal into a TimbreItem.
                    timbre = JsonUtils.fromJson("{\n" +
                                    "\t\t\t\"user_id\": \"000000000000000000000000\",\n" +
                                    "\t\t\t\"model_voice_id\": \"official_tts_1\",\n" +
                                    "\t\t\t\"voice_text\": \"哈喽，有什么我可以为你解答的？\",\n" +
                                    "\t\t\t\"user_input_voice_url\": \"\",\n" +
                                    "\t\t\t\"audio_url\": \"https://cdn.example/audio/06/0645cd8a93.mp3\",\n" +
                                    "\t\t\t\"audio_title\": \"标准女生\",\n" +
                                    "\t\t\t\"status\": \"using\",\n" +
                                    "\t\t\t\"type\": \"official\",\n" +
                                    "\t\t\t\"voice_tts_name\": \"灿灿\",\n" +
                                    "\t\t\t\"voice_tts_type\": \"BV700_streaming\",\n" +
                                    "\t\t\t\"source\": \"\"\n" +
                                    "\t\t}",
                            TimbreItem.class);
                    TimbreDataSource timbreDataSource = OnlineTimbreDataSource.INSTANCE;
                    // The server update is not awaited; its failure is only logged, and the
                    // default is stored locally below either way.
                    timbreDataSource.changeTimbreUsing(timbre, new AMRetrofitCallback() {
                        @Override
                        public void success(Object result) {
                        }

                        @Override
                        public void failed(int errorCode, String errMsg) {
                            Logger2.logError("LoginUtils", "failed to getMyTTSTimbre->changeTimbreUsing, errorCode:" + errorCode + ", errorMsg:" + errMsg);
                        }
                    });
                }
                // Stores the server's timbre when valid, otherwise the default.
                AppConfig.getInstance().setTimbre(timbre);
            }

            @Override
            public void failed(int errorCode, String errMsg) {
                Logger2.logError("LoginUtils", "failed to getMyTTSTimbre, errorCode:" + errorCode + ", errorMsg:" + errMsg);
            }
        });
    }

    /**
     * Reads remote task configs and applies two known entries by their exp_task name; getTaskGroup
     * is called with an empty string argument.
     */
    public static void fetchTaskGroup() {
        AMServer.getTaskGroup("", new AMRetrofitCallback() {
            @Override
            public void success(Object result) {
                if (result != null) {
                    JSONArray jsonArray;
                    try {
                        // The result is serialized and reparsed so that the configs array can be
                        // read with org.json whatever its Java type.
                        JSONObject resultJson = new JSONObject(JsonUtils.toJson(result));
                        if (resultJson.has("configs")) {
                            jsonArray = resultJson.getJSONArray("configs");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // optString returns an empty string for a missing exp_task, so
                                    // such entries match neither branch; if a name appears twice,
                                    // the later entry wins.
                                    if (jsonObject.optString("exp_task").equals("na_glm4plus_config")) {
                                        JSONObject config = jsonObject.optJSONObject("config");
                                        if (config != null) {
                                            // optBoolean yields false when the key is absent,
                                            // which also turns the glm4plus enabled flag off
                                            // below.
                                            boolean use_glm4plus = config.optBoolean("use_glm4plus");
                                            Logger2.logDebug("LoginUtils", " glm4plus success: " + use_glm4plus);
                                            AppConfig.getInstance().setUseGlm4plus(use_glm4plus);
                                            // A false value forces the enabled flag off; a true
                                            // value leaves the enabled flag as it was.
                                            if (!use_glm4plus) {
                                                AppConfig.getInstance().setGlm4plusEnabled(false);
                                            }
                                        }
                                    } else if (jsonObject.optString("exp_task").equals("na_android_config")) {
                                        JSONObject config = jsonObject.optJSONObject("config");
                                        if (config != null) {
                                            // A missing is_native reads as false.
                                            boolean is_native = config.optBoolean("is_native");
                                            Logger2.logDebug("LoginUtils", " native  success: " + is_native);
                                            AppConfig.getInstance().setNative(is_native);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or cast error is logged at debug level and abandons the
                        // remaining entries.
                        Logger2.logDebug("LoginUtils", "success: " + e.toString());
                    }
                }
            }

            @Override
            public void failed(int errorCode, String errMsg) {
                Logger2.logWarn("LoginUtils failed to get tts_config, errorCode:" + errorCode + ", errMsg:" + errMsg);
            }
        });
    }

    /* 远程获取客户端配置 */
    public static void fetchClientConfig(final Context ctx) {
        // Two independent fetches start here, a background GET for feature switches and an
        // asynchronous client-config request; nothing orders them, so either may finish first.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Sends the stored access token as a Bearer authorization header; the URL is
                // clientConfigUrl followed by ctx's version name.
                String key = "Bearer " + AppConfig.getInstance().getAccessToken(AppContext.getInstance().getContext());
                Map<String, String> headers = new HashMap<>();
                headers.put("authorization", key);
                String resp = HttpUtils.httpGet(clientConfigUrl + AppVersionUtils.getVersionName(ctx), headers);
                // An empty or failed response returns without posting the gating event.
                if (TextUtils.isEmpty(resp)) {
                    return;
                }
                Logger2.logInfo("LoginUtils" + " get config, res:" + resp);
                JSONObject jObjRes = null;
                try {
                    jObjRes = new JSONObject(resp);
                    String message = jObjRes.getString("message");
                    if (!TextUtils.isEmpty(message) && message.equals("success")) {
                        // result holds JSON text, so it is parsed a second time, and
                        // feature_config inside it a third time.
                        String result = jObjRes.getString("result");
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jRes = new JSONObject(result);
                            String cfg = jRes.optString("feature_config");
                            if (!TextUtils.isEmpty(cfg)) {
                                JSONObject jCfg = new JSONObject(cfg);
                                // enable_voice_call is saved only when the key exists, so an
                                // absent key keeps the stored setting.
                                boolean feature_voice_call_exist = jCfg.has("enable_voice_call");
                                boolean feature_voice_call = jCfg.optBoolean("enable_voice_call", true);
                                if (feature_voice_call_exist) {
                                    LoginUtils.saveVoiceCallEnabled(feature_voice_call);
                                }
                                // Defaults differ: the splash switch is true when missing, voice
                                // collection is false.
                                boolean defaultSplash = jCfg.optBoolean("enable_default_splash", true);
                                AppConfig.getInstance().setDefaultSplash(AppContext.getInstance().getContext(), defaultSplash);
                                //采集按钮的开关
                                boolean feature_voice_collected = jCfg.optBoolean("enable_voice_collected", false);
                                AppConfig.getInstance().setVoiceCollected(feature_voice_collected);
                                // show_feature_gating_entry is posted whether or not
                                // feature_config is present, and also on a JSON error, but not
                                // when message is not success or result is empty.
                                EventBus.getDefault().post(new EventMessage("show_feature_gating_entry"));
                            } else {
                                EventBus.getDefault().post(new EventMessage("show_feature_gating_entry"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    Analytics.getInstance().trackErrorWithCode("denglu", "getconfiginfo_err", 0, e.getMessage());
                    EventBus.getDefault().post(new EventMessage("show_feature_gating_entry"));
                    e.printStackTrace();
                }
            }
        });


        // Stores privacy, capture example, custom camera and llj_fun as JSON strings, only when a
        // privacy section exists; an exception while serializing skips the setters after it in
        // this order.
        OperationDataSource.INSTANCE.getClientConfigData("clientConfig", new AMRetrofitCallback() {
            @Override
            public void success(Object result) {
                ClientConfigData data = (ClientConfigData) result;
                if (data != null) {
                    if (data.getPrivacy() != null) {
                        try {
                            AppConfig.getInstance().setPrivacyConfig(JsonUtils.toJson(data.getPrivacy()));
                            AppConfig.getInstance().setCaptureExample(JsonUtils.toJson(data.getCapture_example()));
                            AppConfig.getInstance().setCustomCamera(JsonUtils.toJson(data.getCustom_camera()));
                            AppConfig.getInstance().setLljFunEnabled(JsonUtils.toJson(data.getLlj_fun()));
                        } catch (Exception e) {
                            Logger2.logException("LoginUtils", "getClientConfigData success but to json string error", e);
                        }
                    }
                }
            }

            @Override
            public void failed(int errCode, String errMsg) {
            }
        });

    }

    /**
     * Persists the voice-call switch with the app context; fetchClientConfig calls it only when
     * the server sends the key.
     */
    public static void saveVoiceCallEnabled(boolean feature_voice_call) {
        AppConfig.getInstance().setVoiceCallEnabled(AppContext.getInstance().getContext(), feature_voice_call);
    }

    /**
     * Does nothing for a null or finishing activity; otherwise starts the home screen in a cleared
     * task, notifies and clears any pending login status context, then finishes the current
     * activity.
     */
    public static void navigateToHome(Activity currentActivity) {
        if (currentActivity != null && !currentActivity.isFinishing()) {
            Intent intent = new Intent();
            intent.setClassName(currentActivity, "com.torrator.qingyan.homepager.HomePagerActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            currentActivity.startActivity(intent);

            if (LoginParamsStore.getInstance().getStatusContext() != null) {
                Logger2.logInfo("-----> DirectLoginUtil - saveConfigInfoAfterLogin - mLoginStatusContext - login success");
                // Clearing the store right after onLoginSuccess means each stored status context
                // is notified once.
                LoginParamsStore.getInstance().getStatusContext().onLoginSuccess();
                LoginParamsStore.getInstance().clear();
            }

            currentActivity.finish();
        }
    }

    /**
     * fetchTaskGroup, fetchExperiments and fetchUserTimbre start asynchronous requests while
     * markLoginReady sets its flag at once, so loginReady is true before any of those results
     * arrive.
     */
    public static void initLoginData() {
        fetchTaskGroup();
        markLoginReady();
        fetchExperiments();
        fetchUserTimbre();
    }

    /**
     * Writes the public loginReady field directly; nothing here sets it back to false.
     */
    public static void markLoginReady() {
        AppConfig.getInstance().loginReady = true;
    }

    /**
     * Notified by refreshToken after a successful refresh, once the follow-up requests have been
     * started.
     */
    public interface LoginCallback {
        void onComplete();
    }

    /**
     * Blanks both stored tokens but leaves profile fields alone; clearUserState resets those.
     */
    public static void clearLoginCache() {
        AppConfig.getInstance().saveToken(AppContext.getInstance().getContext(), "");
        AppConfig.getInstance().saveRefreshToken(AppContext.getInstance().getContext(), "");
    }

    public static void clearUserState() {
        // Clear all user-related state
        AppConfig.getInstance().setPhone("");
        AppConfig.getInstance().setUserId("");
        AppConfig.getInstance().setMemberStatus(-1);
        // The glm4plus enabled flag goes back to true and the use flag to false, so a later
        // fetchTaskGroup decides use again.
        AppConfig.getInstance().setGlm4plusEnabled(true);
        AppConfig.getInstance().setUseGlm4plus(false);
        AppConfig.getInstance().setBlocked(false);
        AppConfig.getInstance().setBlockWarningText("");
        AppConfig.getInstance().setAppealText("");
        AppConfig.getInstance().setAvatar("");
        AppConfig.getInstance().setSessionId("");
        AppConfig.getInstance().setProfileCache("");
        AppConfig.getInstance().setDeviceToken("");
        AppConfig.getInstance().setLlmChannel("");
    }
}
