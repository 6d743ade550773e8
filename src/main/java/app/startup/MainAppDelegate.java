/*
 * Startup for the app's main process. attachBaseContext records the start time, and onCreate runs
 * the base setup, then stops unless the user has agreed to the privacy policy. With consent it
 * sets up device IDs, analytics, deep linking, night mode, push collection and MQTT. It also
 * registers foreground and background callbacks that refresh client config and token on timers,
 * and it reports launch time measured from the start time. The three timestamp fields at the end
 * are shared between onCreate and those callbacks.
 */
package app.startup;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jiguang.jmlinksdk.api.JMLinkAPI;
import cn.jpush.android.api.JPushInterface;

import com.torrator.qingyan.ForegroundMonitor;
import com.torrator.qingyan.network.mqtt.MqttManager;
import com.torrator.qingyan.push.MqttListenerService;

import app.auth.LoginUtils;
import app.core.AppMonitor;
import app.home.ChannelUtils;
import app.home.NotifyUtils;
import app.home.PushCollectConfig;
import logging.Logger2;
import app.tts.TtsQueue;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppInstallChecker;
import app.util.DarkModeUtils;
import androidx.core.content.ContextCompat;
import oaid.OaidHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tracker.Tracker;
import tracker.TrackerConfig;
import tracker.TrackerObserver;
import tracker.TrackerUriConfig;

public class MainAppDelegate extends BaseAppDelegate {

    /**
     * Static so the time recorded in attachBaseContext is still there in onCreate; 0 means it was
     * not recorded, which onCreate checks before setting it itself.
     */
    public static long appStartTime = 0;

    public final String logTag = "MainProcessLauncher ";

    @Override
    public void prepare() {
        super.prepare();
        prepareContext(AppContext.getInstance().getContext());
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appStartTime = System.currentTimeMillis();
        Log.d(logTag, "attachBaseContext: " + appStartTime);
    }

    /**
     * Builds the tracker config from the install channel and turns off automatic tracking, web
     * collection and auto start before init; encryption is on and tracker logging is off. The
     * observer copies device ID and ssid into AppConfig both when the IDs first load and when they
     * change remotely. The channel is also set as header info under key fr.
     */
    public final void initAnalytics() {
        String channel = ChannelUtils.getChannel(AppContext.getInstance().getContext());
        TrackerConfig config = new TrackerConfig("YOUR_APP_ID", channel);
        config.setUriConfig(TrackerUriConfig.createByDomain("https://gator.volces.com", null));
        config.setAutoTrackEnabled(false);
        config.setWebCollectEnabled(false);
        config.setAutoStartEnabled(false);
        Tracker.setEncryptEnabled(true);
        Tracker.setLogEnabled(false);
        // 初始化收集
        Tracker.init(AppContext.getInstance().getContext(), config);
        // 设置动态参数事件监听
        Tracker.addObserver(new TrackerObserver() {
            @Override
            public void onRemoteIdChanged(boolean changed, String oldDeviceId, String newDeviceId, String oldInstallId,
                                          String newInstallId, String oldSsid, String newSsid) {
                AppConfig.deviceId = newDeviceId;
                AppConfig.ssid = newSsid;
            }

            @Override
            public void onAbVidsChanged(String vids, String externalVids) {
            }

            @Override
            public void onIdLoaded(String deviceId, String installId, String ssid) {
                AppConfig.deviceId = deviceId;
                AppConfig.ssid = ssid;
            }

            @Override
            public void onRemoteConfigGet(boolean changed, JSONObject jsonObject) {
            }

            @Override
            public void onRemoteAbConfigGet(boolean changed, JSONObject jsonObject) {
            }
        });
        HashMap map = new HashMap();
        map.put("fr", channel);
        Tracker.setHeaderInfo(map);
    }

