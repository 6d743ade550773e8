/*
 * Stand-in for the Xiaohongshu share SDK's result callback (com.xingin.xhssharesdk.callback.XhsShareCallback); see XhsShareSdk.
 */
package com.xingin.xhssharesdk.callback;

public interface XhsShareCallback {
    void onSuccess(String appChannel);

    void onError(String appChannel, int errorCode, String errorMsg, Throwable throwable);

    void onError2(String appChannel, int errorCode, int errorLevel, String errorMsg, Throwable throwable);
}
