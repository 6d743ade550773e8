/*
 * Stand-in for the APM agent's OkHttp hook (com.bytedance.apm.agent.instrumentation.OkHttp3Instrumentation);
 * no registry serves ByteDance's APM SDK, and its monitoring server can't be had. A plain stand-in: it builds the client as configured, without network monitoring.
 */
package com.bytedance.apm.agent.instrumentation;

import okhttp3.OkHttpClient;

public class OkHttp3Instrumentation {
    public static OkHttpClient build(OkHttpClient.Builder builder) {
        return builder.build();
    }
}
