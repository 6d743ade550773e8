package com.torrator.qingyan.call;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int slide_in_up = 2130772019;
        public static int slide_out_down = 2130772020;

        private anim() {
        }
    }

    public static final class attr {
        public static int blurCornerRadiusBottomLeft = 2130968690;
        public static int blurCornerRadiusBottomRight = 2130968691;
        public static int blurCornerRadiusTopLeft = 2130968692;
        public static int blurCornerRadiusTopRight = 2130968693;
        public static int blur_border_width = 2130968695;
        public static int blur_corner_radius = 2130968696;
        public static int blur_mode = 2130968697;
        public static int blur_overlay_color = 2130968698;
        public static int blur_radius = 2130968699;
        public static int breakDesc = 2130968727;
        public static int breakName = 2130968728;
        public static int breakStatus = 2130968729;

        private attr() {
        }
    }

    public static final class color {
        public static int bg_gray = 2131099701;
        public static int black = 2131099706;
        public static int black_alpha_80_4o = 2131099710;
        public static int color_blur_border = 2131099771;
        public static int color_bottom_scene_background_audio = 2131099772;
        public static int color_bottom_scene_background_video = 2131099773;
        public static int gray_400 = 2131099857;
        public static int gray_600 = 2131099858;
        public static int light_blue_400 = 2131099868;
        public static int light_blue_600 = 2131099869;
        public static int purple_200 = 2131100372;
        public static int purple_500 = 2131100373;
        public static int purple_700 = 2131100374;
        public static int scene_red_point = 2131100384;
        public static int teal_200 = 2131100406;
        public static int teal_700 = 2131100407;
        public static int transparent = 2131100425;
        public static int white = 2131100476;

        private color() {
        }
    }

    public static final class drawable {
        public static int btn_4o_setting_confirm_shape = 2131230922;
        public static int gradient_overlay_rtc_video = 2131231102;
        public static int ic_4o_break_off = 2131231105;
        public static int ic_4o_break_on = 2131231106;
        public static int ic_4o_digital_human_select_bg = 2131231107;
        public static int ic_4o_setting_back = 2131231108;
        public static int ic_4o_spring_festival_bg = 2131231109;
        public static int ic_arrow_left_4o = 2131231117;
        public static int ic_arrow_righ_4o = 2131231118;
        public static int ic_audio_hangup = 2131231119;
        public static int ic_audio_hangup_new = 2131231120;
        public static int ic_camera_close = 2131231146;
        public static int ic_camera_mode_local_speaking = 2131231147;
        public static int ic_camera_mode_remote_speak_bk = 2131231148;
        public static int ic_camera_mode_remote_speaking = 2131231149;
        public static int ic_camera_off = 2131231150;
        public static int ic_camera_off_new = 2131231151;
        public static int ic_camera_on = 2131231152;
        public static int ic_camera_on_new = 2131231153;
        public static int ic_camera_open = 2131231154;
        public static int ic_camera_switch = 2131231155;
        public static int ic_camera_switch_new = 2131231156;
        public static int ic_fault_retry = 2131231182;
        public static int ic_indicator_selected_4o = 2131231195;
        public static int ic_indicator_unselected_4o = 2131231196;
        public static int ic_rtc_edit = 2131231243;
        public static int ic_rtc_edit_off = 2131231244;
        public static int ic_rtc_edit_off_new = 2131231245;
        public static int ic_rtc_edit_on = 2131231246;
        public static int ic_rtc_edit_on_new = 2131231247;
        public static int ic_rtc_remote_speaking_center_status = 2131231248;
        public static int ic_rtc_setting = 2131231249;
        public static int ic_video_4o_ball = 2131231299;
        public static int ic_voice_mute = 2131231317;
        public static int ic_voice_mute_off = 2131231318;
        public static int ic_voice_mute_off_new = 2131231319;
        public static int ic_voice_mute_on = 2131231320;
        public static int ic_voice_mute_on_new = 2131231321;
        public static int ic_voice_open = 2131231322;
        public static int icon_4o_camera = 2131231330;
        public static int icon_4o_enter_camera = 2131231331;
        public static int icon_4o_scene_default = 2131231332;
        public static int icon_4o_scene_selected_bg = 2131231333;
        public static int icon_4o_scene_selected_bg_spring_festval = 2131231334;
        public static int icon_4o_scene_selected_default = 2131231335;
        public static int icon_4o_take_photo_delete = 2131231336;
        public static int icon_4o_take_photo_zoom_in = 2131231337;
        public static int icon_4o_take_photo_zoom_out = 2131231338;
        public static int icon_camera_bottom_bottom_bg = 2131231394;
        public static int icon_camera_bottom_top_bg = 2131231395;
        public static int icon_scene_default = 2131231672;
        public static int icon_video_call_vip_tip_btn = 2131231752;
        public static int icon_vip = 2131231753;
        public static int icon_voice_call_num_of_use = 2131231773;
        public static int light_blue_btn_bg = 2131231817;
        public static int mascot = 2131231833;
        public static int mascot_bg = 2131231834;
        public static int mascot_welcome = 2131231835;
        public static int rtc_animation_loading = 2131231903;
        public static int rtc_loading = 2131231904;
        public static int shape_4o_scene_blur_bg = 2131231920;
        public static int shape_4o_setting_cancel_bg = 2131231921;
        public static int shape_4o_setting_confirm_bg_disabled = 2131231922;
        public static int shape_4o_setting_confirm_bg_normal = 2131231923;
        public static int shape_4o_setting_item_bg_normal = 2131231924;
        public static int shape_4o_setting_item_bg_pressed = 2131231925;
        public static int shape_btn_scene_audio_bg = 2131231939;
        public static int shape_btn_scene_video_bg = 2131231940;
        public static int shape_scene_item_video_normal_bg = 2131232031;
        public static int shape_scene_item_video_selected_bg = 2131232032;
        public static int shape_scene_item_voice_normal_bg = 2131232033;
        public static int shape_scene_item_voice_selected_bg = 2131232034;
        public static int shape_scene_red_point = 2131232035;
        public static int video_4o_setting_item_bg_selector = 2131232125;
        public static int video_call_vip_tips_bg = 2131232126;
        public static int voice_call_vip_tips_close = 2131232131;
        public static int zp_chat_4o_image_xiaoxiang = 2131232145;
        public static int zp_chat_4o_image_xuebao = 2131232146;

        private drawable() {
        }
    }

    public static final class id {
        public static int blurView = 2131361911;
        public static int btn_left = 2131361935;
        public static int btn_right = 2131361943;
        public static int camera_switch_btn = 2131361951;
        public static int camera_switch_btn_proxy = 2131361952;
        public static int card_view_take_photo = 2131361958;
        public static int cardview_digital_human = 2131361959;
        public static int cardview_goto_pay = 2131361960;
        public static int circle = 2131361985;
        public static int control_bar = 2131362018;
        public static int control_bar_proxy = 2131362019;
        public static int control_container = 2131362020;
        public static int debug_info_list = 2131362043;
        public static int enter_camera_btn = 2131362094;
        public static int enter_edit_btn = 2131362095;
        public static int enter_edit_btn_proxy = 2131362096;
        public static int enter_line_btn = 2131362097;
        public static int enter_line_btn_proxy = 2131362098;
        public static int enter_setting_btn = 2131362099;
        public static int enter_setting_btn_proxy = 2131362100;
        public static int fl_camera_bottom_bg = 2131362216;
        public static int fl_camera_mode_avatar = 2131362217;
        public static int fragment_container = 2131362236;
        public static int fullscreen_view_scene = 2131362241;
        public static int guideline_bottom = 2131362259;
        public static int guideline_left = 2131362260;
        public static int guideline_right = 2131362261;
        public static int guideline_top = 2131362262;
        public static int hangup_btn = 2131362264;
        public static int hangup_btn_proxy = 2131362265;
        public static int hangup_icon = 2131362266;
        public static int hangup_tips = 2131362267;
        public static int indicatorLayout = 2131362308;
        public static int info = 2131362309;
        public static int iv_audio_volume_view = 2131362407;
        public static int iv_avatar = 2131362408;
        public static int iv_back = 2131362409;
        public static int iv_bottom_volume_view = 2131362416;
        public static int iv_break_status = 2131362417;
        public static int iv_camera_mode_avatar = 2131362419;
        public static int iv_camera_mode_fault = 2131362420;
        public static int iv_camera_mode_local_speaking = 2131362421;
        public static int iv_close = 2131362435;
        public static int iv_float_back = 2131362473;
        public static int iv_main_layer3 = 2131362513;
        public static int iv_main_layer4 = 2131362514;
        public static int iv_main_layer_2 = 2131362515;
        public static int iv_main_layer_2_2 = 2131362516;
        public static int iv_remote_volume_view = 2131362550;
        public static int iv_scene_icon = 2131362557;
        public static int iv_take_photo_bg = 2131362580;
        public static int iv_take_photo_delete = 2131362581;
        public static int iv_take_photo_zoom_in = 2131362582;
        public static int iv_unread = 2131362614;
        public static int iv_video_volume_view = 2131362623;
        public static int iv_voice_call_vip_tips_show = 2131362631;
        public static int layout_4o_click_break_setting = 2131362648;
        public static int layout_4o_setting_bottom = 2131362649;
        public static int layout_4o_setting_title = 2131362650;
        public static int layout_4o_voice_break_setting = 2131362651;
        public static int layout_bottom_status = 2131362665;
        public static int layout_btn_scene = 2131362666;
        public static int layout_camera_mode_status = 2131362667;
        public static int layout_center_status = 2131362669;
        public static int layout_digital_human = 2131362676;
        public static int layout_fault = 2131362681;
        public static int layout_root = 2131362710;
        public static int layout_scene = 2131362714;
        public static int layout_top_animation = 2131362728;
        public static int main_container = 2131362958;
        public static int mute_camera_btn = 2131363041;
        public static int mute_camera_btn_proxy = 2131363042;
        public static int mute_camera_icon = 2131363043;
        public static int mute_camera_tips = 2131363044;
        public static int mute_voice_btn = 2131363045;
        public static int mute_voice_btn_proxy = 2131363046;
        public static int mute_voice_icon = 2131363047;
        public static int mute_voice_tips = 2131363048;
        public static int particle_view_main_layer = 2131363110;
        public static int pic_edit_view = 2131363124;
        public static int rectangle = 2131363161;
        public static int rl_take_photo = 2131363213;
        public static int rtc_progress_bar = 2131363232;
        public static int rv_scene_list = 2131363257;
        public static int rv_scene_list2 = 2131363258;
        public static int rv_voice_type_list = 2131363263;
        public static int scene_blur_container = 2131363269;
        public static int scene_container = 2131363270;
        public static int scrollview_4o_setting = 2131363277;
        public static int switch_camera_icon = 2131363394;
        public static int switch_camera_tips = 2131363395;
        public static int test_img_view = 2131363422;
        public static int tv_4o_break = 2131363546;
        public static int tv_4o_digital_human = 2131363547;
        public static int tv_4o_scene_name = 2131363548;
        public static int tv_4o_voice_type = 2131363553;
        public static int tv_back = 2131363590;
        public static int tv_bottom_play_status = 2131363599;
        public static int tv_break_desc = 2131363600;
        public static int tv_break_name = 2131363601;
        public static int tv_camera_mode_play_status = 2131363602;
        public static int tv_cancel = 2131363603;
        public static int tv_confirm = 2131363625;
        public static int tv_fault_desc = 2131363662;
        public static int tv_fault_retry = 2131363663;
        public static int tv_num_of_use = 2131363755;
        public static int tv_play_status = 2131363773;
        public static int tv_scene_tips = 2131363792;
        public static int tv_status_test = 2131363807;
        public static int tv_try_out_video_call = 2131363838;
        public static int viewPager_digital_human = 2131363903;
        public static int viewWebTop = 2131363920;
        public static int view_camera_bottom_bottom = 2131363924;
        public static int view_scene_bottom = 2131363946;
        public static int wv_main_amwebview = 2131363988;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_4o_setting = 2131558428;
        public static int activity_call_4o = 2131558440;
        public static int activity_call_k12_4o = 2131558441;
        public static int fragment_control = 2131558591;
        public static int fragment_control_k12 = 2131558592;
        public static int info_item = 2131558631;
        public static int item_4o_scene_layout = 2131558632;
        public static int item_4o_scene_layout2 = 2131558633;
        public static int item_digital_human_image = 2131558665;
        public static int layout_4o_break_setting = 2131558709;
        public static int view_float_return_btn_dark_4o = 2131558853;
        public static int view_video_call_vip_tip_layout = 2131558869;
        public static int x_camera_mute = 2131558882;
        public static int x_camera_switch = 2131558883;
        public static int x_phone_btn = 2131558884;
        public static int x_voice_mute = 2131558885;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int audio_hangup_icon = 2131689472;
        public static int camera_close_icon = 2131689473;
        public static int camera_open_icon = 2131689474;
        public static int camera_switch_icon = 2131689475;
        public static int ic_camera_mode_avatar = 2131689476;
        public static int ic_camera_mode_avatar_digital_human = 2131689477;
        public static int ic_camera_mode_fault = 2131689478;
        public static int ic_edit = 2131689479;
        public static int ic_edit_exit = 2131689480;
        public static int ic_input_clear = 2131689481;
        public static int ic_rtc_failed_big = 2131689485;
        public static int ic_rtc_loading = 2131689486;
        public static int ic_rtc_main_layer_2 = 2131689487;
        public static int mascot = 2131689488;
        public static int mic_close_icon = 2131689489;
        public static int mic_open_icon = 2131689490;
        public static int mic_open_icon_dark = 2131689491;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int boy = 2131886080;
        public static int girl = 2131886084;

        private raw() {
        }
    }

    public static final class string {
        public static int guide_grant_camera_permission_msg = 2131951863;
        public static int guide_grant_camera_permission_title = 2131951864;
        public static int request_audio_mode_permissions_denied_guide_to_grant = 2131952052;
        public static int request_audio_mode_permissions_denied_msg = 2131952053;
        public static int request_audio_mode_permissions_denied_title = 2131952054;
        public static int request_audio_mode_permissions_msg = 2131952055;
        public static int request_audio_mode_permissions_title = 2131952056;
        public static int request_camera_permission_denied_guide_to_grant = 2131952057;
        public static int request_camera_permission_msg = 2131952058;
        public static int request_camera_permission_title = 2131952059;
        public static int request_video_mode_permissions_denied_guide_to_grant = 2131952060;
        public static int request_video_mode_permissions_denied_msg = 2131952061;
        public static int request_video_mode_permissions_denied_title = 2131952062;
        public static int request_video_mode_permissions_msg = 2131952063;
        public static int request_video_mode_permissions_title = 2131952064;

        private string() {
        }
    }

    public static final class style {
        public static int AlertDialogStyle = 2132017157;
        public static int SceneStyle = 2132017556;
        public static int Theme_DemoXLM = 2132017735;

        private style() {
        }
    }

    public static final class styleable {
        public static int BreakItemView_breakDesc = 0;
        public static int BreakItemView_breakName = 1;
        public static int BreakItemView_breakStatus = 2;
        public static int ShapeBlurView_blurCornerRadiusBottomLeft = 0;
        public static int ShapeBlurView_blurCornerRadiusBottomRight = 1;
        public static int ShapeBlurView_blurCornerRadiusTopLeft = 2;
        public static int ShapeBlurView_blurCornerRadiusTopRight = 3;
        public static int ShapeBlurView_blur_border_width = 4;
        public static int ShapeBlurView_blur_corner_radius = 5;
        public static int ShapeBlurView_blur_mode = 6;
        public static int ShapeBlurView_blur_overlay_color = 7;
        public static int ShapeBlurView_blur_radius = 8;
        public static int[] BreakItemView = {2130968727, 2130968728, 2130968729};
        public static int[] ShapeBlurView = {2130968690, 2130968691, 2130968692, 2130968693, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699};

        private styleable() {
        }
    }
}
