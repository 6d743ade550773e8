/*
 * Stand-in for ByteDance APMPlus's web-view monitor (com.apmplus.hybrid.webview.HybridMonitorManager);
 * no registry serves it. A monitoring service is not rebuilt: the calls AMWebview makes while a page
 * loads are accepted and nothing is recorded.
 */
package com.apmplus.hybrid.webview;

import android.webkit.WebView;

public class HybridMonitorManager {
    private static final HybridMonitorManager INSTANCE = new HybridMonitorManager();

    public static HybridMonitorManager getInstance() {
        return INSTANCE;
    }

    public void onLoadUrl(WebView webView, String url) {
    }

    public void onProgressChanged(WebView webView, int newProgress) {
    }
}
