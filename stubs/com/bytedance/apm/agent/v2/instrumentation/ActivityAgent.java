/*
 * Stand-in for the APM agent's page tracing (com.bytedance.apm.agent.v2.instrumentation.ActivityAgent);
 * no registry serves ByteDance's APM SDK, and its monitoring server can't be had. A plain stand-in: the marks are dropped.
 */
package com.bytedance.apm.agent.v2.instrumentation;

public class ActivityAgent {
    public static void onTrace(String activityName, String method, boolean isStart) {
    }
}
