/*
 * View and navigation id constants for the study-mode screens, held as static ints in a class that
 * cannot be instantiated. Names starting with navigation_ and to_ sit beside plain view ids such
 * as tv_title and piv_code in one namespace, so every new name must be unique within this class.
 */
package com.torrator.qingyan.core.study.mode;

public final class R$id {
    public static int content_container = 2131362014;
    public static int fl_root = 2131362227;
    public static int guideline_left = 2131362260;
    public static int guideline_right = 2131362261;
    public static int iv_back = 2131362409;
    public static int iv_study_mode_status = 2131362578;
    public static int layout_find_back_password = 2131362684;
    public static int layout_guide1 = 2131362685;
    public static int layout_guide2 = 2131362686;
    public static int layout_guide3 = 2131362687;
    public static int layout_title = 2131362724;
    /**
     * This nav_graph holds a different value from nav_graph in this package's navigation
     * constants, so the two are not interchangeable.
     */
    public static int nav_graph = 2131363051;
    public static int nav_host_fragment = 2131363052;
    /**
     * The navigation_ entries and the to_ entries are separate constants with different values,
     * even where their names are similar in meaning.
     */
    public static int navigation_study_mode_change_pwd = 2131363061;
    public static int navigation_study_mode_close = 2131363062;
    public static int navigation_study_mode_close_by_logout = 2131363063;
    public static int navigation_study_mode_confirm_new_pwd = 2131363064;
    public static int navigation_study_mode_confirm_pwd = 2131363065;
    public static int navigation_study_mode_off_guide = 2131363066;
    public static int navigation_study_mode_on_guide = 2131363067;
    public static int navigation_study_mode_open = 2131363068;
    public static int navigation_study_mode_setup_pwd = 2131363069;
    public static int navigation_study_mode_update_new_pwd = 2131363070;
    public static int piv_code = 2131363126;
    public static int root_container = 2131363227;
    public static int to_change_pwd = 2131363456;
    public static int to_close_study_mode = 2131363457;
    public static int to_confirm_new_pwd = 2131363458;
    public static int to_confirm_pwd = 2131363459;
    public static int to_input_new_pwd = 2131363460;
    public static int to_setup_pwd = 2131363461;
    /**
     * tv_age, tv_knowledge and tv_lock pair by name with the guide icons in this package's
     * drawable constants.
     */
    public static int tv_age = 2131363558;
    public static int tv_desc = 2131363644;
    public static int tv_edit = 2131363655;
    public static int tv_find_back_password = 2131363670;
    public static int tv_knowledge = 2131363721;
    public static int tv_lock = 2131363729;
    public static int tv_password_lost_tips = 2131363763;
    public static int tv_study_mode_status = 2131363808;
    public static int tv_submit = 2131363810;
    public static int tv_title = 2131363823;

    private R$id() {
    }
}
