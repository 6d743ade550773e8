/*
 * Stand-in for the Xiaohongshu share SDK's registration callback (com.xingin.xhssharesdk.callback.XhsShareRegisterCallback); see XhsShareSdk.
 */
package com.xingin.xhssharesdk.callback;

public interface XhsShareRegisterCallback {
    void onSuccess();

    void onError(int code, String message, Exception e);
}
