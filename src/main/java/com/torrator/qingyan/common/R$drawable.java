/*
 * Integer constants for drawable names, used only as static fields because the private constructor
 * blocks instantiation. The utils_bg, utils_loading_anim_progress and utils_loading_pic values
 * equal those of the same names in the core.domain drawable constants, so either class yields the
 * same number.
 */
package com.torrator.qingyan.common;

public final class R$drawable {
    public static int bg_upgrade_vip_qingying = 2131230917;
    public static int bg_upgrade_vip_qingying_night = 2131230918;
    public static int btn_float_back = 2131230942;
    public static int btn_float_back_dark = 2131230943;
    public static int icon_float_btn_back = 2131231499;
    public static int icon_float_return_btn = 2131231500;
    public static int icon_vip_close = 2131231755;
    public static int icon_vip_cloud_bg = 2131231756;
    public static int icon_vip_pic_bg = 2131231762;
    public static int icon_vip_tip_submit = 2131231765;
    public static int share_icon = 2131232064;
    public static int utils_bg = 2131232119;
    public static int utils_loading_anim_progress = 2131232120;
    public static int utils_loading_pic = 2131232121;
    public static int vip_tip_close_bg = 2131232127;

    private R$drawable() {
    }
}
