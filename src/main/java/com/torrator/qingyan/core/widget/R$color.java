/*
 * Holds named int identifiers in mutable static fields of a class that cannot be instantiated,
 * sorted by name, with values rising from 2131099675 to 2131100485. Nothing is computed here;
 * callers pick a value by field name.
 */
package com.torrator.qingyan.core.widget;

public final class R$color {
    /**
     * The values are not consecutive: action_sheet_blue is 2131099675 and alertdialog_bg_sel is
     * 2131099680. No field can be reached from another by adding a fixed offset.
     */
    public static int action_sheet_blue = 2131099675;
    public static int alertdialog_bg_sel = 2131099680;
    public static int alertdialog_black = 2131099681;
    public static int alertdialog_bottom_blue = 2131099682;
    public static int alertdialog_bottom_gray = 2131099683;
    public static int alertdialog_line = 2131099684;
    public static int alertdialog_neg_blue = 2131099685;
    public static int alertdialog_pos_blue = 2131099686;
    public static int bg_unread = 2131099705;
    public static int black = 2131099706;
    public static int blue = 2131099712;
    public static int dialog_cancel = 2131099833;
    public static int gray = 2131099856;
    public static int line_default_color = 2131099872;
    /**
     * The eleven pe_color_ values from 2131100347 to 2131100357 are consecutive, unlike most of
     * this class.
     */
    public static int pe_color_accent = 2131100347;
    public static int pe_color_black = 2131100348;
    public static int pe_color_blue = 2131100349;
    public static int pe_color_cyan = 2131100350;
    public static int pe_color_green = 2131100351;
    public static int pe_color_light_blue = 2131100352;
    public static int pe_color_primary = 2131100353;
    public static int pe_color_red = 2131100354;
    public static int pe_color_text = 2131100355;
    public static int pe_color_white = 2131100356;
    public static int pe_color_yellow = 2131100357;
    public static int phone_code_resend = 2131100359;
    public static int text_dark = 2131100419;
    public static int text_gray = 2131100420;
    public static int text_unread = 2131100422;
    public static int transparent = 2131100425;
    /**
     * The ucrop_color_ run is consecutive from 2131100426 to 2131100449, 24 names in character
     * order. As a result, ucrop_color_widget comes directly before ucrop_color_widget_active.
     */
    public static int ucrop_color_active_aspect_ratio = 2131100426;
    public static int ucrop_color_active_controls_color = 2131100427;
    public static int ucrop_color_black = 2131100428;
    public static int ucrop_color_blaze_orange = 2131100429;
    public static int ucrop_color_crop_background = 2131100430;
    public static int ucrop_color_default_crop_frame = 2131100431;
    public static int ucrop_color_default_crop_grid = 2131100432;
    public static int ucrop_color_default_dimmed = 2131100433;
    public static int ucrop_color_default_logo = 2131100434;
    public static int ucrop_color_ebony_clay = 2131100435;
    public static int ucrop_color_heather = 2131100436;
    public static int ucrop_color_inactive_aspect_ratio = 2131100437;
    public static int ucrop_color_inactive_controls_color = 2131100438;
    public static int ucrop_color_progress_wheel_line = 2131100439;
    public static int ucrop_color_statusbar = 2131100440;
    public static int ucrop_color_toolbar = 2131100441;
    public static int ucrop_color_toolbar_widget = 2131100442;
    public static int ucrop_color_white = 2131100443;
    public static int ucrop_color_widget = 2131100444;
    public static int ucrop_color_widget_active = 2131100445;
    public static int ucrop_color_widget_background = 2131100446;
    public static int ucrop_color_widget_rotate_angle = 2131100447;
    public static int ucrop_color_widget_rotate_mid_line = 2131100448;
    public static int ucrop_color_widget_text = 2131100449;
    /**
     * The four numbered vip_btn_bg_gradient fields are consecutive, 2131100458 to 2131100461, in
     * digit order.
     */
    public static int vip_btn_bg_gradient1 = 2131100458;
    public static int vip_btn_bg_gradient2 = 2131100459;
    public static int vip_btn_bg_gradient3 = 2131100460;
    public static int vip_btn_bg_gradient4 = 2131100461;
    public static int vip_btn_text_color = 2131100462;
    /**
     * white is 2131100476; pe_color_white and ucrop_color_white above hold different numbers.
     */
    public static int white = 2131100476;
    public static int widgets_masking = 2131100485;

    /**
     * The constructor is private and empty, so the class is never instantiated and its fields are
     * read statically.
     */
    private R$color() {
    }
}
