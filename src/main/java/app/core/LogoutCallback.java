/*
 * Handles the server's reply to the logout request that LogoutClickListener sends. On success it
 * runs the study-mode service's local logout using the listener's activity; on failure it only
 * logs the error code and message. Both paths show the same toast.
 */
package app.core;

import com.torrator.qingyan.network.AMRetrofitCallback;

import logging.Logger2;
import app.util.ToastUtils;

/*退出登录回调*/
public class LogoutCallback extends AMRetrofitCallback {
    public final LogoutClickListener listener;

    public LogoutCallback(LogoutClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void success(Object response) {
        listener.service.logout(listener.activity);
        ToastUtils.showToastAsync("请使用资源平台手机号登录");
    }

    @Override
    public void failed(int errorCode, String errorMsg) {
        Logger2.info("ZhiQiStateService", "failed to loginOut, errorCode:" + errorCode + ", errorMsg:" + errorMsg);
        ToastUtils.showToastAsync("请使用资源平台手机号登录");
    }
}
