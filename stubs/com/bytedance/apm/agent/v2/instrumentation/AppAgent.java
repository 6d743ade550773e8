/*
 * Stand-in for the APM agent's start tracing (com.bytedance.apm.agent.v2.instrumentation.AppAgent);
 * no registry serves ByteDance's APM SDK, and its monitoring server can't be had. A plain stand-in: the marks are dropped.
 */
package com.bytedance.apm.agent.v2.instrumentation;

public class AppAgent {
    public static void onTrace(String method, boolean isStart) {
    }
}
