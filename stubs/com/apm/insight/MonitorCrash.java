/*
 * Stand-in for ByteDance's crash monitor (com.apm.insight.MonitorCrash);
 * no registry serves ByteDance's APM SDK, and its monitoring server can't be had. A plain stand-in: it keeps its settings and whether it was started, and reports nothing.
 */
package com.apm.insight;

import android.app.Application;

public class MonitorCrash {
    private final Config config;
    private volatile boolean started;

    private MonitorCrash(Config config) {
        this.config = config;
    }

    public static MonitorCrash init(Application application, Config config) {
        MonitorCrash monitor = new MonitorCrash(config);
        if (config.autoStart) {
            monitor.start();
        }
        return monitor;
    }

    public void start() {
        started = true;
    }

    public static class Config {
        private final String appId;
        private String token;
        private IDynamicParams dynamicParams;
        private boolean autoStart = true;

        private Config(String appId) {
            this.appId = appId;
        }

        public static Config app(String appId) {
            return new Config(appId);
        }

        public Config token(String token) {
            this.token = token;
            return this;
        }

        public Config dynamicParams(IDynamicParams dynamicParams) {
            this.dynamicParams = dynamicParams;
            return this;
        }

        public Config exitType(ExitType exitType) {
            return this;
        }

        public Config enableApmPlusLog(boolean enable) {
            return this;
        }

        public Config crashProtect(boolean enable) {
            return this;
        }

        public Config autoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return this;
        }

        public Config debugMode(boolean debugMode) {
            return this;
        }

        public Config build() {
            return this;
        }

        public interface IDynamicParams {
            String getDid();

            String getUserId();
        }
    }
}
