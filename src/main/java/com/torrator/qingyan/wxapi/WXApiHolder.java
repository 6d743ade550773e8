/*
 * Holds a lazily created, app-wide WeChat API handle and a callback bus through which login
 * results reach subscribers. WXEntryActivity posts an AuthCodeEvent on eventBus after a successful
 * authorization. getApi creates and registers the handle on first use and returns the same
 * instance afterwards.
 */
package com.torrator.qingyan.wxapi;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AppContext;
import app.util.ToastUtils;

import event.CallbackBus;

/**
 * 微信 API 实例与授权回调事件的持有者
 */
public abstract class WXApiHolder {

    public static class AuthCodeEvent {
        public String code;

        public AuthCodeEvent(String code) {
            this.code = code;
        }
    }

    public static final CallbackBus eventBus = new CallbackBus();

    public static IWXAPI api = null;

    public static IWXAPI getApi() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(AppContext.getInstance().getContext(), "YOUR_WECHAT_APP_ID", true);
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
        return api;
    }

    /**
     * Probes with a fresh handle built from the given activity rather than the shared one. Any
     * exception counts as not installed, and a false result also shows a toast on the main thread.
     */
    public static boolean isWeChatInstalled(Activity activity) {
        boolean isWxApp = false;
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
            isWxApp = api.isWXAppInstalled();
        } catch (Exception e) {

        }
        if (!isWxApp){
            ToastUtils.showToastOnMain(activity,"该手机未安装微信");
        }
        return isWxApp;
    }
}
