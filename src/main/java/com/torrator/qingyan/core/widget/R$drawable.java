/*
 * Holds named int identifiers in mutable static fields of a final class with a private
 * constructor. The fields are sorted by name in character order, with values rising from
 * 2131230813 to 2131232144. Nothing is computed here; a caller picks a value by field name.
 * Because the fields are not constant expressions, they cannot be used as switch case labels.
 */
package com.torrator.qingyan.core.widget;

public final class R$drawable {
    /**
     * add_normal and add_selected are consecutive, 2131230813 and 2131230814, but similar pairs
     * need not be: icon_delete_normal is 2131231458 and icon_delete_selected is 2131231460. One
     * value therefore cannot be derived from its partner.
     */
    public static int add_normal = 2131230813;
    public static int add_selected = 2131230814;
    /**
     * alert_bg through alert_loading_bg span 2131230817 to 2131230863 with gaps. For example,
     * alert_btn_bottom_selector is 2131230832 and alert_btn_left is 2131230834, so the count of
     * fields cannot be taken from the range.
     */
    public static int alert_bg = 2131230817;
    public static int alert_bottom_bottom2_selector = 2131230818;
    public static int alert_bottom_bottom_selector = 2131230819;
    public static int alert_bottom_btn = 2131230820;
    public static int alert_bottom_btn_sel = 2131230821;
    public static int alert_bottom_middle2_selector = 2131230822;
    public static int alert_bottom_middle_selector = 2131230823;
    public static int alert_bottom_selector = 2131230824;
    public static int alert_bottom_single2_selector = 2131230825;
    public static int alert_bottom_single_selector = 2131230826;
    public static int alert_bottom_top2_selector = 2131230827;
    public static int alert_bottom_top_selector = 2131230828;
    public static int alert_btn = 2131230829;
    public static int alert_btn_bottom = 2131230830;
    public static int alert_btn_bottom_sel = 2131230831;
    public static int alert_btn_bottom_selector = 2131230832;
    /**
     * alert_btn_left and its _custom, _sel, _sel_custom and _selector variants are 2131230834,
     * 2131230835, 2131230837, 2131230838 and 2131230840, steps of 1, 2, 1 and 2.
     */
    public static int alert_btn_left = 2131230834;
    public static int alert_btn_left_custom = 2131230835;
    public static int alert_btn_left_sel = 2131230837;
    public static int alert_btn_left_sel_custom = 2131230838;
    public static int alert_btn_left_selector = 2131230840;
    public static int alert_btn_middle = 2131230841;
    public static int alert_btn_middle_sel = 2131230842;
    /**
     * The right-hand variants repeat that spacing: 2131230843, 2131230844, 2131230846, 2131230847
     * and 2131230849.
     */
    public static int alert_btn_right = 2131230843;
    public static int alert_btn_right_custom = 2131230844;
    public static int alert_btn_right_sel = 2131230846;
    public static int alert_btn_right_sel_custom = 2131230847;
    public static int alert_btn_right_selector = 2131230849;
    public static int alert_btn_sel = 2131230850;
    public static int alert_btn_top = 2131230852;
    public static int alert_btn_top_sel = 2131230853;
    public static int alert_dialog_left_selector = 2131230855;
    public static int alert_dialog_right_selector = 2131230858;
    public static int alert_dialog_selector = 2131230859;
    public static int alert_line = 2131230861;
    public static int alert_loading = 2131230862;
    public static int alert_loading_bg = 2131230863;
    public static int anim_hd_download_loading = 2131230864;
    public static int bg_confirm_gradient = 2131230895;
    public static int bg_operate_window = 2131230907;
    public static int bg_reward_dialog = 2131230915;
    public static int btn_ok_bg = 2131230949;
    public static int custom_checkbox_selector = 2131230996;
    public static int dialog_bg = 2131231005;
    public static int ic_edit_bottombg = 2131231179;
    public static int ic_edit_topbg = 2131231180;
    public static int ic_launcher_background = 2131231212;
    public static int ic_text_action_bottom = 2131231266;
    public static int ic_text_action_bottom_up = 2131231267;
    public static int ic_timbre_adding_status = 2131231268;
    /**
     * The twelve ic_ucrop_ fields, 2131231279 to 2131231290, alternate normal and selected for
     * each name in character order. ic_ucrop_16_vs_9 comes before ic_ucrop_1_vs_1 because '6'
     * sorts before '_'.
     */
    public static int ic_ucrop_16_vs_9_normal = 2131231279;
    public static int ic_ucrop_16_vs_9_selected = 2131231280;
    public static int ic_ucrop_1_vs_1_normal = 2131231281;
    public static int ic_ucrop_1_vs_1_selected = 2131231282;
    public static int ic_ucrop_3_vs_4_normal = 2131231283;
    public static int ic_ucrop_3_vs_4_selected = 2131231284;
    public static int ic_ucrop_4_vs_3_normal = 2131231285;
    public static int ic_ucrop_4_vs_3_selected = 2131231286;
    public static int ic_ucrop_9_vs_16_normal = 2131231287;
    public static int ic_ucrop_9_vs_16_selected = 2131231288;
    public static int ic_ucrop_origin_normal = 2131231289;
    public static int ic_ucrop_origin_selected = 2131231290;
    /**
     * The five ic_voice_call_feedback_ fields are consecutive, 2131231305 to 2131231309.
     * praise_todo comes before praised because '_' sorts before 'd'.
     */
    public static int ic_voice_call_feedback_logo = 2131231305;
    public static int ic_voice_call_feedback_praise_todo = 2131231306;
    public static int ic_voice_call_feedback_praised = 2131231307;
    public static int ic_voice_call_feedback_trample_todo = 2131231308;
    public static int ic_voice_call_feedback_trampled = 2131231309;
    public static int icon_activity_bg = 2131231343;
    public static int icon_ai_edit = 2131231357;
    public static int icon_big_image_share = 2131231384;
    public static int icon_close_page = 2131231438;
    public static int icon_copy_donw = 2131231449;
    public static int icon_core_widget_tag_group_text_plus_mark = 2131231450;
    public static int icon_core_widget_tag_group_text_x_mark = 2131231451;
    public static int icon_delete_normal = 2131231458;
    public static int icon_delete_selected = 2131231460;
    public static int icon_dialog_check = 2131231462;
    public static int icon_dialog_uncheck = 2131231465;
    public static int icon_download = 2131231467;
    public static int icon_download_hd_video = 2131231468;
    public static int icon_download_paper = 2131231469;
    public static int icon_energy_star = 2131231479;
    /**
     * The seven icon_festival_ fields are consecutive, 2131231485 to 2131231491.
     */
    public static int icon_festival_bottom_bg = 2131231485;
    public static int icon_festival_close = 2131231486;
    public static int icon_festival_content_bg = 2131231487;
    public static int icon_festival_dialog_bg = 2131231488;
    public static int icon_festival_text_bg = 2131231489;
    public static int icon_festival_tip = 2131231490;
    public static int icon_festival_top_bg = 2131231491;
    public static int icon_generate_video = 2131231503;
    public static int icon_new_loading = 2131231609;
    public static int icon_open_vip_avoid_mark = 2131231617;
    public static int icon_poster = 2131231630;
    public static int icon_praise_earns_great_gifts = 2131231633;
    public static int icon_recreate = 2131231655;
    public static int icon_reward_praise_bg = 2131231664;
    public static int icon_reward_top_bg = 2131231665;
    public static int icon_text_top_copy = 2131231708;
    public static int icon_timbre_item_loading = 2131231713;
    public static int icon_timbre_more = 2131231715;
    public static int icon_vip = 2131231753;
    /**
     * icon_voice_type_logo_normal is 2131231778 and icon_voice_type_status_normal is 2131231780,
     * so the status field is not the logo field plus one.
     */
    public static int icon_voice_type_logo_normal = 2131231778;
    public static int icon_voice_type_status_normal = 2131231780;
    public static int icon_voice_type_status_selected = 2131231781;
    public static int no_selected_dot = 2131231862;
    /**
     * The pe_ run from pe_btn_cancle to pe_shape_btn is consecutive, 2131231876 to 2131231889:
     * fourteen fields in character order.
     */
    public static int pe_btn_cancle = 2131231876;
    public static int pe_btn_cut = 2131231877;
    public static int pe_btn_do = 2131231878;
    /**
     * The _0 and _1 suffixes give pairs one apart: 2131231879 and 2131231880 for pe_btn_draw_, and
     * 2131231881 and 2131231882 for pe_btn_mark_.
     */
    public static int pe_btn_draw_0 = 2131231879;
    public static int pe_btn_draw_1 = 2131231880;
    public static int pe_btn_mark_0 = 2131231881;
    public static int pe_btn_mark_1 = 2131231882;
    public static int pe_btn_restart = 2131231883;
    public static int pe_btn_rotate = 2131231884;
    public static int pe_btn_undo = 2131231885;
    public static int pe_btn_word = 2131231886;
    public static int pe_selector_draw = 2131231887;
    public static int pe_selector_mark = 2131231888;
    public static int pe_shape_btn = 2131231889;
    public static int popupwindow_bg = 2131231891;
    public static int popupwindow_bg_white = 2131231892;
    public static int selected_dot = 2131231916;
    public static int shape_bottom_bg = 2131231936;
    public static int shape_download_bg = 2131231970;
    public static int shape_download_paper_bg = 2131231971;
    public static int shape_permissions_desc_bg = 2131232015;
    public static int shape_top_bg = 2131232050;
    public static int shape_tts_voice_type_bg_normal = 2131232052;
    public static int shape_tts_voice_type_bg_pressed = 2131232053;
    public static int shape_ucrop_ratio_panel_bg = 2131232054;
    public static int shape_voice_call_feedback_bg = 2131232061;
    /**
     * tag_input_bg, tag_normal_bg and tag_selected_bg reuse names from R$attr but hold 2131232067,
     * 2131232068 and 2131232070 here, none equal to the R$attr values.
     */
    public static int tag_input_bg = 2131232067;
    public static int tag_normal_bg = 2131232068;
    public static int tag_right_arrow = 2131232069;
    public static int tag_selected_bg = 2131232070;
    public static int timbre_item_animation_loading = 2131232074;
    public static int tts_voice_type_bg_selector = 2131232078;
    /**
     * The 18 ucrop_ fields run consecutively from 2131232079 to 2131232096. ucrop_crop also names
     * an R$string field, whose value is 2131952204.
     */
    public static int ucrop_crop = 2131232079;
    public static int ucrop_ic_angle = 2131232080;
    public static int ucrop_ic_crop = 2131232081;
    public static int ucrop_ic_crop_unselected = 2131232082;
    public static int ucrop_ic_cross = 2131232083;
    public static int ucrop_ic_done = 2131232084;
    public static int ucrop_ic_next = 2131232085;
    public static int ucrop_ic_reset = 2131232086;
    public static int ucrop_ic_rotate = 2131232087;
    public static int ucrop_ic_rotate_unselected = 2131232088;
    public static int ucrop_ic_scale = 2131232089;
    public static int ucrop_ic_scale_unselected = 2131232090;
    public static int ucrop_rotate = 2131232091;
    public static int ucrop_scale = 2131232092;
    public static int ucrop_shadow_upside = 2131232093;
    public static int ucrop_vector_ic_crop = 2131232094;
    public static int ucrop_vector_loader = 2131232095;
    public static int ucrop_wrapper_controls_shape = 2131232096;
    /**
     * The three verification_edit_bg_ fields are consecutive, 2131232122 to 2131232124, with
     * error, focus and normal in alphabetical order.
     */
    public static int verification_edit_bg_error = 2131232122;
    public static int verification_edit_bg_focus = 2131232123;
    public static int verification_edit_bg_normal = 2131232124;
    /**
     * The widgets_ fields close the class with seven consecutive values, 2131232138 to 2131232144.
     * widgets_element_ sorts before widgets_shape_ because 'e' precedes 's'.
     */
    public static int widgets_element_shape_tip_down_triangle = 2131232138;
    public static int widgets_element_shape_tip_left_triangle = 2131232139;
    public static int widgets_element_shape_tip_up_triangle = 2131232140;
    public static int widgets_shape_tip_down_triangle = 2131232141;
    public static int widgets_shape_tip_left_triangle = 2131232142;
    public static int widgets_shape_tip_rectangle = 2131232143;
    public static int widgets_shape_tip_up_triangle = 2131232144;

    /**
     * The private constructor means the class is never instantiated and is only read through its
     * static fields.
     */
    private R$drawable() {
    }
}
