/*
 * Sets up crash reporting and performance monitoring through one process-wide instance. init()
 * fixes the monitor switches and picks the release or debug credentials by whether the app is
 * debuggable. On its first call only, it builds the MonitorCrash client with auto-start off and
 * initialises ApmInsight and its log. startMonitors() then starts the crash client and the
 * ApmInsight monitors, guarded by its own static flag so that repeat calls do nothing. The crash
 * client and both flags are static and shared by every caller, and init must run before
 * startMonitors for the crash client to exist.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.apm.insight.ExitType;
import com.apm.insight.MonitorCrash;
import com.apm.insight.log.VLog;
import com.bytedance.apm.insight.ApmInsight;
import com.bytedance.apm.insight.ApmInsightInitConfig;
import com.bytedance.apm.insight.IActivityLeakListener;
import com.bytedance.apm.insight.IDynamicParams;

import app.home.ChannelUtils;
import logging.Logger2;
import app.monitor.MonitorSwitches;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppInstallChecker;

public class AppMonitor {
    /**
     * Release credentials; selectCredentials copies this pair, or the debug pair below, into the
     * instance fields appId and token.
     */
    public static String releaseAppId = "YOUR_APM_APP_ID";
    public static String releaseToken = "YOUR_APM_TOKEN";
    public static String debugAppId = "YOUR_APM_APP_ID";
    public static String debugToken = "YOUR_APM_TOKEN";

    /**
     * Created by initMonitorCrash and started in startMonitors; it stays null until init has run,
     * which is why startMonitors checks it before calling start.
     */
    public static MonitorCrash crashMonitor;
    /**
     * Set once and never cleared, so the crash and APM initialisation run at most once per process
     * whatever the number of init calls.
     */
    public static boolean crashInitDone;
    public static boolean apmStarted;

    /**
     * Read by both initMonitorCrash and startMonitors, so selectCredentials has to run before
     * either of them.
     */
    public String appId = releaseAppId;
    public String token = releaseToken;


    /**
     * The nested class creates the single instance when it is first loaded, which Java's class
     * initialisation does lazily and only once.
     */
    public abstract static class Holder {
        public static final AppMonitor instance = new AppMonitor();

        public static AppMonitor getInstance() {
            return instance;
        }
    }

    public static AppMonitor getInstance() {
        return Holder.getInstance();
    }

    public final void configureSdkSwitches() {
        MonitorSwitches.setVerboseEnabled(false);
        MonitorSwitches.setDebugEnabled(false);
        MonitorSwitches.setReportEnabled(true);
        MonitorSwitches.setCrashEnabled(true);
        MonitorSwitches.setAnrEnabled(true);
        MonitorSwitches.setTestEnabled(false);
    }

    /**
     * Resets to the release pair before the check, so each call reflects the current debuggable
     * state rather than an earlier choice.
     */
    public final void selectCredentials() {
        appId = releaseAppId;
        token = releaseToken;
        if (AppInstallChecker.isDebuggable()) {
            appId = debugAppId;
            token = debugToken;
        }
    }

    /**
     * Initialises ApmInsight and then VLog on the same Application taken from AppContext.
     */
    public final void initApmInsight() {
        Application app = AppContext.getInstance().getApplication();
        ApmInsight.getInstance().init(app);
        VLog.init(app, 20);
    }

    public final void initMonitorCrash() {
        // autoStart(false) keeps the crash client idle after init until startMonitors calls
        // start(), and debugMode follows the same debuggable check used for the credentials.
        MonitorCrash.Config config = MonitorCrash.Config.app(appId).token(token)
                .dynamicParams(new MonitorCrash.Config.IDynamicParams() {
                    @Override
                    public String getDid() {
                        // Uses the device id stored in AppConfig, with an empty default, and falls
                        // back to the Analytics device id whenever that value is empty or null.
                        String did = AppConfig.getInstance().getDeviceId(AppContext.getInstance().getContext(), "");
                        return TextUtils.isEmpty(did) ? Analytics.getInstance().getDeviceId() : did;
                    }

                    @Override
                    public String getUserId() {
                        return AppConfig.getInstance().getUserId();
                    }
                }).exitType(ExitType.EXCEPTION).enableApmPlusLog(true).crashProtect(true).autoStart(false).
                        debugMode(AppInstallChecker.isDebuggable())
                .build();
        crashMonitor = MonitorCrash.init(AppContext.getInstance().getApplication(), config);
    }

    /**
     * The flag is set before the two init calls, so a call that throws part way still counts as
     * done and the later calls return at once.
     */
    public final void initOnce() {
        if (crashInitDone) {
            return;
        }
        crashInitDone = true;
        this.initMonitorCrash();
        this.initApmInsight();
    }

    /**
     * Order matters: the switches and credentials must be set before initOnce, because the crash
     * config captures appId and token when it is built. A later init re-selects the credentials,
     * but initOnce skips, so the crash client keeps the first pair.
     */
    public void init() {
        configureSdkSwitches();
        selectCredentials();
        initOnce();
    }

    /**
     * The main process's start after privacy consent: prepare both monitors, then start them.
     */
    public void initAndStart() {
        init();
        startMonitors();
    }

    /**
     * The crash client is started before ApmInsight. A null client, when init was never called, is
     * skipped, and the APM monitors still start.
     */
    public void startMonitors() {
        if (apmStarted) {
            return;
        }
        apmStarted = true;
        if (crashMonitor != null) {
            crashMonitor.start();
        }
        ApmInsightInitConfig.Builder builder = ApmInsightInitConfig.builder();
        // Builds the APM config from the current appId, token and channel, enabling block, FPS,
        // memory, CPU, disk, traffic, page, network and start monitoring, with battery monitoring
        // off.
        builder.aid(appId)
                .token(token)
                .blockDetect(true).seriousBlockDetect(true)
                .fpsMonitor(true)
                .enableHybridMonitor(true)
                .memoryMonitor(true)
                .batteryMonitor(false)
                .debugMode(AppInstallChecker.isDebuggable()).channel(ChannelUtils.getChannel(AppContext.getInstance().getContext()))
                .enableLogRecovery(true).cpuMonitor(true)
                .diskMonitor(true)
                .trafficMonitor(true)
                .operateMonitor(true)
                .startMonitor(true)
                .pageMonitor(true)
                .netMonitor(true)
                .enableAPMPlusLocalLog(true)
                .detectActivityLeak(new IActivityLeakListener() {
                    @Override
                    public void onActivityLeaked(Activity activity) {
                        // A leaked activity is only logged by its local class name; nothing else
                        // is done with it.
                        Logger2.info("Activity Leak", activity.getLocalClassName());
                    }
                })
                .setDynamicParams(new IDynamicParams() {
                    // Only the user id and device id are supplied as dynamic parameters; the ssid,
                    // AB SDK version and unique user id are returned as null.
                    @Override
                    public String getSsid() {
                        return null;
                    }

                    @Override
                    public String getAbSdkVersion() {
                        return null;
                    }

                    @Override
                    public String getUserId() {
                        return AppConfig.getInstance().getUserId();
                    }

                    @Override
                    public String getUserUniqueID() {
                        return null;
                    }

                    @Override
                    public String getDid() {
                        // Same fallback as the crash config: the stored device id first, the
                        // Analytics device id when that is empty.
                        String did = AppConfig.getInstance().getDeviceId(AppContext.getInstance().getContext(), "");
                        return TextUtils.isEmpty(did) ? Analytics.getInstance().getDeviceId() : did;
                    }
                });
        ApmInsight.getInstance().start(builder.build());
    }
}
