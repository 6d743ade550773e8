package com.torrator.qingyan.camera;

/**
 * Central reference to all application resources (drawables, layouts, colors, etc.).
 * These IDs are used to access and set resources throughout the app.
 */
public final class R {

    /** Drawable resource identifiers. */
    public static final class drawable {
        public static int bg_capture_list = 2131230887;
        public static int icon_capture_example_go = 2131231400;
        public static int bg_captrue_example = 2131230886;

        public static int icon_close_example = 2131231437;
        public static int camera_ocr_badge_bg = 2131230975;

        public static int camera_ic_ocr_failed = 2131230973;
        public static int anim_ocr_loading = 2131230865;
        public static int bg_camera_ocr_failed_bottom = 2131230883;
        public static int bg_camera_second_tab = 2131230884;
        public static int bg_camera_second_tab_selected = 2131230885;
        public static int bg_capture_question_tips = 2131230888;
        public static int bg_pic_num = 2131230908;
        public static int camera_bg_confirm_gradient = 2131230970;
        public static int camera_bg_switch_solve_type = 2131230971;
        public static int camera_bg_white_corner12 = 2131230972;
        public static int camera_ic_trash_white = 2131230974;
        public static int camera_question_preview_top_bg = 2131230976;
        public static int ic_camera_back = 2131231143;
        public static int ic_camera_choose_wrong_question_save_bg = 2131231144;
        public static int ic_camera_choose_wrong_question_tips = 2131231145;
        public static int ic_camera_close = 2131231146;
        public static int ic_choose_wrong_question_enter_edit = 2131231165;
        public static int ic_choose_wrong_question_selected = 2131231166;
        public static int ic_choose_wrong_question_unselected = 2131231167;
        public static int ic_close = 2131231170;
        public static int ic_tip = 2131231269;
        public static int icon_album = 2131231367;
        public static int icon_black_tick = 2131231385;
        public static int icon_blue_down_arrow = 2131231386;
        public static int icon_camera_ocr_failed = 2131231396;
        public static int icon_cancel_handle = 2131231397;
        public static int icon_capture = 2131231399;
        public static int icon_delete_problem = 2131231459;
        public static int icon_finish_handle = 2131231493;
        public static int icon_flash_auto = 2131231495;
        public static int icon_flash_close = 2131231496;
        public static int icon_flash_open = 2131231497;
        public static int icon_flip_lens = 2131231498;
        public static int icon_fold_or_unfold = 2131231501;
        public static int icon_left_bottom = 2131231566;
        public static int icon_left_top = 2131231567;
        public static int icon_page_return = 2131231619;
        public static int icon_right_bottom = 2131231666;
        public static int icon_right_top = 2131231670;
        private drawable() {

        }
    }

    /** Layout resource identifiers. */
    public static final class layout {
        public static int activity_custom_camera = 2131558456;
        public static int fragment_common_camera = 2131558586;
        public static int fragment_capture_question_camera = 2131558578;
        public static int fragment_correct_work_camera = 2131558593;
        public static int item_capture_problem = 2131558650;

        public static int pop_select_ocr_mode = 2131558799;
        public static int activity_camera_preview = 2131558442;
        public static int activity_camera_retake = 2131558443;
        public static int activity_choose_wrong_question = 2131558452;
        public static int activity_choose_wrong_question_container = 2131558453;
        public static int activity_handle_capture_image = 2131558467;
        public static int activity_handle_capture_image_container = 2131558468;
        public static int activity_question_preview = 2131558492;
        public static int activity_rect_crop_image = 2131558493;
        public static int dialog_capture_example = 2131558541;
        public static int dialog_capture_question_tips = 2131558542;
        public static int fragment_choose_wrong_question = 2131558583;
        public static int fragment_handle_capture_image = 2131558595;
        public static int item_question_preview = 2131558688;
        public static int view_captured_list = 2131558847;

        private layout() {

        }
    }

    /** Style resource identifiers. */
    public static final class style {
        public static int CameraTranslucentTheme = 2132017442;
        public static int AlbumImageViewStyle = 2132017153;
        public static int BottomDialog = 2132017438;
        public static int CaptureImageViewStyle = 2132017443;
        public static int TopRoundedCardStyle = 2132017917;

        private style() {

        }
    }

    /** Color resource identifiers. */
    public static final class color {
        public static int camera_text_b3 = 2131099742;
        public static int camera_text_b1 = 2131099741;

        public static int camera_ocr_overlay_dim = 2131099738;
        public static int camera_ocr_badge_red = 2131099737;
        public static int black = 2131099706;
        public static int button = 2131099721;
        public static int camera_115CF0 = 2131099733;
        public static int camera_black_alpha_30 = 2131099734;
        public static int camera_black_alpha_50 = 2131099735;
        public static int camera_black_alpha_60 = 2131099736;
        public static int camera_white_alpha_50 = 2131099743;
        public static int permission_tips_text = 2131100358;
        public static int purple_200 = 2131100372;
        public static int purple_500 = 2131100373;
        public static int purple_700 = 2131100374;
        public static int teal_200 = 2131100406;
        public static int teal_700 = 2131100407;
        public static int white = 2131100476;
        public static int white_with_alpha_16 = 2131100483;
        public static int white_with_alpha_20 = 2131100484;
        private color() {

        }
    }

