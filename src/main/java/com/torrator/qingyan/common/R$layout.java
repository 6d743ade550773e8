/*
 * Integer constants for layout names; loading_dialog_layout and toast_layout share their values
 * with the core.domain layout constants.
 */
package com.torrator.qingyan.common;

public final class R$layout {
    public static int loading_dialog_layout = 2131558713;
    public static int toast_layout = 2131558828;
    public static int view_alert_title = 2131558845;
    public static int view_float_return_btn = 2131558851;
    public static int view_float_return_btn_dark = 2131558852;
    public static int view_vip_tip_layout = 2131558870;

    private R$layout() {
    }
}
