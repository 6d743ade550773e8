/*
 * Stand-in for the Xiaohongshu share SDK's settings (com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig); see XhsShareSdk.
 */
package com.xingin.xhssharesdk.model.config;

public class XhsShareGlobalConfig {
    private boolean clearCacheWhenShareComplete;
    private String fileProviderAuthority;
    private boolean enableLog;

    public XhsShareGlobalConfig setClearCacheWhenShareComplete(boolean clear) {
        this.clearCacheWhenShareComplete = clear;
        return this;
    }

    public XhsShareGlobalConfig setFileProviderAuthority(String authority) {
        this.fileProviderAuthority = authority;
        return this;
    }

    public XhsShareGlobalConfig setEnableLog(boolean enable) {
        this.enableLog = enable;
        return this;
    }

    public String getFileProviderAuthority() {
        return fileProviderAuthority;
    }
}
