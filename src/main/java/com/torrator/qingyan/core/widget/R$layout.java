/*
 * Holds named int identifiers in mutable static fields, sorted by name, with values rising from
 * 2131558521 to 2131558881; a caller reads one by field name.
 */
package com.torrator.qingyan.core.widget;

public final class R$layout {
    /**
     * Gaps appear between groups, for example default_close_layout at 2131558522 followed by
     * dialog_reward_success at 2131558553, so the values give no count of fields.
     */
    public static int default_add_layout = 2131558521;
    public static int default_close_layout = 2131558522;
    public static int dialog_reward_success = 2131558553;
    public static int fragment_activity = 2131558571;
    public static int fragment_permission_desc = 2131558615;
    public static int fragment_preview = 2131558616;
    public static int fragment_voice_call_feedback = 2131558624;
    public static int global_dialog_loading = 2131558626;
    public static int item_alert_view_bottom = 2131558644;
    public static int item_select_text_pop = 2131558693;
    public static int item_timbre_layout = 2131558694;
    public static int item_ucrop_ratio_panel_layout = 2131558699;
    public static int item_voice_type_layout = 2131558701;
    /**
     * The five pe_ fields are consecutive, 2131558792 to 2131558796.
     */
    public static int pe_color_layout = 2131558792;
    public static int pe_edit_activity = 2131558793;
    public static int pe_edit_clip_layout = 2131558794;
    public static int pe_edit_opt_layout = 2131558795;
    public static int pe_text_dialog = 2131558796;
    public static int pop_operate = 2131558798;
    public static int popup_menu_layout = 2131558800;
    /**
     * The six ucrop_ fields run consecutively from 2131558829 to 2131558834.
     */
    public static int ucrop_activity_photobox = 2131558829;
    public static int ucrop_aspect_ratio = 2131558830;
    public static int ucrop_controls = 2131558831;
    public static int ucrop_layout_rotate_wheel = 2131558832;
    public static int ucrop_layout_scale_wheel = 2131558833;
    public static int ucrop_view = 2131558834;
    public static int view_alert = 2131558840;
    public static int view_alert_bottom = 2131558841;
    public static int view_alert_dialog = 2131558843;
    public static int view_alert_loading = 2131558844;
    public static int view_featival_layout = 2131558849;
    public static int view_preview_root = 2131558859;
    /**
     * The ten widgets_ fields close the class with consecutive values, 2131558872 to 2131558881.
     * The tip layouts come before the two view_ arrow layouts because 't' precedes 'v'.
     */
    public static int widgets_tip_dynamic_base_layout = 2131558872;
    public static int widgets_tip_left_bottom_layout = 2131558873;
    public static int widgets_tip_left_middle_layout = 2131558874;
    public static int widgets_tip_left_top_layout = 2131558875;
    public static int widgets_tip_middle_bottom_layout = 2131558876;
    public static int widgets_tip_middle_top_layout = 2131558877;
    public static int widgets_tip_right_bottom_layout = 2131558878;
    public static int widgets_tip_right_top_layout = 2131558879;
    public static int widgets_view_down_arrow = 2131558880;
    public static int widgets_view_up_arrow = 2131558881;

    /**
     * The private constructor means the class is used only through its static fields.
     */
    private R$layout() {
    }
}
