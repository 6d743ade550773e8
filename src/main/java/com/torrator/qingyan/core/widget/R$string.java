/*
 * Holds named int identifiers in mutable static fields, sorted by name, with values rising from
 * 2131951645 to 2131952211. Nothing here computes anything, and a caller reads a value by field
 * name.
 */
package com.torrator.qingyan.core.widget;

public final class R$string {
    /**
     * Values skip numbers between fields: add_floating_window is 2131951645 and agreement_title is
     * 2131951647, so a field is not its neighbour plus one.
     */
    public static int add_floating_window = 2131951645;
    public static int agreement_title = 2131951647;
    public static int agreement_url = 2131951648;
    public static int ai_edit = 2131951653;
    public static int as_reference_image = 2131951665;
    public static int copy = 2131951779;
    public static int crop = 2131951783;
    public static int delete_floating_window = 2131951787;
    public static int download_hd = 2131951791;
    public static int downloading = 2131951792;
    public static int exit = 2131951798;
    public static int generate_poster = 2131951859;
    public static int generate_video = 2131951860;
    public static int page_indicator = 2131952000;
    /**
     * The seventeen pc_ fields are consecutive, 2131952006 to 2131952022, in alphabetical order of
     * their suffixes.
     */
    public static int pc_all_photo = 2131952006;
    public static int pc_back = 2131952007;
    public static int pc_cancel = 2131952008;
    public static int pc_clip = 2131952009;
    public static int pc_confirm = 2131952010;
    public static int pc_done = 2131952011;
    public static int pc_doodle = 2131952012;
    public static int pc_enable_storage_permission = 2131952013;
    public static int pc_enable_storage_tips = 2131952014;
    public static int pc_mosaic = 2131952015;
    public static int pc_mosaic_tip = 2131952016;
    public static int pc_original = 2131952017;
    public static int pc_preview = 2131952018;
    public static int pc_reset = 2131952019;
    public static int pc_rotate = 2131952020;
    public static int pc_text = 2131952021;
    public static int pc_undo = 2131952022;
    public static int privacy_title = 2131952033;
    public static int privacy_url = 2131952034;
    public static int re_create = 2131952039;
    public static int replace = 2131952051;
    public static int select_all = 2131952076;
    public static int setting_person_info = 2131952176;
    public static int setting_third_libray_share_info = 2131952177;
    public static int times = 2131952202;
    /**
     * ucrop_crop here is 2131952204, not the R$drawable.ucrop_crop value of 2131232079. The eight
     * ucrop_ fields run consecutively up to 2131952211.
     */
    public static int ucrop_crop = 2131952204;
    public static int ucrop_error_input_data_is_absent = 2131952205;
    public static int ucrop_label_edit_photo = 2131952206;
    public static int ucrop_label_original = 2131952207;
    public static int ucrop_menu_crop = 2131952208;
    public static int ucrop_mutate_exception_hint = 2131952209;
    public static int ucrop_rotate = 2131952210;
    public static int ucrop_scale = 2131952211;

    /**
     * The private constructor means the class is never instantiated.
     */
    private R$string() {
    }
}
