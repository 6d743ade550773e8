/*
 * Groups R$attr values into int arrays, each followed by index constants that give the position of
 * every value within that array. The array elements are literal copies of the R$attr numbers,
 * listed in ascending order. For example, TagGroup[TagGroup_tag_textSize] reads element 20, which
 * is 2130969833, the same as R$attr.tag_textSize. Changing an R$attr value or the order of an
 * array means changing the matching literals and index constants here as well, because nothing
 * ties them together at runtime.
 */
package com.torrator.qingyan.core.widget;

public final class R$styleable {
    /**
     * Five values, matching R$attr.badgeEnableAnimation through badgeVisible, and the indexes 0 to
     * 4 below follow the same order. Arrays and indexes are public and not final, so any code that
     * reaches them can replace an element or a whole array.
     */
    public static int[] BadgeAnchorLayout = {2130968661, 2130968663, 2130968664, 2130968667, 2130968669};
    public static int BadgeAnchorLayout_badgeEnableAnimation = 0x00000000;
    public static int BadgeAnchorLayout_badgeMaxValue = 0x00000001;
    public static int BadgeAnchorLayout_badgeOffsetY = 0x00000002;
    public static int BadgeAnchorLayout_badgeText = 0x00000003;
    public static int BadgeAnchorLayout_badgeVisible = 0x00000004;
    /**
     * CircleLoadingView draws from scattered parts of R$attr, 2130968635 up to 2130969313, yet
     * stays ascending, which keeps its indexes in alphabetical order of the names.
     */
    public static int[] CircleLoadingView = {2130968635, 2130968970, 2130968971, 2130968991, 2130969313};
    public static int CircleLoadingView_arcWidth = 0x00000000;
    public static int CircleLoadingView_dotAngle = 0x00000001;
    public static int CircleLoadingView_dotSize = 0x00000002;
    public static int CircleLoadingView_durationTime = 0x00000003;
    public static int CircleLoadingView_loadingColor = 0x00000004;
    /**
     * DefaultCloseView has four entries, so valid indexes are 0 to 3; reading index 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] DefaultCloseView = {2130968823, 2130969146, 2130969439, 2130970072};
    public static int DefaultCloseView_closeShapeType = 0x00000000;
    public static int DefaultCloseView_inRangeColor = 0x00000001;
    public static int DefaultCloseView_normalColor = 0x00000002;
    public static int DefaultCloseView_zoomSize = 0x00000003;
    /**
     * IMGColorRadio pairs R$attr.pc_stroke_color and R$attr.pe_color, which are adjacent values,
     * 2130969472 and 2130969473.
     */
    public static int[] IMGColorRadio = {2130969472, 2130969473};
    public static int IMGColorRadio_pc_stroke_color = 0x00000000;
    public static int IMGColorRadio_pe_color = 0x00000001;
    /**
     * A one-element array whose only index constant is 0.
     */
    public static int[] PromptSlotEditText = {2130969586};
    public static int PromptSlotEditText_scene = 0x00000000;
    /**
     * TagGroup holds the 23 consecutive tag_ values 2130969813 to 2130969835, so each index below
     * equals the element minus 2130969813. For example, 0x0000000a (ten) selects 2130969823, which
     * is R$attr.tag_isAppendMode.
     */
    public static int[] TagGroup = {2130969813, 2130969814, 2130969815, 2130969816, 2130969817, 2130969818, 2130969819,
            2130969820, 2130969821, 2130969822, 2130969823, 2130969824, 2130969825, 2130969826, 2130969827, 2130969828,
            2130969829, 2130969830, 2130969831, 2130969832, 2130969833, 2130969834, 2130969835};
    public static int TagGroup_tag_backgroundColor = 0x00000000;
    public static int TagGroup_tag_borderColor = 0x00000001;
    public static int TagGroup_tag_checkedTextColor = 0x00000002;
    public static int TagGroup_tag_couldSelect = 0x00000003;
    public static int TagGroup_tag_exceededLimit = 0x00000004;
    public static int TagGroup_tag_horizontalPadding = 0x00000005;
    public static int TagGroup_tag_horizontalSpacing = 0x00000006;
    public static int TagGroup_tag_inputHint = 0x00000007;
    public static int TagGroup_tag_inputTextColor = 0x00000008;
    public static int TagGroup_tag_input_bg = 0x00000009;
    public static int TagGroup_tag_isAppendMode = 0x0000000a;
    public static int TagGroup_tag_isBelongAllTagGroup = 0x0000000b;
    public static int TagGroup_tag_isBelongAllTagGroup_selected_state = 0x0000000c;
    public static int TagGroup_tag_isBelongAllTagGroup_unselected_state = 0x0000000d;
    public static int TagGroup_tag_isBelongSelectedTagGroup = 0x0000000e;
    public static int TagGroup_tag_max_width = 0x0000000f;
    public static int TagGroup_tag_min_width = 0x00000010;
    public static int TagGroup_tag_normal_bg = 0x00000011;
    public static int TagGroup_tag_selected_bg = 0x00000012;
    public static int TagGroup_tag_textColor = 0x00000013;
    public static int TagGroup_tag_textSize = 0x00000014;
    public static int TagGroup_tag_verticalPadding = 0x00000015;
    /**
     * The last TagGroup index is 0x16 (twenty-two), one less than the array length of 23.
     */
    public static int TagGroup_tag_verticalSpacing = 0x00000016;
    /**
     * TasksCompletedView combines circleColor at 2130968801 with the consecutive progress values
     * and radius: eight elements in ascending order.
     */
    public static int[] TasksCompletedView = {2130968801, 2130969509, 2130969510, 2130969511, 2130969512, 2130969513,
            2130969514, 2130969522};
    public static int TasksCompletedView_circleColor = 0x00000000;
    public static int TasksCompletedView_progressBgColor = 0x00000001;
    public static int TasksCompletedView_progressColor = 0x00000002;
    public static int TasksCompletedView_progressText = 0x00000003;
    public static int TasksCompletedView_progressTextColor = 0x00000004;
    public static int TasksCompletedView_progressTextSize = 0x00000005;
    public static int TasksCompletedView_progressWidth = 0x00000006;
    public static int TasksCompletedView_radius = 0x00000007;
    /**
     * Themes has one element, R$attr.tagGroupStyle, at index 0.
     */
    public static int[] Themes = {2130969812};
    public static int Themes_tagGroupStyle = 0x00000000;
    /**
     * scv_CropImageView lists all 19 scv_ values in order, so its indexes 0x00 to 0x12 equal each
     * element minus 2130969595. For example, 0x0e (fourteen) selects 2130969609, which is
     * R$attr.scv_img_src.
     */
    public static int[] scv_CropImageView = {2130969595, 2130969596, 2130969597, 2130969598, 2130969599, 2130969600,
            2130969601, 2130969602, 2130969603, 2130969604, 2130969605, 2130969606, 2130969607, 2130969608, 2130969609,
            2130969610, 2130969611, 2130969612, 2130969613};
    public static int scv_CropImageView_scv_animation_duration = 0x00000000;
    public static int scv_CropImageView_scv_animation_enabled = 0x00000001;
    public static int scv_CropImageView_scv_background_color = 0x00000002;
    public static int scv_CropImageView_scv_crop_enabled = 0x00000003;
    public static int scv_CropImageView_scv_crop_mode = 0x00000004;
    public static int scv_CropImageView_scv_frame_color = 0x00000005;
    public static int scv_CropImageView_scv_frame_stroke_weight = 0x00000006;
    public static int scv_CropImageView_scv_guide_color = 0x00000007;
    public static int scv_CropImageView_scv_guide_show_mode = 0x00000008;
    public static int scv_CropImageView_scv_guide_stroke_weight = 0x00000009;
    public static int scv_CropImageView_scv_handle_color = 0x0000000a;
    public static int scv_CropImageView_scv_handle_shadow_enabled = 0x0000000b;
    public static int scv_CropImageView_scv_handle_show_mode = 0x0000000c;
    public static int scv_CropImageView_scv_handle_size = 0x0000000d;
    public static int scv_CropImageView_scv_img_src = 0x0000000e;
    public static int scv_CropImageView_scv_initial_frame_scale = 0x0000000f;
    public static int scv_CropImageView_scv_min_frame_size = 0x00000010;
    public static int scv_CropImageView_scv_overlay_color = 0x00000011;
    public static int scv_CropImageView_scv_touch_padding = 0x00000012;
    /**
     * Three consecutive values, 2130969973 to 2130969975, read at indexes 0 to 2.
     */
    public static int[] ucrop_AspectRatioTextView = {2130969973, 2130969974, 2130969975};
    public static int ucrop_AspectRatioTextView_ucrop_artv_ratio_title = 0x00000000;
    public static int ucrop_AspectRatioTextView_ucrop_artv_ratio_x = 0x00000001;
    public static int ucrop_AspectRatioTextView_ucrop_artv_ratio_y = 0x00000002;
    /**
     * ucrop_UCropView continues directly after the values of ucrop_AspectRatioTextView, covering
     * 2130969976 to 2130969988, but its indexes restart at 0. Index 0 here is therefore not index
     * 0 of the previous array.
     */
    public static int[] ucrop_UCropView = {2130969976, 2130969977, 2130969978, 2130969979, 2130969980, 2130969981,
            2130969982, 2130969983, 2130969984, 2130969985, 2130969986, 2130969987, 2130969988};
    public static int ucrop_UCropView_ucrop_aspect_ratio_x = 0x00000000;
    public static int ucrop_UCropView_ucrop_aspect_ratio_y = 0x00000001;
    public static int ucrop_UCropView_ucrop_circle_dimmed_layer = 0x00000002;
    public static int ucrop_UCropView_ucrop_dimmed_color = 0x00000003;
    public static int ucrop_UCropView_ucrop_frame_color = 0x00000004;
    public static int ucrop_UCropView_ucrop_frame_stroke_size = 0x00000005;
    public static int ucrop_UCropView_ucrop_grid_color = 0x00000006;
    public static int ucrop_UCropView_ucrop_grid_column_count = 0x00000007;
    public static int ucrop_UCropView_ucrop_grid_row_count = 0x00000008;
    public static int ucrop_UCropView_ucrop_grid_stroke_size = 0x00000009;
    public static int ucrop_UCropView_ucrop_show_frame = 0x0000000a;
    public static int ucrop_UCropView_ucrop_show_grid = 0x0000000b;
    public static int ucrop_UCropView_ucrop_show_oval_crop_frame = 0x0000000c;
    /**
     * vericationCodeInput has ten elements. Index 8 holds R$attr.inputType (2130969155) and index
     * 9 holds R$attr.padding (2130969452), both far above the first eight values.
     */
    public static int[] vericationCodeInput = {2130968712, 2130968724, 2130968725, 2130968726, 2130968777, 2130968778,
            2130968779, 2130968780, 2130969155, 2130969452};
    public static int vericationCodeInput_box = 0x00000000;
    public static int vericationCodeInput_box_bg_error = 0x00000001;
    public static int vericationCodeInput_box_bg_focus = 0x00000002;
    public static int vericationCodeInput_box_bg_normal = 0x00000003;
    public static int vericationCodeInput_child_h_padding = 0x00000004;
    public static int vericationCodeInput_child_height = 0x00000005;
    public static int vericationCodeInput_child_v_padding = 0x00000006;
    public static int vericationCodeInput_child_width = 0x00000007;
    public static int vericationCodeInput_inputType = 0x00000008;
    /**
     * Index 9 is the highest, and the array length is ten.
     */
    public static int vericationCodeInput_padding = 0x00000009;

    /**
     * The private constructor means only the static arrays and indexes are used.
     */
    private R$styleable() {
    }
}