    /** String resource identifiers. */
    public static final class string {
        public static int camera_permissions_request = 2131951752;
        public static int camera_permissions_action = 2131951751;
        public static int camera_correct_work = 2131951730;


        public static int camera_common = 2131951719;
        public static int camera_capture_question = 2131951701;

        public static int camera_handle_fail_tips = 2131951736;

        public static int camera_ocr_status_failed = 2131951746;
        public static int camera_ocr_status_recognizing_overlay = 2131951748;
        public static int camera_ocr_status_recognizing = 2131951747;


        public static int camera_mode_night = 2131951742;
        public static int camera_mode_hdr = 2131951741;
        public static int camera_mode_bokeh = 2131951739;
        public static int camera_mode_auto = 2131951738;
        public static int camera_mode_none = 2131951743;
        public static int camera_mode_face_retouch = 2131951740;
        public static int camera_qy_camera = 2131951759;
        public static int camera_capture_one_question  = 2131951692;
        public static int camera_capture_multi_part_question = 2131951691;

        public static int camera_capture_more_than_two_part = 2131951690;
        public static int camera_capture_question_tips = 2131951702;
        public static int camera_capture_problem_first_part = 2131951696;
        public static int camera_capture_problem_tips = 2131951699;
        public static int camera_capture_problem_second_part = 2131951698;
        public static int camera_capture_problem_reading_tips = 2131951697;

        public static int camera_capture_problem_writting_tips = 2131951700;
        public static int camera_capture_problem_chinese_reading_tips = 2131951695;
        public static int camera_capture_problem_after_second_part = 2131951694;
        public static int camera_capture_homework_tips = 2131951689;
        public static int camera_capture_homework_add_tips = 2131951688;
        public static int camera_capture_whole_page = 2131951704;
        public static int camera_capture_photo_taking_topic_group_assignment_tips = 2131951693;
        public static int camera_photo_taking_topic_group_assignment_title = 2131951754;



        public static int camera_capture_answer_sheet_tips = 2131951687;

        public static int camera_choose_wrong_question_container_tips = 2131951708;


        public static int camera_choose_wrong_question_save_text = 2131951712;
        public static int camera_correct_multi_page = 2131951724;

        public static int camera_correct_capture_max_limit_tips = 2131951722;
        public static int camera_correct_one_page = 2131951728;
        public static int camera_correct_one_question = 2131951729;
        public static int camera_correct_multi_page_homework = 2131951726;



        public static int camera_solve_question = 2131951761;
        public static int camera_go_solution_question = 2131951735;
        public static int camera_go_correct_work = 2131951734;

        public static int camera_go_correct_home_work_submit = 2131951733;
        public static int camera_finish = 2131951732;

        public static int camera_example = 2131951731;


        public static int camera_retake_title = 2131951760;

        public static int camera_ocr_pending_or_failed_block_submit = 2131951744;


        public static int camera_ocr_pic = 2131951745;
        public static int camera_corp_tips = 2131951721;
        public static int camera_cancel = 2131951686;

        public static int camera_confirm_close = 2131951720;

        public static int camera_close_when_mid_state_tips = 2131951715;
        public static int camera_choose_wrong_question_close_tips = 2131951706;
        public static int camera_choose_wrong_question_close_confirm = 2131951705;
        public static int camera_correct_homework = 2131951723;
        public static int camera_correct_multi_page_answer_sheet = 2131951725;

        public static int camera_correct_multi_page_take_photo_enter = 2131951727;
        public static int camera_album_max_select_tip = 2131951685;
        public static int camera_wrong_question_book_title = 2131951762;
        public static int camera_choose_wrong_question_title = 2131951714;
        public static int camera_choose_wrong_question_container_save_text = 2131951707;
        public static int camera_choose_wrong_question_container_title_page_counter = 2131951709;

        public static int camera_ocr_tips = 2131951749;
        public static int camera_choose_wrong_question_edit_btn_text = 2131951710;

        public static int camera_long_press_to_adjust_order = 2131951737;

        public static int camera_page_indicator = 2131951750;
        public static int camera_preview_delete_success_toast = 2131951758;

        public static int camera_preview_delete_confirm_msg = 2131951756;
        public static int camera_preview_delete_confirm_ok = 2131951757;

        public static int camera_preview_delete_confirm_cancel = 2131951755;
        public static int camera_close_when_teacher_submit_homework_tips = 2131951718;
        public static int camera_close_when_teacher_submit_homework_confirm = 2131951716;

        public static int camera_close_when_teacher_submit_homework_continue_upload = 2131951717;

        public static int camera_capture_too_much_page_toast = 2131951703;

