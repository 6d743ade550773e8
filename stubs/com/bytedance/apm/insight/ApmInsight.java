/*
 * Stand-in for ByteDance's ApmInsight performance monitor (com.bytedance.apm.insight.ApmInsight);
 * no registry serves ByteDance's APM SDK, and its monitoring server can't be had. A plain stand-in: it keeps whether it was set up and started, and measures nothing.
 */
package com.bytedance.apm.insight;

import android.app.Application;

public class ApmInsight {
    private static final ApmInsight INSTANCE = new ApmInsight();

    private volatile boolean initialized;
    private volatile ApmInsightInitConfig config;

    public static ApmInsight getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        initialized = true;
    }

    public void start(ApmInsightInitConfig config) {
        this.config = config;
    }
}
