/*
 * Integer constants for view id names, grouped in one class that cannot be instantiated. The
 * loading_background_layout, loading_dialog_title, loading_progress_bar and tv_toast_text values
 * match the same names in the core.domain id constants.
 */
package com.torrator.qingyan.common;

public final class R$id {
    public static int alert_cancle_btn = 2131361874;
    public static int alert_copy_btn = 2131361875;
    public static int iv_bg = 2131362411;
    public static int iv_float_back = 2131362473;
    public static int loading_background_layout = 2131362948;
    public static int loading_dialog_title = 2131362949;
    public static int loading_progress_bar = 2131362950;
    public static int tv_back = 2131363590;
    public static int tv_cloud_submit = 2131363614;
    public static int tv_toast_text = 2131363826;
    public static int view_alert_parent = 2131363921;

    private R$id() {
    }
}