        public static int latency_estimate = 2131951889;
        public static int hold_still = 2131951875;
        public static int camera_choose_wrong_question_limit_tips = 2131951711;
        public static int camera_choose_wrong_question_tips = 2131951713;
        public static int camera_permissions_request_with_rationale = 2131951753;


        private string() {

        }

    }

    /** View ID resource identifiers. */
    public static final class id {
        public static int ivSmallCapturedPic = 2131362375;

        public static int ivClose = 2131362331;

        public static int previewView = 2131363136;
        public static int flTop = 2131362215;

        public static int ll_top_bar = 2131362917;
        public static int layout_tips = 2131362723;
        public static int iv_cancel = 2131362422;
        public static int tv_title = 2131363823;
        public static int ivAlbum = 2131362320;
        public static int rectangleView = 2131363162;

        public static int tvConfirm = 2131363490;

        public static int tv2 = 2131363483;
        public static int view_top = 2131363951;

        public static int viewTop = 2131363917;
        public static int viewBottom = 2131363893;
        public static int tv1 = 2131363482;
        public static int tvTips = 2131363539;

        public static int llSwitchType = 2131362768;
        public static int amWebView = 2131361880;
        public static int ivCapturedPic = 2131362329;
        public static int ivCapture = 2131362328;
        public static int flTips = 2131362214;
        public static int flContent = 2131362204;
        public static int bottomView = 2131361915;
        public static int flSolveQuestion = 2131362213;

        public static int llExample = 2131362751;

        public static int ivExample = 2131362338;
        public static int capturedList = 2131361955;

        public static int tvTabWholePage = 2131363537;

        public static int tvTabMultiPart = 2131363534;
        public static int tvTabOnePage = 2131363535;
        public static int tvTabOneQuestion = 2131363536;

        public static int llTabs = 2131362769;
        public static int viewPager = 2131363902;
        public static int tvPageIndex = 2131363510;

        public static int viewPlaceholderTop = 2131363907;

        public static int viewPlaceholderLeft = 2131363905;
        public static int viewPlaceholderRight = 2131363906;
        public static int viewPlaceholderBottom = 2131363904;

        public static int focusPoint = 2131362234;
        public static int loading = 2131362947;

        public static int tvCommon = 2131363489;

        public static int tvMultiQuestionTips = 2131363505;
        public static int ivTips = 2131362378;

        public static int layout_title = 2131362724;
        public static int guideView = 2131362257;

        public static int tvWholePageTips = 2131363545;

        public static int viewTitle = 2131363916;

        public static int dispatchLayout = 2131362066;
        public static int rcvList = 2131363158;

        public static int ivDelete = 2131362335;
        public static int ivItemPic = 2131362349;
        public static int tvCaptureQuestion = 2131363488;

        public static int flCorrect = 2131362205;

        public static int tvTitle = 2131363540;
        public static int splitLineView = 2131363359;

        public static int tvCorrectWork = 2131363492;
        public static int flCarousel = 2131362203;

        public static int ivPostView = 2131362360;
        public static int tv_combine_new_homework = 2131363623;

        public static int ivFinish = 2131362339;

        public static int ivOCRPic = 2131362355;

        public static int ivSwitchType = 2131362377;
        public static int ivArrow = 2131362321;

        public static int tvSwitchType = 2131363532;

        public static int tabLayout = 2131363396;
        public static int viewpager = 2131363959;

        public static int ivFlashLight = 2131362340;
        public static int ivFlip = 2131362342;

        public static int flOCRPic = 2131362210;

        public static int ivCancel = 2131362327;

        public static int llOcrFailed = 2131362755;
        public static int tvOcrFailedText = 2131363507;

        public static int tvOcrTips = 2131363509;
        public static int topView = 2131363472;
        public static int shadowRoundRectView = 2131363322;

        public static int photoView = 2131363123;
        public static int tvCancel = 2131363487;
        public static int albumContainer = 2131361872;
        public static int tvPicNum = 2131363511;


        public static int ivReturn = 2131362364;
        public static int parentLayout = 2131363106;
        public static int ivDeleteCurrent = 2131362336;
        public static int ivPic = 2131362358;

        public static int ivCorrect = 2131362333;
        public static int view_pager = 2131363941;

        public static int errorTipsContainer = 2131362101;
        public static int amWebViewErrorTips = 2131361881;
        public static int tvEnterEdit = 2131363499;

        public static int ivSolveQuestion = 2131362376;

        public static int pbOcrLoading = 2131363114;
        public static int pbOcrOverlay = 2131363115;
        public static int flOcrOverlay = 2131362211;
        public static int tvOcrOverlay = 2131363508;

        public static int viewBottomMargin = 2131363894;
        public static int flOcrStatus = 2131362212;
        public static int ivOcrFailedIcon = 2131362356;
        public static int tvExample = 2131363502;
        public static int tvFinish = 2131363503;
        public static int tvTabMultiPage = 2131363533;
        public static int tv_page_counter = 2131363762;

        private id() {

        }

    }
}
