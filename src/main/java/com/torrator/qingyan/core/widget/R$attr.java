/*
 * Holds one int identifier per name in mutable static fields, sorted by name, with values rising
 * from 2130968635 to 2130970072. R$styleable repeats these numbers as literals inside its arrays,
 * so a value changed here must also be changed there. The fields are not constant expressions, so
 * they cannot be used as switch case labels.
 */
package com.torrator.qingyan.core.widget;

public final class R$attr {
    public static int arcWidth = 2130968635;
    /**
     * badgeEnableAnimation through badgeVisible are the five values that
     * R$styleable.BadgeAnchorLayout lists in this order. There are gaps between them, such as
     * 2130968664 to 2130968667, so neighbouring names are not always one apart.
     */
    public static int badgeEnableAnimation = 2130968661;
    public static int badgeMaxValue = 2130968663;
    public static int badgeOffsetY = 2130968664;
    public static int badgeText = 2130968667;
    public static int badgeVisible = 2130968669;
    /**
     * box, the three box_bg_ names and the four child_ names fill indexes 0 to 7 of
     * R$styleable.vericationCodeInput. That array then takes inputType and padding at indexes 8
     * and 9.
     */
    public static int box = 2130968712;
    public static int box_bg_error = 2130968724;
    public static int box_bg_focus = 2130968725;
    public static int box_bg_normal = 2130968726;
    public static int child_h_padding = 2130968777;
    public static int child_height = 2130968778;
    public static int child_v_padding = 2130968779;
    public static int child_width = 2130968780;
    public static int circleColor = 2130968801;
    public static int closeShapeType = 2130968823;
    public static int dotAngle = 2130968970;
    public static int dotSize = 2130968971;
    public static int durationTime = 2130968991;
    public static int inRangeColor = 2130969146;
    public static int inputType = 2130969155;
    public static int loadingColor = 2130969313;
    public static int normalColor = 2130969439;
    public static int padding = 2130969452;
    public static int pc_stroke_color = 2130969472;
    /**
     * pe_color here is 2130969473, while R$dimen has its own pe_color of 2131165820. The class,
     * not the field name, decides which number a caller gets.
     */
    public static int pe_color = 2130969473;
    public static int pe_gallery_select_shade = 2130969474;
    public static int pe_gallery_span_count = 2130969475;
    public static int progressBgColor = 2130969509;
    public static int progressColor = 2130969510;
    public static int progressText = 2130969511;
    public static int progressTextColor = 2130969512;
    public static int progressTextSize = 2130969513;
    public static int progressWidth = 2130969514;
    public static int radius = 2130969522;
    public static int scene = 2130969586;
    /**
     * The 19 scv_ values run without gaps from 2130969595 to 2130969613. They match
     * R$styleable.scv_CropImageView entry for entry, at indexes 0x00 to 0x12.
     */
    public static int scv_animation_duration = 2130969595;
    public static int scv_animation_enabled = 2130969596;
    public static int scv_background_color = 2130969597;
    public static int scv_crop_enabled = 2130969598;
    public static int scv_crop_mode = 2130969599;
    public static int scv_frame_color = 2130969600;
    public static int scv_frame_stroke_weight = 2130969601;
    public static int scv_guide_color = 2130969602;
    public static int scv_guide_show_mode = 2130969603;
    public static int scv_guide_stroke_weight = 2130969604;
    public static int scv_handle_color = 2130969605;
    public static int scv_handle_shadow_enabled = 2130969606;
    public static int scv_handle_show_mode = 2130969607;
    public static int scv_handle_size = 2130969608;
    public static int scv_img_src = 2130969609;
    public static int scv_initial_frame_scale = 2130969610;
    public static int scv_min_frame_size = 2130969611;
    public static int scv_overlay_color = 2130969612;
    public static int scv_touch_padding = 2130969613;
    /**
     * tagGroupStyle, 2130969812, sits just below the tag_ run and is the only value in
     * R$styleable.Themes.
     */
    public static int tagGroupStyle = 2130969812;
    /**
     * The 23 tag_ values from 2130969813 to 2130969835 are consecutive and sorted by character
     * code. Because capital T sorts before underscore, tag_inputTextColor comes before
     * tag_input_bg.
     */
    public static int tag_backgroundColor = 2130969813;
    public static int tag_borderColor = 2130969814;
    public static int tag_checkedTextColor = 2130969815;
    public static int tag_couldSelect = 2130969816;
    public static int tag_exceededLimit = 2130969817;
    public static int tag_horizontalPadding = 2130969818;
    public static int tag_horizontalSpacing = 2130969819;
    public static int tag_inputHint = 2130969820;
    public static int tag_inputTextColor = 2130969821;
    /**
     * The name matches R$drawable.tag_input_bg, but the value differs: 2130969822 here and
     * 2131232067 there. The same holds for tag_normal_bg and tag_selected_bg.
     */
    public static int tag_input_bg = 2130969822;
    public static int tag_isAppendMode = 2130969823;
    public static int tag_isBelongAllTagGroup = 2130969824;
    public static int tag_isBelongAllTagGroup_selected_state = 2130969825;
    public static int tag_isBelongAllTagGroup_unselected_state = 2130969826;
    public static int tag_isBelongSelectedTagGroup = 2130969827;
    public static int tag_max_width = 2130969828;
    public static int tag_min_width = 2130969829;
    public static int tag_normal_bg = 2130969830;
    public static int tag_selected_bg = 2130969831;
    public static int tag_textColor = 2130969832;
    public static int tag_textSize = 2130969833;
    public static int tag_verticalPadding = 2130969834;
    public static int tag_verticalSpacing = 2130969835;
    /**
     * The three ucrop_artv_ values form R$styleable.ucrop_AspectRatioTextView. The thirteen values
     * from ucrop_aspect_ratio_x onward form R$styleable.ucrop_UCropView, whose indexes start again
     * at 0.
     */
    public static int ucrop_artv_ratio_title = 2130969973;
    public static int ucrop_artv_ratio_x = 2130969974;
    public static int ucrop_artv_ratio_y = 2130969975;
    public static int ucrop_aspect_ratio_x = 2130969976;
    public static int ucrop_aspect_ratio_y = 2130969977;
    public static int ucrop_circle_dimmed_layer = 2130969978;
    public static int ucrop_dimmed_color = 2130969979;
    public static int ucrop_frame_color = 2130969980;
    public static int ucrop_frame_stroke_size = 2130969981;
    public static int ucrop_grid_color = 2130969982;
    public static int ucrop_grid_column_count = 2130969983;
    public static int ucrop_grid_row_count = 2130969984;
    public static int ucrop_grid_stroke_size = 2130969985;
    public static int ucrop_show_frame = 2130969986;
    public static int ucrop_show_grid = 2130969987;
    public static int ucrop_show_oval_crop_frame = 2130969988;
    /**
     * zoomSize is the highest value here and the last of the four entries in
     * R$styleable.DefaultCloseView, at index 3.
     */
    public static int zoomSize = 2130970072;

    private R$attr() {
    }
}
