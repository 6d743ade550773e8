/*
 * Declares the asynchronous study-mode operations: opening and closing it, verifying and replacing
 * its password, and querying or creating the sub-account. Each result comes back through an
 * AMRetrofitCallback rather than a return value.
 */
package com.torrator.qingyan.network.datasource;

import com.torrator.qingyan.bean.studymode.SubAccountData;
import com.torrator.qingyan.bean.studymode.SubAccountStatus;
import com.torrator.qingyan.network.AMRetrofitCallback;

public interface StudyModeDataSource {
    void openStudyMode(AMRetrofitCallback<SubAccountData> callback);

    void closeStudyMode(String password, AMRetrofitCallback<SubAccountData> callback);

    /**
     * Typed Object, so callers learn only whether verification succeeded or failed, not any
     * payload.
     */
    void verifyStudyModePassword(String password, AMRetrofitCallback<Object> callback);

    // 查询子账号状态
    void getSubAccountStatus(AMRetrofitCallback<SubAccountStatus> callback);

    // 创建子账号
    void createSubAccount(String password, AMRetrofitCallback<SubAccountData> callback);

    // 替换学习模式密码
    void replaceStudyModePassword(String oldPassword, String newPassword, AMRetrofitCallback<Object> callback);
}