    public final void initMqtt() {
        String groupId = AppConfig.getInstance().isTestEnv() ? "GID_TEST" : "GID_PROD";
        String clientId = groupId + "@@@" + Analytics.androidId;
        MqttManager.init(AppContext.getInstance().getContext(), "YOUR_ACCESS_KEY_ID",
                "YOUR_INSTANCE_ID", clientId, "YOUR_ACCESS_KEY_SECRET");
        ContextCompat.startForegroundService(AppContext.getInstance().getContext(),
                new Intent(AppContext.getInstance().getContext(), MqttListenerService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The consent state goes to JCollectionAuth before the check, so a refusal is passed on
        // too. Without consent nothing below runs, not even MQTT.
        boolean agreePrivacy = AppConfig.getInstance().isPrivacyAgreed(getContext());
        JCollectionAuth.setAuth(getContext(), agreePrivacy);
        if (!agreePrivacy) {
            Log.d(logTag, "onCreate called. stop init!! u must agree privacy agreement.");
            return;
        }
        OaidHelper.getInstance().init(getContext());
        Analytics.getInstance().initDeviceId();
        Analytics.getInstance().trackLaunch();
        AppMonitor.getInstance().initAndStart();
        // Setting both refresh clocks here turns on the timed refreshes in the foreground
        // callback, which skips any clock still at 0.
        lastDeviceRefreshTime = System.currentTimeMillis();
        lastTokenRefreshTime = System.currentTimeMillis();
        // Set here only when attachBaseContext has not already recorded a start stamp.
        if (appStartTime == 0) {
            appStartTime = System.currentTimeMillis();
        }
        initAnalytics();
        JMLinkAPI.getInstance().init(getContext());
        JMLinkAPI.getInstance().setDebugMode(AppInstallChecker.isDebuggable());
        DarkModeUtils.initNightMode(getApplication());
        // TtsQueue binds its vehicle service only when ChannelUtils.isByd matches the channel.
        if (ChannelUtils.isByd(getContext())) {
            TtsQueue.bindVehicleService();
        }

        PushCollectConfig.INSTANCE.configureCollection(getContext());

        // These callbacks run on each switch between foreground and background, and they read and
        // update backgroundTime and both refresh clocks.
        ForegroundMonitor.registerForegroundCallbacks(getApplication(), new ForegroundMonitor.ForegroundState() {
            @Override
            public void onForeground() {
                // A return within 5 s of going to the background sets launchSource to 13. For
                // example, backgrounded at 10,000 ms and back at 13,000 ms gives 3,000 < 5,000.
                // Otherwise launchSource stays at the 1 set by onBackground; backgroundTime starts
                // at 0, so the first foreground event never matches.
                if (System.currentTimeMillis() - backgroundTime < 5000) {
                    AppConfig.launchSource = 13;
                }
                Analytics.getInstance().trackAppStart("热启");
                JPushInterface.setBadgeNumber(getContext(), -1);

                // Client config is fetched again at most once an hour, on coming to the
                // foreground: 60 × 60 × 1000 = 3,600,000 ms since the last fetch. The clock is
                // reset before the fetch starts.
                if (lastDeviceRefreshTime > 0 && System.currentTimeMillis() - lastDeviceRefreshTime > 60L * 60L * 1000L) {
                    lastDeviceRefreshTime = System.currentTimeMillis();
                    LoginUtils.fetchClientConfig(getContext());
                }

                // Same pattern with a two-hour window of 7,200,000 ms; each refresh is also
                // tracked as a performance event.
                if (lastTokenRefreshTime > 0 && System.currentTimeMillis() - lastTokenRefreshTime > 2L * 60L * 60L * 1000L) {
                    lastTokenRefreshTime = System.currentTimeMillis();
                    LoginUtils.refreshToken(null);
                    Analytics.getInstance().trackPf("token_refresh_foreground", "token_refresh_foreground");
                }
                Logger2.debug(logTag, "App - 处于前台");
                AppConfig.getInstance().inBackground = false;
                // A notification held back while in the background is broadcast once on return,
                // and then the flag is cleared.
                if (AppConfig.getInstance().pendingNotification) {
                    NotifyUtils.broadcastNotification();
                    AppConfig.getInstance().pendingNotification = false;
                }
            }

            @Override
            public void onBackground() {
                Logger2.debug(logTag, "App - 处于后台");
                // Resets launchSource to 1 and records backgroundTime for the 5 s check in
                // onForeground.
                AppConfig.launchSource = 1;
                AppConfig.getInstance().inBackground = true;
                backgroundTime = System.currentTimeMillis();
            }
        });

        // Launch time runs from the recorded start time to this point. For example, a start at
        // 1,000 ms and now 1,850 ms reports ctnm "850", along with the dark mode status.
        if (appStartTime > 0) {
            long useTime = System.currentTimeMillis() - appStartTime;
            Logger2.debug(logTag, "MainActivity首页打开时间: " + useTime);
            Map data = new HashMap(4);
            data.put("md", "launch");
            data.put("ct", "launch_time");
            data.put("ctnm", useTime + "");
            Analytics.getInstance().trackAction("pf", data);
            DarkModeUtils.reportDarkModeStatus(getContext(), "start");
        }

        // MQTT starts last, after Analytics.initDeviceId has run above, because the client ID
        // reads Analytics.androidId.
        initMqtt();
    }


    public final void prepareContext(Context context) {
    }

    /**
     * Time the app last went to the background; it stays 0 until the first onBackground.
     */
    public long backgroundTime;

    /**
     * Set in onCreate and reset by the foreground callback each time the hourly config fetch runs.
     */
    public long lastDeviceRefreshTime;

    /**
     * Same role as lastDeviceRefreshTime, for the two-hour token refresh.
     */
    public long lastTokenRefreshTime;
}
