/*
 * Event type extending BaseEvent with a success-name constant and two private fields; its
 * protected constructor passes null to the base.
 */
package com.torrator.qingyan.login;

import com.torrator.qingyan.data.BaseEvent;

public class LoginWxEvent extends BaseEvent {
    public static final String WECHAT_LOGIN_SUCCESS = "wechat_login_success";
    private String mCode;
    private String mPhoneNum;

    // 构造函数
    protected LoginWxEvent() {
        super(null);
    }
}
