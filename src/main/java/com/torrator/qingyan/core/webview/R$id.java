/*
 * View id constants for the webview package; NetworkErrorView looks up layout_root, tv_neterror
 * and ll_webview_refresh under these names after inflating its layout.
 */
package com.torrator.qingyan.core.webview;

public final class R$id {
    public static int clContainer = 2131361989;
    public static int iv_ing = 2131362501;
    public static int layout_root = 2131362710;
    public static int ll_webview_refresh = 2131362942;
    public static int progress_bar = 2131363138;
    public static int progress_bar_ll = 2131363139;
    public static int tv_loading_text = 2131363728;
    public static int tv_login_btn = 2131363731;
    public static int tv_neterror = 2131363750;
    public static int v_amwebview_network_error = 2131363882;
    public static int wv_amwebview_webview = 2131363984;

    private R$id() {
    }
}
