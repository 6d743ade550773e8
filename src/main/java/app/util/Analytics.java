/*
 * Collects device, app and identity fields and turns each tracking call into a flat string map of
 * event fields such as bt, md and ct. Every track method hands its map to enqueue, which runs send
 * on the ThreadPool executor. send merges the event with common parameters taken from the shared
 * getInstance() object and posts one JSON body to the reporting endpoint. Identity state is split
 * between instance fields (uuid, requestId) and statics (androidId, deviceFingerprint, portalId)
 * that every instance sees. androidId stays empty until initDeviceId succeeds once canReport
 * allows it, and getDeviceId falls back to uuid until then.
 */
package app.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.home.ChannelUtils;
import app.home.StringUtils;
import logging.Logger2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {
    /**
     * Persisted 32-character uppercase hex id set by initUuid, sent as uuid in every event and
     * returned by getDeviceId while androidId is empty.
     */
    public String uuid;
    public String brand;
    public String deviceModel; //厂商-model
    public String appVersionName; //app versionName
    public int appVersionCode; //app versionCode
    public int sdkVersion; //sdk版本号
    public String osRelease; //系统版本
    public String channel; //app渠道编号
    /**
     * Sent as reid with every event and fixed for the life of the instance, while t is taken anew
     * on each send.
     */
    public String requestId; //实例创建时的时间戳
    /**
     * Static, so all instances share it; the static block loads it, setUserId replaces it, and it
     * is sent as dfid.
     */
    public static String deviceFingerprint = ""; // userId
    /**
     * Set only after canReport passes, so an initDeviceId call made before reporting is allowed is
     * retried on the next call.
     */
    public boolean initialized = false;

    /**
     * Sent unchanged as _s_portal by getCommonParamsWithPortal; it stays empty unless it is
     * assigned from outside this class.
     */
    public static String portalId = "";

    /**
     * Empty until initDeviceId reads it after reporting is allowed.
     */
    public static String androidId = "";

    /**
     * Reuses the uuid saved in AppConfig. Only when none is stored does it generate a random UUID,
     * strip the dashes and uppercase it, then save the result so later launches send the same
     * value. For example, 123e4567-e89b-12d3-a456-426614174000 becomes
     * 123E4567E89B12D3A456426614174000.
     */
    public final void initUuid() {
        uuid = AppConfig.getInstance().getUuid(AppContext.getInstance().getContext());
        if (TextUtils.isEmpty(uuid)) {
            String uuidStr = UUID.randomUUID().toString();
            if (!TextUtils.isEmpty(uuidStr)) {
                uuidStr = uuidStr.replace("-", "");
                uuidStr = uuidStr.toUpperCase();
            }
            uuid = uuidStr;
            AppConfig.getInstance().saveUuid(AppContext.getInstance().getContext(), uuid);
        }
    }

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile Analytics instance;

    /**
     * Creates the shared instance lazily under the class lock. The constructor is public, so other
     * instances can exist, but they share the static ids, and send still reads common fields from
     * this one.
     */
    public static Analytics getInstance() {
        if (null == instance) {
            synchronized (Analytics.class) {
                if (null == instance) {
                    instance = new Analytics();
                }
            }
        }

        return instance;
    }

    static {
        // Runs once when the class loads, before any instance exists, so the saved user id is
        // already in place for the first event.
        deviceFingerprint = AppConfig.getInstance().getUserId(AppContext.getInstance().getContext(), "");
    }

    public Analytics() {
        // Runs first so uuid is set before the log line below and before getDeviceId can fall back
        // to it.
        initUuid();
        brand = Build.BRAND;
        // Joins brand and model with an underscore and then removes all whitespace, so brand X
        // with model A 1 Pro gives X_A1Pro, which is sent as dmodel.
        deviceModel = brand + "_" + Build.MODEL; //厂商-model
        deviceModel = deviceModel.replaceAll("\\s", "");

        sdkVersion = Build.VERSION.SDK_INT;
        osRelease = Build.VERSION.RELEASE;

        PackageManager packageManager = AppContext.getInstance().getContext().getPackageManager();
        // If the package lookup fails, appVersionName and channel stay null and appVersionCode
        // stays 0. The channel is then never read.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(AppContext.getInstance().getContext().getPackageName(), 0);
            appVersionName = packageInfo.versionName;
            appVersionCode = packageInfo.versionCode;

            channel = ChannelUtils.getChannel(AppContext.getInstance().getContext());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        requestId = String.valueOf(System.currentTimeMillis());

        // androidId here is whatever the static holds, which is empty unless initDeviceId has
        // already succeeded.
        Logger2.log("UTReporter version: " + appVersionName + ", code: " + appVersionCode + ", pid: " + channel + ", reid: " + requestId + ", did: "
                + androidId + ", uid: " + uuid + ", OSSdkVer:" + sdkVersion);
    }

	public String getDeviceId() {
		// Because initUuid always leaves uuid non-empty, deid is never empty; it switches from
		// uuid to the Android id after initDeviceId succeeds.
		return TextUtils.isEmpty(androidId) ? uuid : androidId;
	}

	public static boolean canReport() {
		// Within this class, only initDeviceId consults this gate.
		return AppConfig.getInstance().isReportAllowed(AppContext.getInstance().getContext());
    }

    /**
     * Substring test for the default reporting host followed by a slash, matched anywhere in the
     * string; null or empty input gives false.
     */
    public static boolean isAnalyticsUrl(String event) {
        if (TextUtils.isEmpty(event)) {
            return false;
        }

        return event.indexOf("analysis.example/") != -1;
    }

    /**
     * Starts with bt=pv and md=ct and then copies every business entry, so a caller key named bt
     * or md overrides those defaults. businessParams must not be null, since entrySet is called on
     * it.
     */
    public void trackPageView(String ct, Map<String, ?> businessParams) {

        Map<String, String> desiredParams = new HashMap<>();
        desiredParams.put("bt", "pv");
        if (!TextUtils.isEmpty(ct)) desiredParams.put("md", ct);

        Set<? extends Map.Entry<String, ?>> paramEntries = businessParams.entrySet();

        for (Map.Entry<String, ?> entry : paramEntries) {
            // Non-null values are turned into strings by String.valueOf, so an Integer 3 becomes
            // "3". Null values stay null and end up absent from the JSON that send builds.
            desiredParams.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }

        enqueue(desiredParams);
    }

    /**
     * Sends a fixed pf event with the caller's text under extra and the stored start count under
     * ctnm; a count of 5 is sent as "5".
     */
    public void trackAppStart(String ctvl) {

        Map<String, String> desiredParams = new HashMap<>();
        desiredParams.put("bt", "pf");
        desiredParams.put("ct", "app_start");
        desiredParams.put("md", "start");
        desiredParams.put("extra", ctvl);
		desiredParams.put("ctnm", String.valueOf(AppConfig.getInstance().getStartCount(AppContext.getInstance().getContext())));

        enqueue(desiredParams);
    }

    public final void enqueue(Map<String, String> params) {
        // The map is passed on without copying, so the caller must not change it afterwards. send
        // and its HTTP post run on the executor, not on the caller's thread.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Analytics.postParams(Analytics.this, params);
            }
        });
    }

    public void initDeviceId() {
        // After one successful run, later calls return at once.
        if (initialized) {
            return;
        }

		// Returns without setting initialized, so a call made after reporting becomes allowed
		// still reads the Android id.
		if (!Analytics.canReport()) {
			return;
		}

        // Set before the lookup, so later calls skip it even if the value comes back empty.
        initialized = true;

        androidId = Settings.System.getString(AppContext.getInstance().getContext().getContentResolver(), Settings.System.ANDROID_ID);
        Logger2.d("UTReporter ", "current deviceId:" + androidId);
    }

    /**
     * Sends parameter ct under key md and ctvl under key ct, after cutting ctvl to its first 256
     * chars. Empty values are left out, not sent as empty strings.
     */
    public void trackError(String ct, String ctvl) {
        if (!TextUtils.isEmpty(ctvl) && ctvl.length() > 256) {
            ctvl = ctvl.substring(0, 256);
        }
        Map<String, String> desiredParams = new HashMap<>();
        desiredParams.put("bt", "er");
        if (!TextUtils.isEmpty(ct)) desiredParams.put("md", ct);
        if (!TextUtils.isEmpty(ctvl)) desiredParams.put("ct", ctvl);

        enqueue(desiredParams);
    }

    public void trackErrorWithCode(String ct, String ctvl, int ctnm, String ctnt) {
        if (!TextUtils.isEmpty(ctvl) && ctvl.length() > 256) {
            ctvl = ctvl.substring(0, 256);
        }
        Map<String, String> desiredParams = new HashMap<>();
        desiredParams.put("bt", "er");
        if (!TextUtils.isEmpty(ct)) desiredParams.put("md", ct);
        if (!TextUtils.isEmpty(ctvl)) desiredParams.put("ct", ctvl);
        // Adds erdt only when there is a code or a message; a zero code or an empty message is
        // written as nothing. Code 404 with no message gives code:404;msg:, code 0 with message
        // timeout gives code:;msg:timeout, and with neither no erdt is added.
        if (ctnm != 0 || !TextUtils.isEmpty(ctnt)) {
            desiredParams.put("erdt", "code:" + (ctnm == 0 ? "" : ctnm) + ";msg:" + (TextUtils.isEmpty(ctnt) ? "" : ctnt));
        }

        enqueue(desiredParams);
    }

    public void trackErrorWithExtra(String ct, String ctvl, int ctnm, String ctnt, String extra) {
        if (!TextUtils.isEmpty(ctvl) && ctvl.length() > 256) {
            ctvl = ctvl.substring(0, 256);
        }
        Map<String, String> desiredParams = new HashMap<>();
        desiredParams.put("bt", "er");
        if (!TextUtils.isEmpty(ct)) desiredParams.put("md", ct);
        if (!TextUtils.isEmpty(ctvl)) desiredParams.put("ct", ctvl);
        if (ctnm != 0 || !TextUtils.isEmpty(ctnt)) {
            desiredParams.put("erdt", "code:" + (ctnm == 0 ? "" : ctnm) + ";msg:" + (TextUtils.isEmpty(ctnt) ? "" : ctnt));
        }
        if (!TextUtils.isEmpty(extra)) {
            // extra is capped at 512 chars, twice the limit on ctvl.
            extra = extra.length() > 512 ? extra.substring(0, 512) : extra;
            desiredParams.put("extra", extra);
        }
        enqueue(desiredParams);
    }

    /**
     * Same fields as getCommonParamsWithPortal but without exp_groups, _s_portal and _n_is_vip;
     * send uses the portal variant, not this one.
     */
    public Map<String, String> getCommonParams() {
        Map<String, String> commonParams = new HashMap<>();

        commonParams.put("tm", "android"); //客户端类型
        commonParams.put("pd", "zhiqi"); //app名称
        commonParams.put("deid", getDeviceId()); //Android device id
        commonParams.put("dfid", getDeviceFingerprint());
        commonParams.put("usid", AppConfig.getInstance().getSessionId());
        commonParams.put("reid", requestId);
        commonParams.put("vs", appVersionName); // App 版本
        commonParams.put("fr", channel); //App 渠道号
        commonParams.put("ffr", AppConfig.getInstance().getFirstChannel(AppContext.getInstance().getContext()));
        // Taken on each call, so each event carries its own send time.
        commonParams.put("t", String.valueOf(System.currentTimeMillis()));
        commonParams.put("dmodel", deviceModel); //手机型号
        commonParams.put("vercode", String.valueOf(appVersionCode));
        commonParams.put("uuid", uuid); //UUID
        commonParams.put("osv", osRelease);
        // A constant; it is not read from the device.
        commonParams.put("abi", "64");
        commonParams.put("ossdk", String.valueOf(sdkVersion));
        commonParams.put("pf", "android");
        // "1" when the user is not logged in, "0" when logged in.
        commonParams.put("_n_is_guest", AppConfig.getInstance().isLoggedIn() ? "0" : "1"); // 登录状态
        commonParams.put("_s_byte_id", AppConfig.deviceId);
        commonParams.put("_s_ssid", AppConfig.ssid);

        return commonParams;
    }

	/**
	 * send builds every event from this method, so a new common field must be added here to reach
	 * the server.
	 */
	public final Map getCommonParamsWithPortal() {
		Map<String, String> commonParams = new HashMap<>();

		commonParams.put("tm", "android"); //客户端类型
		commonParams.put("pd", "zhiqi"); //app名称
		commonParams.put("deid", getDeviceId()); //Android device id
		commonParams.put("dfid", getDeviceFingerprint());
		commonParams.put("usid", AppConfig.getInstance().getSessionId());
		commonParams.put("reid", requestId);
		commonParams.put("vs", appVersionName); // App 版本
		commonParams.put("fr", channel); //App 渠道号
		commonParams.put("ffr", AppConfig.getInstance().getFirstChannel(AppContext.getInstance().getContext()));
		commonParams.put("t", String.valueOf(System.currentTimeMillis()));
		commonParams.put("dmodel", deviceModel); //手机型号
		commonParams.put("vercode", String.valueOf(appVersionCode));
		commonParams.put("uuid", uuid); //UUID
		commonParams.put("osv", osRelease);
		commonParams.put("abi", "64");
		commonParams.put("ossdk", String.valueOf(sdkVersion));
		commonParams.put("pf", "android");
		commonParams.put("exp_groups", AppConfig.getInstance().getExpGroups());
		commonParams.put("_s_portal", portalId);
		commonParams.put("_n_is_vip", getVipState());
        commonParams.put("_n_is_guest", AppConfig.getInstance().isLoggedIn() ? "0" : "1"); // 登录状态
        commonParams.put("_s_byte_id", AppConfig.deviceId);
        commonParams.put("_s_ssid", AppConfig.ssid);

		return commonParams;
	}

    /**
     * Null or empty clears the id to the empty string. The value is static and saved to AppConfig,
     * so every instance and later launches see it.
     */
    public void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            deviceFingerprint = userId;
        } else {
            deviceFingerprint = "";
        }
        AppConfig.getInstance().saveUserId(AppContext.getInstance().getContext(), deviceFingerprint);
    }

    public String getDeviceFingerprint() {
        return deviceFingerprint;
    }

    /**
     * Unlike the other track methods, no bt is forced, and emptiness is tested with
     * StringUtils.isEmptyFlag rather than TextUtils.isEmpty. Note the key mapping: ct goes under
     * md and ctvl under ct.
     */
    public void trackEvent(String bt, String ct, String ctvl, String extra) {
        Map<String, String> desiredParams = new HashMap<>();
        if (!StringUtils.isEmptyFlag(bt)) desiredParams.put("bt", bt);
        if (!StringUtils.isEmptyFlag(ct)) desiredParams.put("md", ct);
        if (!StringUtils.isEmptyFlag(ctvl)) desiredParams.put("ct", ctvl);
        if (!StringUtils.isEmptyFlag(extra)) desiredParams.put("extra", extra);

        enqueue(desiredParams);
    }

    /**
     * action becomes bt, but business entries copied afterwards can replace it; businessParams
     * must be non-null.
     */
    public void trackAction(String action, Map<String, ?> businessParams) {
        Map<String, String> desiredParams = new HashMap<>();
        desiredParams.put("bt", action);

        Set<? extends Map.Entry<String, ?>> paramEntries = businessParams.entrySet();
        for (Map.Entry<String, ?> entry : paramEntries) {
            desiredParams.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }

        enqueue(desiredParams);
    }

    /**
     * A pv event with ct fixed to launch and no md, unlike trackPageEnter, which puts its ct
     * argument under md.
     */
    public void trackLaunch() {
        Map<String, String> desiredParams = new HashMap<>();
        desiredParams.put("bt", "pv");
        desiredParams.put("ct", "launch");

        enqueue(desiredParams);
    }

    public void trackClick(String ct, String ctvl) {
        if (!TextUtils.isEmpty(ctvl) && ctvl.length() > 256) {
            ctvl = ctvl.substring(0, 256);
        }

        Map<String, String> desiredParams = new HashMap<>();
        desiredParams.put("bt", "cl");
        if (!TextUtils.isEmpty(ct)) desiredParams.put("md", ct);
        if (!TextUtils.isEmpty(ctvl)) desiredParams.put("ct", ctvl);

        enqueue(desiredParams);
    }

    /**
     * Here ct is the argument cut to 256 chars, while ctvl is sent uncut under its own key ctvl.
     */
    public void trackClickWithValue(String md, String ct, String ctvl) {
        if (!TextUtils.isEmpty(ct) && ct.length() > 256) {
            ct = ct.substring(0, 256);
        }

        Map<String, String> desiredParams = new HashMap<>();
        desiredParams.put("bt", "cl");
        if (!TextUtils.isEmpty(md)) desiredParams.put("md", md);
        if (!TextUtils.isEmpty(ct)) desiredParams.put("ct", ct);
        if (!TextUtils.isEmpty(ctvl)) desiredParams.put("ctvl", ctvl);

        enqueue(desiredParams);
    }

    /**
     * Click counterpart of trackPageView: caller keys can replace bt and md, and businessParams
     * must be non-null.
     */
    public void trackClickWithParams(String ct, Map<String, ?> businessParams) {
        Map<String, String> desiredParams = new HashMap<>();
        desiredParams.put("bt", "cl");
        if (!TextUtils.isEmpty(ct)) desiredParams.put("md", ct);

        Set<? extends Map.Entry<String, ?>> paramEntries = businessParams.entrySet();
        for (Map.Entry<String, ?> entry : paramEntries) {
            desiredParams.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }

        enqueue(desiredParams);
    }

    /**
     * Same shape as trackClick, with bt set to pf.
     */
    public void trackPf(String ct, String ctvl) {
        if (!TextUtils.isEmpty(ctvl) && ctvl.length() > 256) {
            ctvl = ctvl.substring(0, 256);
        }

        Map<String, String> desiredParams = new HashMap<>();
        desiredParams.put("bt", "pf");
        if (!TextUtils.isEmpty(ct)) desiredParams.put("md", ct);
        if (!TextUtils.isEmpty(ctvl)) desiredParams.put("ct", ctvl);

        enqueue(desiredParams);
    }

    /**
     * Same shape as trackClickWithValue, with bt set to pf.
     */
    public void trackPfWithValue(String md, String ct, String ctvl) {
        if (!TextUtils.isEmpty(ct) && ct.length() > 256) {
            ct = ct.substring(0, 256);
        }

        Map<String, String> desiredParams = new HashMap<>();
        desiredParams.put("bt", "pf");
        if (!TextUtils.isEmpty(md)) desiredParams.put("md", md);
        if (!TextUtils.isEmpty(ct)) desiredParams.put("ct", ct);
        if (!TextUtils.isEmpty(ctvl)) desiredParams.put("ctvl", ctvl);

        enqueue(desiredParams);
    }

    public void trackPfWithParams(String ct, Map<String, ?> businessParams) {
        Map<String, String> desiredParams = new HashMap<>();
        desiredParams.put("bt", "pf");
        if (!TextUtils.isEmpty(ct)) desiredParams.put("md", ct);

        Set<? extends Map.Entry<String, ?>> paramEntries = businessParams.entrySet();
        for (Map.Entry<String, ?> entry : paramEntries) {
            desiredParams.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }

        enqueue(desiredParams);
    }

    public void trackPageEnter(String ct, String ctvl) {
        if (!TextUtils.isEmpty(ctvl) && ctvl.length() > 256) {
            ctvl = ctvl.substring(0, 256);
        }

        Map<String, String> desiredParams = new HashMap<>();
        desiredParams.put("bt", "pv");
        if (!TextUtils.isEmpty(ct)) desiredParams.put("md", ct);
        if (!TextUtils.isEmpty(ctvl)) desiredParams.put("ct", ctvl);

        enqueue(desiredParams);
    }

    public void trackPageEnterWithData(String ct, String ctvl, String ctvr) {
        if (!TextUtils.isEmpty(ctvl) && ctvl.length() > 256) {
            ctvl = ctvl.substring(0, 256);
        }

        Map<String, String> desiredParams = new HashMap<>();
        desiredParams.put("bt", "pv");
        if (!TextUtils.isEmpty(ct)) desiredParams.put("md", ct);
        if (!TextUtils.isEmpty(ctvl)) desiredParams.put("ct", ctvl);
        // ctvr is sent under pdt with no length cap.
        if (!TextUtils.isEmpty(ctvr)) desiredParams.put("pdt", ctvr);

        enqueue(desiredParams);
    }

    /**
     * Status 2 gives "1", and -1 gives the empty string, which send keeps as a present but empty
     * field. Any other value, including 0 and 1, gives "0".
     */
    public final String getVipState() {
        int state = AppConfig.getInstance().getVipStatus();
        if (state == 2) {
            return "1";
        }
        if (state == -1) {
            return "";
        }
        return "0";
    }

    /**
     * Static bridge used by the enqueue task to call send on the given instance.
     */
    public static void postParams(Analytics analytics, Map params) {
        analytics.send(params);
    }

    /**
     * Builds one JSON object with every common field at the top level. When businessParams is
     * non-empty, the event is added as the single object of a data_list array, as in {tm: android,
     * ..., data_list: [{bt: cl, md: home}]}. A null or empty event map sends the common fields
     * alone.
     */
    public final void send(Map businessParams){

        JSONObject commonParamsJsonObject = new JSONObject();
        // Common fields come from the shared instance, not from this one, so the shared requestId,
        // uuid and channel are sent even when send runs on another instance.
        Map commonParams = Analytics.getInstance().getCommonParamsWithPortal();

        Iterator commonParamIterator = commonParams.entrySet().iterator();
        while (commonParamIterator.hasNext()) {
            Map.Entry<String, String> commonParamEntry = (Map.Entry<String, String>)commonParamIterator.next();
            String commonParamName = commonParamEntry.getKey();
            String commonParamValue = commonParamEntry.getValue();

            try {
                // With org.json a null value removes the key, so a null uuid or channel is left
                // out instead of being sent as null.
                commonParamsJsonObject.put(commonParamName, commonParamValue);
            } catch (JSONException e) {
                Logger2.d("UTReporter ", "failed to put commonParams, key:" + commonParamName + ", value:" + commonParamValue);
            }
        }

        JSONArray businessParamsArray;
        if (businessParams != null && !businessParams.isEmpty()) {
            businessParamsArray = new JSONArray();
            JSONObject businessParamsJsonObject = new JSONObject();

            Iterator businessParamIterator = businessParams.entrySet().iterator();
            while (businessParamIterator.hasNext()) {
                Map.Entry<String, String> businessParamEntry = (Map.Entry<String, String>)businessParamIterator.next();
                String businessParamName = businessParamEntry.getKey();
                String businessParamValue = businessParamEntry.getValue();

                // A failing entry is logged and skipped, and the rest of the event is still sent.
                try {
                    businessParamsJsonObject.put(businessParamName, businessParamValue);
                } catch (JSONException e) {
                    Logger2.d("UTReporter ", "failed to put businessParams, key:" + businessParamName + ", value:" + businessParamValue);
                }
            }

            businessParamsArray.put(businessParamsJsonObject);

            try {
                commonParamsJsonObject.put("data_list", businessParamsArray);
            } catch (JSONException e) {
                Logger2.d("UTReporter ", "failed to put array, businessParamsArray:" + businessParamsArray);
            }
        }

        // With a custom host, the path is appended to apiHost with no separator added, so apiHost
        // must end with a slash for the path to join correctly.
        String analyticsUrl = AppConfig.getInstance().isCustomHostEnabled()
                ? AppConfig.getInstance().apiHost + "bdms/p.gif" : "https://analysis.example/bdms/p.gif";
        HttpUtils.httpPostJsonNoHeaders(analyticsUrl, commonParamsJsonObject);
    }
}
