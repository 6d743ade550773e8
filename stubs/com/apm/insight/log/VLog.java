/*
 * Stand-in for the APM log uploader (com.apm.insight.log.VLog);
 * no registry serves ByteDance's APM SDK, and its monitoring server can't be had. A plain stand-in: nothing is uploaded.
 */
package com.apm.insight.log;

import android.content.Context;

public class VLog {
    public static void init(Context context, int maxSizeMb) {
    }
}
