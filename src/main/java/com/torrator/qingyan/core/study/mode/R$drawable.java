/*
 * Drawable constants for the study-mode screens, covering button backgrounds, guide icons and on
 * and off status icons. The private constructor leaves static field access as the only way to use
 * them.
 */
package com.torrator.qingyan.core.study.mode;

public final class R$drawable {
    public static int btn_study_mode_disabled_bg = 2131230961;
    public static int btn_study_mode_normal_bg = 2131230962;
    public static int btn_study_mode_shape = 2131230963;
    public static int ic_back = 2131231122;
    public static int icon_study_mode_guide_age = 2131231693;
    public static int icon_study_mode_guide_knowledge = 2131231694;
    public static int icon_study_mode_guide_lock = 2131231695;
    public static int icon_study_mode_off = 2131231696;
    public static int icon_study_mode_on = 2131231697;

    private R$drawable() {
    }
}
