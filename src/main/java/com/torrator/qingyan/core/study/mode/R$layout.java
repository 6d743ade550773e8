/*
 * Three layout constants: one activity layout and two fragment layouts, for the guide and password
 * screens.
 */
package com.torrator.qingyan.core.study.mode;

public final class R$layout {
    public static int activity_main_study_mode = 2131558479;
    public static int fragment_study_mode_guide = 2131558619;
    public static int fragment_study_mode_password = 2131558620;

    private R$layout() {
    }
}
