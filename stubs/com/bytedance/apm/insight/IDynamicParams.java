/*
 * Stand-in for ApmInsight's per-report values (com.bytedance.apm.insight.IDynamicParams); see ApmInsight.
 */
package com.bytedance.apm.insight;

public interface IDynamicParams {
    String getSsid();

    String getAbSdkVersion();

    String getUserId();

    String getUserUniqueID();

    String getDid();
}
