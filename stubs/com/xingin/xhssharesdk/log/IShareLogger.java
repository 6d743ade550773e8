/*
 * Stand-in for the Xiaohongshu share SDK's log hook (com.xingin.xhssharesdk.log.IShareLogger); see XhsShareSdk.
 */
package com.xingin.xhssharesdk.log;

public interface IShareLogger {
    void v(String tag, String msg);

    void i(String tag, String msg);

    void d(String tag, String msg);

    void w(String tag, String msg, Throwable throwable);

    void e(String tag, String msg, Throwable throwable);
}
