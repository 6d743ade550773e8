/*
 * Finishes a user-info request: a returned profile is saved and set as the analytics user id, and
 * the stored intent is launched in both the success and failure callbacks.
 */
package com.torrator.qingyan.login;

import android.app.Activity;
import android.content.Intent;

import com.torrator.qingyan.bean.user.UserInfo;
import com.torrator.qingyan.network.AMRetrofitCallback;

import app.util.Analytics;
import app.auth.LoginUtils;


/**
 * 获取用户信息后，以新任务启动目标页面
 */
class DirectLoginCallback extends AMRetrofitCallback<UserInfo>{
    /**
     * Both fields must be assigned before the request completes.
     */
    Intent intent;
    Activity activity;

    @Override
    public void success(UserInfo uinfor) {
        if (uinfor == null) {
            Analytics.getInstance().trackErrorWithCode("denglu", "uinfo_parse_err", 0, "UserInfo object is null.");
        } else {
            LoginUtils.saveUserInfo(uinfor);
            Analytics.getInstance().setUserId(uinfor._id);
        }
        // NEW_TASK with CLEAR_TASK clears the existing task, so the target becomes its root
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);

    }

    @Override
    public void failed(int code, String msg) {
        Analytics.getInstance().trackPageEnter("denglu","get_userinfo_error");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
