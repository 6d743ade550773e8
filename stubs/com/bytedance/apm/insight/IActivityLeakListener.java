/*
 * Stand-in for ApmInsight's leak callback (com.bytedance.apm.insight.IActivityLeakListener); see ApmInsight.
 */
package com.bytedance.apm.insight;

import android.app.Activity;

public interface IActivityLeakListener {
    void onActivityLeaked(Activity activity);
}
