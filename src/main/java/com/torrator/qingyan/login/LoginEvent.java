/*
 * Defines the event object that login screens post to report a user action, with an optional phone
 * number and verification code attached. The tag passed to the base class names the action, and
 * the string constants are the tags in use. The login fragment posts these events through
 * EventBus.
 */
package com.torrator.qingyan.login;

import com.torrator.qingyan.data.BaseEvent;

public class LoginEvent extends BaseEvent {
    public static final String BACKTO_LOGIN_PAGE = "backto_login_page";
    public static final String ENTERTO_CHECK_PAGE = "enterto_check_page";
    public static final String CHECK_PAGE_ENTER = "check_page_enter";
    public static final String GET_PHONE_CODE = "get_phone_code";
    public static final String CHECK_PHONE_CODE = "check_phone_code";
    public static final String CHECK_PHONE_CODE_ERROR = "check_phone_code_error";
    public static final String WECHAT_LOGIN_SUCCESS = "wechat_login_success";
    public static final String INTERNAL_BETA_GO_LOGIN = "internal_beta_go_login";
    public static final String INTERNAL_BETA_SUCCESS = "internal_beta_apply_success";
    public static final String GOTO_ACCOUNT_LOGIN = "goto_account_login";

    /**
     * Both values start as empty strings, so the one-argument constructor leaves both empty and
     * the two-argument constructor leaves the code empty. The getters then return "" rather than
     * null unless a caller passes null explicitly.
     */
    private String mPhoneNum = "";
    private String mCode = "";
    public String getCode() {
        return mCode;
    }
    public String getPhoneNum() {
        return mPhoneNum;
    }

    public LoginEvent(String tag) {
        super(tag);
    }

    public LoginEvent(String tag, String phoneNum) {
        super(tag);
        mPhoneNum = phoneNum;
    }

    public LoginEvent(String tag, String phoneNum, String code) {
        super(tag);
        mCode = code;
        mPhoneNum = phoneNum;
    }
}
