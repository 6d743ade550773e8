/*
 * Holds named int identifiers in mutable static fields, sorted by name in character order, with
 * values rising from 2131361926 to 2131363982. Nothing here computes or checks anything; a caller
 * chooses a value by field name. The fields are not constant expressions, so they cannot label
 * switch cases.
 */
package com.torrator.qingyan.core.widget;

public final class R$id {
    /**
     * The values are spaced unevenly: btn_clip is 2131361926 and btn_neg is 2131361936, so no
     * field equals another plus a fixed step.
     */
    public static int btn_clip = 2131361926;
    public static int btn_neg = 2131361936;
    public static int btn_pos = 2131361939;
    public static int btn_text = 2131361945;
    public static int btn_undo = 2131361947;
    public static int cb_tip = 2131361968;
    public static int cg_colors = 2131361973;
    public static int circle = 2131361985;
    public static int circle_square = 2131361987;
    /**
     * clAIEdit, clDownloadHD and clGenerateVideo sort before cl_cut_view because capital letters
     * precede '_' in character order.
     */
    public static int clAIEdit = 2131361988;
    public static int clDownloadHD = 2131361990;
    public static int clGenerateVideo = 2131361991;
    public static int cl_cut_view = 2131361995;
    public static int content_container = 2131362014;
    public static int controls_shadow = 2131362021;
    public static int controls_wrapper = 2131362022;
    public static int cr_red = 2131362029;
    public static int cr_white = 2131362030;
    public static int custom = 2131362032;
    public static int dialog_loading_bg = 2131362057;
    public static int easy_alert_dialog_layout = 2131362083;
    public static int et_text = 2131362120;
    public static int fit_image = 2131362198;
    /**
     * flHdTop, 2131362209, precedes fl_custom and fl_parent for the same capital-before-underscore
     * reason.
     */
    public static int flHdTop = 2131362209;
    public static int fl_custom = 2131362221;
    public static int fl_parent = 2131362226;
    public static int free = 2131362239;
    /**
     * guideline is 2131362258, and its four suffixed forms follow at 2131362259 to 2131362262 in
     * the order bottom, left, right, top.
     */
    public static int guideline = 2131362258;
    public static int guideline_bottom = 2131362259;
    public static int guideline_left = 2131362260;
    public static int guideline_right = 2131362261;
    public static int guideline_top = 2131362262;
    /**
     * The three ib_clip_ values are consecutive, 2131362277 to 2131362279.
     */
    public static int ib_clip_cancel = 2131362277;
    public static int ib_clip_done = 2131362278;
    public static int ib_clip_rotate = 2131362279;
    public static int image_view_crop = 2131362292;
    public static int image_view_logo = 2131362293;
    public static int image_view_state_aspect_ratio = 2131362294;
    public static int image_view_state_rotate = 2131362295;
    public static int image_view_state_scale = 2131362296;
    public static int img_line = 2131362303;
    /**
     * iv4k sorts first among the iv names because '4' precedes any letter. The camel-case names
     * ivAIEdit to ivVip come next, and all iv_ names follow them.
     */
    public static int iv4k = 2131362318;
    public static int ivAIEdit = 2131362319;
    public static int ivBuyVip = 2131362325;
    public static int ivClose = 2131362331;
    public static int ivCreatePoster = 2131362334;
    public static int ivGenerateVideo = 2131362343;
    public static int ivRecreate = 2131362363;
    public static int ivVip = 2131362379;
    public static int iv_add = 2131362382;
    public static int iv_agent_avatar = 2131362384;
    public static int iv_anim = 2131362401;
    public static int iv_arrow = 2131362402;
    public static int iv_arrow_up = 2131362404;
    public static int iv_close = 2131362435;
    public static int iv_content = 2131362445;
    public static int iv_delete = 2131362458;
    public static int iv_download = 2131362461;
    public static int iv_hand = 2131362479;
    public static int iv_pop_icon = 2131362536;
    public static int iv_praise = 2131362537;
    public static int iv_ratio_type_status = 2131362545;
    public static int iv_select_dot_photo_preview = 2131362563;
    public static int iv_share = 2131362569;
    public static int iv_timbre_more = 2131362587;
    public static int iv_top_bg = 2131362604;
    public static int iv_trample = 2131362606;
    public static int iv_voice_type_logo = 2131362637;
    public static int iv_voice_type_status = 2131362638;
    public static int lLayout_bg = 2131362644;
    public static int layout_aspect_ratio = 2131362658;
    public static int layout_bg = 2131362661;
    public static int layout_op_sub = 2131362703;
    public static int layout_permissions_desc = 2131362705;
    public static int layout_ratio_panel = 2131362709;
    public static int layout_root = 2131362710;
    public static int layout_rotate_wheel = 2131362712;
    public static int layout_scale_wheel = 2131362713;
    public static int layout_timbre_more = 2131362722;
    public static int listView = 2131362742;
    public static int ll_dot_indicator_photo_preview = 2131362821;
    public static int ll_function_area = 2131362826;
    public static int ll_main = 2131362857;
    public static int ll_paper = 2131362874;
    public static int ll_pop_item = 2131362878;
    public static int ll_recreate = 2131362889;
    public static int ll_tip_next = 2131362907;
    public static int ll_tipview = 2131362908;
    public static int ll_tipview_root = 2131362909;
    public static int loading = 2131362947;
    /**
     * The twelve menu_item_ values are consecutive, 2131362991 to 2131363002, but in character
     * order. So menu_item_10, menu_item_11 and menu_item_12 take 2131362992 to 2131362994, and
     * menu_item_2 is 2131362995; the number in a name is not an offset from menu_item_1.
     */
    public static int menu_item_1 = 2131362991;
    public static int menu_item_10 = 2131362992;
    public static int menu_item_11 = 2131362993;
    public static int menu_item_12 = 2131362994;
    public static int menu_item_2 = 2131362995;
    public static int menu_item_3 = 2131362996;
    public static int menu_item_4 = 2131362997;
    public static int menu_item_5 = 2131362998;
    public static int menu_item_6 = 2131362999;
    public static int menu_item_7 = 2131363000;
    public static int menu_item_8 = 2131363001;
    public static int menu_item_9 = 2131363002;
    public static int not_show = 2131363086;
    public static int oval = 2131363100;
    public static int pc_canvas = 2131363118;
    public static int photoView = 2131363123;
    public static int progressBar = 2131363137;
    /**
     * ratio_16_9 to ratio_9_16 are consecutive, 2131363151 to 2131363154, and sorted by character,
     * so ratio_3_4 falls between ratio_16_9 and ratio_4_3.
     */
    public static int ratio_16_9 = 2131363151;
    public static int ratio_3_4 = 2131363152;
    public static int ratio_4_3 = 2131363153;
    public static int ratio_9_16 = 2131363154;
    public static int rb_doodle = 2131363155;
    public static int rb_mosaic = 2131363156;
    public static int rect = 2131363160;
    public static int rg_modes = 2131363170;
    public static int rl_root_photo_preview = 2131363208;
    public static int rv_content = 2131363242;
    public static int rv_ratio_panel = 2131363255;
    public static int show_always = 2131363330;
    public static int show_on_touch = 2131363331;
    public static int space_bottom = 2131363348;
    public static int space_right = 2131363350;
    public static int space_top = 2131363351;
    public static int square = 2131363364;
    /**
     * state_aspect_ratio, state_rotate and state_scale are 2131363379 to 2131363381. These are
     * separate numbers from image_view_state_aspect_ratio, image_view_state_rotate and
     * image_view_state_scale, which are 2131362294 to 2131362296.
     */
    public static int state_aspect_ratio = 2131363379;
    public static int state_rotate = 2131363380;
    public static int state_scale = 2131363381;
    public static int text_view_crop = 2131363440;
    public static int text_view_rotate = 2131363441;
    public static int text_view_scale = 2131363442;
    public static int timbre_progress_bar = 2131363450;
    public static int tipTextView = 2131363452;
    public static int toolbar = 2131363463;
    public static int toolbar_title = 2131363464;
    public static int topPanel = 2131363471;
    /**
     * tvDownloadTimes and tvHdDownload precede every tv_ name, again because capitals sort before
     * underscore.
     */
    public static int tvDownloadTimes = 2131363495;
    public static int tvHdDownload = 2131363504;
    public static int tv_add = 2131363557;
    public static int tv_agent_name = 2131363563;
    public static int tv_cancel = 2131363603;
    public static int tv_clip_reset = 2131363608;
    public static int tv_delete = 2131363643;
    public static int tv_desc = 2131363644;
    public static int tv_done = 2131363654;
    public static int tv_goto = 2131363675;
    public static int tv_ios_loading_dialog_hint = 2131363712;
    /**
     * tv_ok sorts ahead of tv_ok_btn because a name comes before longer names that begin with it,
     * which makes them 2131363756 and 2131363757.
     */
    public static int tv_ok = 2131363756;
    public static int tv_ok_btn = 2131363757;
    public static int tv_permission_desc_details = 2131363767;
    public static int tv_permission_desc_title = 2131363768;
    public static int tv_pop_func = 2131363774;
    public static int tv_text = 2131363816;
    public static int tv_text_indicator_photo_preview = 2131363818;
    public static int tv_tipview = 2131363822;
    public static int tv_title = 2131363823;
    public static int tv_voice_type_name = 2131363860;
    public static int txt_cancel = 2131363867;
    public static int txt_msg = 2131363868;
    public static int txt_title = 2131363872;
    /**
     * ucrop, ucrop_frame and ucrop_photobox are consecutive, 2131363874 to 2131363876.
     */
    public static int ucrop = 2131363874;
    public static int ucrop_frame = 2131363875;
    public static int ucrop_photobox = 2131363876;
    public static int v_line = 2131363883;
    public static int view_arrow = 2131363923;
    public static int view_empty = 2131363930;
    public static int view_holder = 2131363932;
    public static int view_overlay = 2131363940;
    /**
     * view_pager_id and view_pager_id_next are one apart, 2131363942 and 2131363943. viewpager,
     * without the underscore, is 2131363959 and sorts after every view_ name because 'p' follows
     * '_'.
     */
    public static int view_pager_id = 2131363942;
    public static int view_pager_id_next = 2131363943;
    public static int view_ratio_panel_line = 2131363945;
    public static int viewpager = 2131363959;
    public static int vs_op = 2131363966;
    public static int vs_op_sub = 2131363967;
    /**
     * The four wrapper_ values end the class, consecutive from 2131363979 to 2131363982.
     */
    public static int wrapper_controls = 2131363979;
    public static int wrapper_reset_rotate = 2131363980;
    public static int wrapper_rotate_by_angle = 2131363981;
    public static int wrapper_states = 2131363982;

    /**
     * The private constructor prevents instances; only the static fields are used.
     */
    private R$id() {
    }
}
