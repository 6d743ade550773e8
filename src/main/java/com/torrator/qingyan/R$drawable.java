/*
 * Holds the drawable resource IDs as public static int fields and has no behaviour of its own, so
 * the only data path is a static field read by calling code. Every value uses the Android resource
 * ID layout, with 0x7f08 in the upper 16 bits and an entry number in the lower 16. Down the
 * listing, names rise in character order and values rise with them, from 0x005f at the top to
 * 0x0589 at the bottom. The fields are not final, so callers read them from this class at run time
 * and javac does not copy them into other classes. The private constructor means no object of this
 * type is created from outside.
 */
package com.torrator.qingyan;

/**
 * Final, and every member is static, so the class serves only as a name space: code reaches a
 * value as R$drawable.name and never needs an instance.
 */
public final class R$drawable {
  /**
   * The low 16 bits here are 0x005f = 95, the smallest entry in the class, and every value below
   * is larger. Because the field is not final, it is not a constant expression. That means it
   * cannot appear as a switch case label or as an annotation argument, and a comparison against it
   * must be written as an if test.
   */
  public static int agent_list_edit_text_cursor_color = 0x7f08005f;

  /**
   * Entry 0x0060 = 96 is exactly one above the field before it. This is one of the runs where
   * neighbouring names get neighbouring numbers, and the next field shows that this is not a rule.
   */
  public static int agreen_btn = 0x7f080060;

  /**
   * Entry 0x0071 = 113 is 17 past agreen_btn at 96. No ID here can be derived by adding an offset
   * to another field; each one has to be read by its own name.
   */
  public static int alert_btn_dark_mode = 0x7f080071;

  public static int alert_btn_left_dark_mode = 0x7f080074;

  /**
   * Fields whose names differ only by a _dark_mode suffix are separate fields with unrelated
   * numbers, 0x0074 and 0x0077 here. Picking one or the other means reading a different field, not
   * adjusting a value.
   */
  public static int alert_btn_left_sel_dark_mode = 0x7f080077;

  public static int alert_btn_right = 0x7f08007b;

  public static int alert_btn_right_dark_mode = 0x7f08007d;

  /**
   * Names sort by character, and "_d" comes before "_s". So alert_btn_right_dark_mode at 0x007d
   * lands between alert_btn_right at 0x007b and alert_btn_right_sel at 0x007e, rather than beside
   * its own sel partner.
   */
  public static int alert_btn_right_sel = 0x7f08007e;

  public static int alert_btn_right_sel_dark_mode = 0x7f080080;

  public static int alert_btn_sel_dark_mode = 0x7f080083;

  public static int alert_dialog_btn_audit_success_selector = 0x7f080086;

  public static int alert_dialog_left_selector_dark_mode = 0x7f080088;

  public static int alert_dialog_right_dark_mode_selector = 0x7f080089;

  public static int alert_dialog_selector_dark_mode = 0x7f08008c;

  /**
   * anim_run_load at 0x0092 = 146 and animation_loading at 0x0093 = 147 are adjacent. "anim_"
   * sorts before "anima" because '_' (0x5F) is below 'a' (0x61).
   */
  public static int anim_run_load = 0x7f080092;

  public static int animation_loading = 0x7f080093;

  public static int at_agent_input_bg = 0x7f080094;

  public static int avatar_bg_vip = 0x7f080095;

  public static int avatar_bg_vip_no = 0x7f080096;

  /**
   * Digits inside a name still sort as characters, so the bg_16_ names come before bg_20_ and
   * bg_70border. Their entries run from 0x0099 = 153 to 0x009d = 157 in that same order.
   */
  public static int bg_16_0a1a2029 = 0x7f080099;

  public static int bg_16_29e7e8e9 = 0x7f08009a;

  public static int bg_20_222 = 0x7f08009b;

  public static int bg_20_fff = 0x7f08009c;

  public static int bg_70border_12white = 0x7f08009d;

  public static int bg_agent_task_level2_tag = 0x7f08009e;

  public static int bg_agent_task_option_container = 0x7f08009f;

  public static int bg_agent_task_tag_selected = 0x7f0800a0;

  public static int bg_agent_task_tag_unselected = 0x7f0800a1;

  public static int bg_button_grey3_radius32 = 0x7f0800a2;

  /**
   * This is a gap of seven, from 0x00a2 = 162 on the line above to 0x00a9 = 169. Position in the
   * listing does not predict the value.
   */
  public static int bg_choose_sex = 0x7f0800a9;

  public static int bg_choose_sex_normal = 0x7f0800aa;

  public static int bg_choose_sex_selected = 0x7f0800ab;

  public static int bg_color_333_radius70 = 0x7f0800ac;

  public static int bg_color_e6333333_radius16 = 0x7f0800ad;

  public static int bg_color_white_raduis122 = 0x7f0800ae;

  public static int bg_corner10_grey4 = 0x7f0800b0;

  public static int bg_grade_select = 0x7f0800b1;

  public static int bg_grade_select_night = 0x7f0800b2;

  public static int bg_history_checkbox = 0x7f0800b3;

  public static int bg_history_checkbox_dark = 0x7f0800b4;

  public static int bg_llj_digital_retry = 0x7f0800b5;

  public static int bg_llj_input = 0x7f0800b6;

  public static int bg_llj_input_dialog = 0x7f0800b7;

  public static int bg_llj_video_return = 0x7f0800b8;

  public static int bg_memory_list = 0x7f0800b9;

  public static int bg_memory_save_state = 0x7f0800ba;

  /**
   * Entry 0x00bd = 189 follows bg_memory_save_state at 0x00ba = 186. The two numbers in between
   * are held by no field in this class.
   */
  public static int bg_popup_btn = 0x7f0800bd;

  public static int bg_popup_btn_dark = 0x7f0800be;

  public static int bg_popup_white = 0x7f0800bf;

  public static int bg_popup_window = 0x7f0800c0;

  public static int bg_red1_corner60 = 0x7f0800c1;

  public static int bg_reference_item_selected = 0x7f0800c2;

  /**
   * Entry 0x00c4 follows bg_reference_item_selected at 0x00c2. A range check such as "id between
   * two fields" would take in numbers that no field here names.
   */
  public static int bg_unread = 0x7f0800c4;

  public static int bg_upload_progress_dialog = 0x7f0800c7;

  public static int bg_white_corner16 = 0x7f0800c8;

  public static int black_bk_style = 0x7f0800c9;

  public static int btn_bindphone_focus_bg = 0x7f0800cb;

  public static int btn_bindphone_normal_bg = 0x7f0800cc;

  public static int btn_blue5_bg = 0x7f0800cd;

  public static int btn_blue_bg = 0x7f0800ce;

  public static int btn_blue_style = 0x7f0800cf;

  /**
   * Entry 0x00d4 = 212 comes five past btn_blue_style at 0x00cf = 207. The btn_ group is
   * contiguous in name order but not in number.
   */
  public static int btn_cloud_submit_bg = 0x7f0800d4;

  public static int btn_cloud_submit_enble_bg = 0x7f0800d5;

  public static int btn_cloud_submit_selector = 0x7f0800d6;

  public static int btn_content_circle_black = 0x7f0800d7;

  public static int btn_content_circle_white = 0x7f0800d8;

  public static int btn_evaluate_normal_bg = 0x7f0800d9;

  public static int btn_evaluate_shape = 0x7f0800da;

  public static int btn_feedback_disabled_bg = 0x7f0800db;

  public static int btn_feedback_normal_bg = 0x7f0800dc;

  public static int btn_feedback_shape = 0x7f0800dd;

  public static int btn_illegalremind_submit_bg = 0x7f0800e0;

  public static int btn_news_tag_float_bg = 0x7f0800e1;

  public static int btn_news_tag_new_input_bg = 0x7f0800e2;

  public static int btn_news_tags_bg = 0x7f0800e3;

  public static int btn_news_tags_disabled_bg = 0x7f0800e4;

  public static int btn_phone_error_bg = 0x7f0800e6;

  public static int btn_phone_focus_bg = 0x7f0800e7;

  public static int btn_phone_normal_bg = 0x7f0800e8;

  public static int btn_send_circle_bg = 0x7f0800ed;

  public static int btn_send_circle_enble_bg = 0x7f0800ee;

  public static int btn_send_selector = 0x7f0800ef;

  public static int btn_singout_success_bg = 0x7f0800f0;

  /**
   * Entry 0x00f4 = 244, three past btn_singout_success_bg at 0x00f0. Names are used as they stand,
   * since an identifier must match the spelling here exactly to compile.
   */
  public static int btn_style = 0x7f0800f4;

  public static int btn_timbre_create_float_bg = 0x7f0800f5;

  public static int btn_timbre_create_float_cancel_tips_bg = 0x7f0800f6;

  public static int btn_timbre_edit_bg = 0x7f0800f7;

  public static int btn_timbre_edit_cancel_float_bg = 0x7f0800f8;

  public static int btn_update_style = 0x7f0800f9;

  /**
   * This step goes from 0x00f9 = 249 to 0x0104 = 260, a gap of eleven, at the change from btn_
   * names to card_ names.
   */
  public static int card_background = 0x7f080104;

  public static int chat_all_tools_loading = 0x7f080105;

  public static int chat_background = 0x7f080106;

  public static int chat_content_loading = 0x7f080107;

  public static int chat_img_load_two = 0x7f080108;

  public static int chat_img_loading = 0x7f080109;

  public static int chat_stop_bg = 0x7f08010a;

  public static int check_update_bg = 0x7f08010b;

  public static int check_update_close = 0x7f08010c;

  public static int check_update_icon = 0x7f08010d;

  public static int checkbox_style = 0x7f08010e;

  public static int core_widget_prompt_unfold = 0x7f080111;

  public static int cursor_color = 0x7f080112;

  public static int cursor_llj_input = 0x7f080113;

  public static int default_dialog_text_background = 0x7f080115;

  public static int default_side_background = 0x7f080116;

  /**
   * Entry 0x011c = 284 follows default_side_background at 0x0116 = 278. Like every field here, it
   * can be reassigned at run time by any code, since it is public and not final, and later reads
   * see the new value.
   */
  public static int dialog_audit_background = 0x7f08011c;

  public static int dialog_bg = 0x7f08011d;

  public static int dialog_bg_dark_mode = 0x7f08011e;

  public static int dialog_bottom_style_bg = 0x7f08011f;

  public static int dialog_text_bg = 0x7f080120;

  public static int direct_lgoin_btn_selector = 0x7f080121;

  public static int direct_login_bg = 0x7f080122;

  public static int direct_login_loading = 0x7f080123;

  public static int editor_selector = 0x7f080124;

  public static int engine_dlg_style = 0x7f080125;

  public static int et_evaluate_content_bg = 0x7f080126;

  public static int et_feedback_content_bg = 0x7f080127;

  /**
   * This is the largest jump so far, from et_feedback_content_bg at 0x0127 = 295 to 0x0179 = 377,
   * a gap of 82.
   */
  public static int feedback_tag_normal_bg = 0x7f080179;

  public static int feedback_tag_normal_bg_new = 0x7f08017a;

  public static int feedback_tag_selected_bg = 0x7f08017b;

  public static int feedback_tag_selected_bg_new = 0x7f08017c;

  public static int full_bg_at_agent_input_bg = 0x7f08017d;

  public static int history_tips_popup_window_bg_qingying = 0x7f08017f;

  public static int home_gradient_bg = 0x7f080180;

  /**
   * Reading any of these fields compiles to a getstatic on this class instead of a literal,
   * because the fields are not final. The first such read triggers class initialization, which
   * assigns every field in declaration order.
   */
  public static int ic_about_logo = 0x7f080186;

  public static int ic_about_right = 0x7f080187;

  public static int ic_about_title = 0x7f080188;

  public static int ic_activate_member_bg = 0x7f080189;

  public static int ic_agent_empty = 0x7f08018a;

  public static int ic_arrow = 0x7f08018b;

  /**
   * A name that extends another one sorts directly after it. So ic_arrow2 at 0x018c = 396 follows
   * ic_arrow at 0x018b = 395.
   */
  public static int ic_arrow2 = 0x7f08018c;

  public static int ic_avatar_def = 0x7f080191;

  public static int ic_back = 0x7f080192;

  public static int ic_back_chat_bg = 0x7f080193;

  public static int ic_back_chat_icon = 0x7f080194;

  public static int ic_back_del = 0x7f080195;

  public static int ic_back_qingying = 0x7f080196;

  public static int ic_back_white = 0x7f080197;

  public static int ic_beta = 0x7f080198;

  public static int ic_bg_bubble = 0x7f080199;

  public static int ic_bg_memory_add = 0x7f08019a;

  public static int ic_bg_memory_clear = 0x7f08019b;

  public static int ic_bg_sea = 0x7f08019c;

  public static int ic_bg_sea_chat = 0x7f08019d;

  public static int ic_bg_sea_chat_night = 0x7f08019e;

  public static int ic_bg_sea_night = 0x7f08019f;

  public static int ic_bg_share_qr = 0x7f0801a0;

  /**
   * Entry 0x01b5 = 437 comes after ic_bg_share_qr at 0x01a0 = 416, a gap of 21.
   */
  public static int ic_chat_alltools_error = 0x7f0801b5;

  public static int ic_chat_img_error = 0x7f0801b6;

  public static int ic_chat_img_senstive = 0x7f0801b7;

  public static int ic_chat_recommend_loading = 0x7f0801b8;

  public static int ic_chat_stop = 0x7f0801b9;

  public static int ic_chat_stop_refresh = 0x7f0801ba;

  public static int ic_checkbox = 0x7f0801bb;

  public static int ic_checkbox_select = 0x7f0801bc;

  public static int ic_clear_grey = 0x7f0801c0;

  public static int ic_close = 0x7f0801c2;

  public static int ic_cloud_btn = 0x7f0801c3;

  public static int ic_cloud_empty = 0x7f0801c4;

  public static int ic_copy = 0x7f0801c5;

  public static int ic_dark_light = 0x7f0801c6;

  public static int ic_dark_night = 0x7f0801c7;

  public static int ic_dark_system = 0x7f0801c8;

  public static int ic_datahelper_main = 0x7f0801c9;

  public static int ic_del = 0x7f0801ca;

  public static int ic_empty = 0x7f0801cd;

  public static int ic_file_upload = 0x7f0801cf;

  public static int ic_file_wx_upload = 0x7f0801d0;

  public static int ic_first_memory = 0x7f0801d1;

  public static int ic_gift_center = 0x7f0801d2;

  public static int ic_hai_pai_grade = 0x7f0801d3;

  public static int ic_hide_photo_select = 0x7f0801d4;

  public static int ic_history = 0x7f0801d5;

  public static int ic_history_agent_empty = 0x7f0801d6;

  public static int ic_history_delete = 0x7f0801d7;

  public static int ic_history_delete_unenabled = 0x7f0801d8;

  public static int ic_history_empty = 0x7f0801d9;

  public static int ic_history_loading = 0x7f0801da;

  public static int ic_input = 0x7f0801dd;

  public static int ic_input_bg = 0x7f0801de;

  public static int ic_input_bg_focus = 0x7f0801df;

  public static int ic_input_bg_normal = 0x7f0801e0;

  public static int ic_input_clean = 0x7f0801e1;

  public static int ic_input_method = 0x7f0801e2;

  public static int ic_input_send = 0x7f0801e3;

  public static int ic_inspiration = 0x7f0801e4;

  public static int ic_inspiration_btn = 0x7f0801e5;

  public static int ic_inspire_del = 0x7f0801e6;

  public static int ic_inspire_title = 0x7f0801e7;

  public static int ic_ios_loading = 0x7f0801e8;

  public static int ic_item_memory_more_down = 0x7f0801e9;

  public static int ic_item_memory_more_up = 0x7f0801ea;

  /**
   * ic_launcher_background at 0x01ec and ic_launcher_foreground at 0x01ed are adjacent, but 0x01eb
   * is held by no field here, so ic_iv... style neighbours cannot be assumed to fill every slot.
   */
  public static int ic_launcher_background = 0x7f0801ec;

  public static int ic_launcher_foreground = 0x7f0801ed;

  public static int ic_leftback_black = 0x7f0801ee;

  public static int ic_leftback_white = 0x7f0801ef;

  public static int ic_list_empty = 0x7f0801f0;

  public static int ic_login_logo = 0x7f0801f1;

  public static int ic_logo = 0x7f0801f2;

  public static int ic_logo_shadow = 0x7f0801f3;

  public static int ic_member_search = 0x7f0801f7;

  public static int ic_memory_avater = 0x7f0801f8;

  public static int ic_network_error = 0x7f0801fd;

  public static int ic_news_default = 0x7f0801fe;

  public static int ic_news_position = 0x7f0801ff;

  public static int ic_photo_album = 0x7f080200;

  public static int ic_picedit_bg = 0x7f080201;

  public static int ic_qingyin_history_placeholder = 0x7f080202;

  public static int ic_qingying_avatar_pendant = 0x7f080203;

  public static int ic_qingying_history_play = 0x7f080204;

  public static int ic_radio_check = 0x7f080205;

  public static int ic_radio_uncheck = 0x7f080206;

  public static int ic_refresh = 0x7f080207;

  public static int ic_right = 0x7f080208;

  public static int ic_right_blue = 0x7f080209;

  public static int ic_right_white = 0x7f08020a;

  /**
   * This is a gap from ic_right_white at 0x020a = 522 to 0x0212 = 530.
   */
  public static int ic_search_grey = 0x7f080212;

  public static int ic_send = 0x7f080213;

  public static int ic_setting = 0x7f080214;

  public static int ic_show_photo_select = 0x7f080215;

  public static int ic_sign_in = 0x7f080216;

  public static int ic_splash = 0x7f080217;

  public static int ic_splash_background = 0x7f080218;

  public static int ic_splash_logo_new = 0x7f080219;

  public static int ic_splash_logo_v31 = 0x7f08021a;

  public static int ic_splash_logo_v31_new = 0x7f08021b;

  public static int ic_splash_logo_zhiqi = 0x7f08021c;

  public static int ic_splash_text = 0x7f08021d;

  public static int ic_star_selected = 0x7f08021e;

  public static int ic_star_unselected = 0x7f08021f;

  public static int ic_take_photo = 0x7f080220;

  public static int ic_teacher_tool_logo = 0x7f080221;

  /**
   * Entry 0x0226 = 550 follows ic_teacher_tool_logo at 0x0221 = 545.
   */
  public static int ic_title_logo = 0x7f080226;

  public static int ic_title_logo2 = 0x7f080227;

  public static int ic_title_logo_night = 0x7f080228;

  public static int ic_title_more = 0x7f080229;

  public static int ic_title_new = 0x7f08022a;

  public static int ic_title_search = 0x7f08022b;

  public static int ic_title_user = 0x7f08022c;

  public static int ic_title_user_black = 0x7f08022d;

  public static int ic_tools_del = 0x7f08022e;

  /**
   * The step from ic_tools_del at 0x022e = 558 to 0x023b = 571 is a gap of 13. The ic_upload_
   * names that follow then run consecutively up to 0x0242.
   */
  public static int ic_upload_bg = 0x7f08023b;

  public static int ic_upload_cancle = 0x7f08023c;

  public static int ic_upload_default = 0x7f08023d;

  public static int ic_upload_error = 0x7f08023e;

  public static int ic_upload_pdf = 0x7f08023f;

  public static int ic_upload_ppt = 0x7f080240;

  public static int ic_upload_txt = 0x7f080241;

  public static int ic_upload_xlsx = 0x7f080242;

  public static int ic_video_history_close = 0x7f080244;

  public static int ic_video_history_download = 0x7f080245;

  public static int ic_video_history_share = 0x7f080246;

  public static int ic_voice = 0x7f080247;

  public static int ic_voice_btn = 0x7f080248;

  /**
   * Entry 0x024e = 590 comes six past ic_voice_btn at 0x0248 = 584.
   */
  public static int ic_voice_edit_input = 0x7f08024e;

  public static int ic_voice_input = 0x7f08024f;

  public static int ic_voice_listen = 0x7f080250;

  public static int ic_voice_listen_bg = 0x7f080251;

  public static int ic_voice_listen_disable = 0x7f080252;

  public static int ic_voice_listen_down = 0x7f080253;

  public static int ic_voice_listen_mask = 0x7f080254;

  public static int ic_voice_view_bg = 0x7f08025b;

  public static int ic_voice_view_close = 0x7f08025c;

  public static int ic_voice_view_close_light = 0x7f08025d;

  /**
   * Every ic_ name sorts before every icon_ name, because after "ic" the '_' (0x5F) is below 'o'
   * (0x6F). The last ic_ field, at 0x025d = 605, is directly followed by this field at 0x025e =
   * 606.
   */
  public static int icon_1_star = 0x7f08025e;

  public static int icon_2_star = 0x7f08025f;

  public static int icon_3_star = 0x7f080260;

  public static int icon_4_star = 0x7f080261;

  /**
   * The star fields cannot be indexed by arithmetic. For a count n, icon_1_star + n - 1 gives
   * 0x0261 for n = 4, which is correct. For n = 5 it gives 0x0262, but icon_5_star is 0x026b. A
   * lookup by count has to name each field.
   */
  public static int icon_5_star = 0x7f08026b;

  public static int icon_account_login_clear = 0x7f08026c;

  public static int icon_account_login_pwd_hide = 0x7f08026d;

  public static int icon_account_login_pwd_show = 0x7f08026e;

  public static int icon_add_agent_to_homepage = 0x7f080270;

  public static int icon_agent_community_guide = 0x7f080271;

  public static int icon_agent_del = 0x7f080272;

  public static int icon_agent_delete = 0x7f080273;

  public static int icon_agent_empty = 0x7f080274;

  public static int icon_agent_more = 0x7f080275;

  public static int icon_agent_own = 0x7f080276;

  public static int icon_agent_public = 0x7f080277;

  public static int icon_agent_recent = 0x7f080278;

  public static int icon_agent_share = 0x7f080279;

  public static int icon_agent_share_light = 0x7f08027a;

  public static int icon_agent_top = 0x7f08027b;

  public static int icon_ai_draw_label = 0x7f08027c;

  public static int icon_ai_edit_set_image = 0x7f08027e;

  public static int icon_ai_write = 0x7f08027f;

  public static int icon_aidraw = 0x7f080280;

  public static int icon_aidraw_down = 0x7f080281;

  public static int icon_aidraw_up = 0x7f080282;

  public static int icon_aitools_add = 0x7f080283;

  public static int icon_aitranste = 0x7f080284;

  public static int icon_aitranste_arrow = 0x7f080285;

  public static int icon_aiu_role_info = 0x7f080286;

  /**
   * Entry 0x0288 = 648 follows icon_aiu_role_info at 0x0286 = 646.
   */
  public static int icon_alert = 0x7f080288;

  public static int icon_ali_pay = 0x7f080289;

  public static int icon_answer_phone = 0x7f08028a;

  public static int icon_arrow_black_down = 0x7f08028b;

  public static int icon_arrow_black_up = 0x7f08028c;

  public static int icon_arrow_down = 0x7f08028d;

  public static int icon_arrow_down_hollow = 0x7f08028e;

  public static int icon_arrow_left = 0x7f08028f;

  public static int icon_arrow_right = 0x7f080290;

  public static int icon_arrow_vip = 0x7f080291;

  public static int icon_at_agent_close = 0x7f080292;

  public static int icon_back = 0x7f080293;

  public static int icon_back_to_chat = 0x7f080294;

  public static int icon_back_white = 0x7f080295;

  public static int icon_batch_operation = 0x7f080297;

  /**
   * Entry 0x029b = 667 comes four past icon_batch_operation at 0x0297 = 663.
   */
  public static int icon_bot = 0x7f08029b;

  public static int icon_bot_history_record = 0x7f08029c;

  public static int icon_bot_history_record_qingying = 0x7f08029d;

  public static int icon_bot_new_session = 0x7f08029e;

  public static int icon_bot_periodic_task = 0x7f08029f;

  public static int icon_boy_black = 0x7f0802a0;

  public static int icon_boy_white = 0x7f0802a1;

  public static int icon_cancle_agent = 0x7f0802a6;

  public static int icon_chat = 0x7f0802a9;

  public static int icon_chat_copy = 0x7f0802aa;

  public static int icon_chat_copy_bottom = 0x7f0802ab;

  public static int icon_chat_copy_input = 0x7f0802ac;

  public static int icon_chat_dr = 0x7f0802ad;

  public static int icon_chat_error = 0x7f0802ae;

  public static int icon_chat_img_big = 0x7f0802af;

  public static int icon_chat_img_loading = 0x7f0802b0;

  public static int icon_chat_img_small = 0x7f0802b1;

  public static int icon_chat_openvip = 0x7f0802b2;

  public static int icon_chat_praise = 0x7f0802b3;

  public static int icon_chat_praise_white = 0x7f0802b4;

  public static int icon_chat_praise_white_done = 0x7f0802b5;

  public static int icon_chat_share = 0x7f0802b6;

  public static int icon_chat_share_bottom = 0x7f0802b7;

  public static int icon_chat_show_bottom = 0x7f0802b8;

  public static int icon_chat_success = 0x7f0802b9;

  public static int icon_chat_text_choosetext = 0x7f0802ba;

  public static int icon_chat_text_copy = 0x7f0802bb;

  public static int icon_chat_text_play = 0x7f0802bc;

  public static int icon_chat_text_share = 0x7f0802bd;

  public static int icon_chat_unpraise = 0x7f0802be;

  public static int icon_chat_unpraise_white = 0x7f0802bf;

  public static int icon_chat_unpraise_white_done = 0x7f0802c0;

  public static int icon_chat_voice_bottom = 0x7f0802c1;

  public static int icon_chat_voice_bottom_pause = 0x7f0802c2;

  public static int icon_chat_voice_pause = 0x7f0802c3;

  public static int icon_chat_voice_play = 0x7f0802c4;

  public static int icon_chat_voice_playing_bottom = 0x7f0802c5;

  public static int icon_check = 0x7f0802c6;

  public static int icon_chinese_essay_writing = 0x7f0802c7;

  public static int icon_chinese_reading_analysis = 0x7f0802c8;

  public static int icon_chuangyi_mode = 0x7f0802c9;

  public static int icon_clear = 0x7f0802ca;

  public static int icon_clear_unread = 0x7f0802cb;

  /**
   * icon_clear at 0x02ca = 714, icon_clear_unread at 0x02cb = 715 and icon_close at 0x02cc = 716
   * are a consecutive run. "clear_" sorts before "close" because 'e' is below 'o'.
   */
  public static int icon_close = 0x7f0802cc;

  public static int icon_cloud_check = 0x7f0802cf;

  public static int icon_cloud_default = 0x7f0802d0;

  public static int icon_cloud_empty = 0x7f0802d1;

  public static int icon_cloud_tag = 0x7f0802d2;

  public static int icon_cloud_uncheck = 0x7f0802d3;

  public static int icon_cloud_vip = 0x7f0802d4;

  public static int icon_cloud_vip_false_bg = 0x7f0802d5;

  public static int icon_cloud_vip_true_bg = 0x7f0802d6;

  public static int icon_community = 0x7f0802d7;

  public static int icon_condition = 0x7f0802d8;

  public static int icon_crop = 0x7f0802dc;

  public static int icon_del = 0x7f0802dd;

  public static int icon_del_black = 0x7f0802de;

  public static int icon_del_white = 0x7f0802df;

  /**
   * icon_del, icon_del_black and icon_del_white, at 0x02dd to 0x02df, and icon_delete at 0x02e0
   * are four distinct IDs. "del_" sorts before "dele" because '_' is below 'e'.
   */
  public static int icon_delete = 0x7f0802e0;

  public static int icon_delete_history = 0x7f0802e1;

  public static int icon_describes = 0x7f0802e5;

  public static int icon_dialog_title = 0x7f0802e7;

  public static int icon_dialog_title_dark = 0x7f0802e8;

  public static int icon_down_blue = 0x7f0802ea;

  public static int icon_dr_chat = 0x7f0802ee;

  public static int icon_dr_default = 0x7f0802ef;

  public static int icon_dr_done = 0x7f0802f0;

  public static int icon_dr_select = 0x7f0802f1;

  public static int icon_edit = 0x7f0802f2;

  public static int icon_edit_black = 0x7f0802f3;

  public static int icon_edit_history = 0x7f0802f4;

  public static int icon_edit_pwd_back = 0x7f0802f5;

  public static int icon_edit_white = 0x7f0802f6;

  public static int icon_english_reading_flag = 0x7f0802f8;

  public static int icon_english_writting_flag = 0x7f0802f9;

  public static int icon_eraser_selected = 0x7f0802fa;

  public static int icon_eraser_unselected = 0x7f0802fb;

  public static int icon_expand = 0x7f0802fc;

  /**
   * Entry 0x0304 = 772 follows icon_expand at 0x02fc = 764, a gap of eight.
   */
  public static int icon_file = 0x7f080304;

  public static int icon_finish_loading = 0x7f080306;

  public static int icon_garbage = 0x7f08030e;

  public static int icon_get_error_topic = 0x7f080310;

  public static int icon_girl_black = 0x7f080311;

  public static int icon_girl_white = 0x7f080312;

  public static int icon_glm_four = 0x7f080313;

  public static int icon_glm_four_big = 0x7f080314;

  public static int icon_glm_four_plus = 0x7f080315;

  /**
   * icon_glm_four_plus at 0x0315 sorts before icon_glm_fourplus_big at 0x0316 because '_' (95) is
   * below 'p' (112). Both are separate from icon_glm_plus at 0x0317.
   */
  public static int icon_glm_fourplus_big = 0x7f080316;

  public static int icon_glm_plus = 0x7f080317;

  public static int icon_hang_up = 0x7f080318;

  public static int icon_has_agent_task = 0x7f080319;

  public static int icon_history_4o_flag = 0x7f08031a;

  public static int icon_history_checked = 0x7f08031b;

  public static int icon_history_checked_dark = 0x7f08031c;

  public static int icon_history_nav = 0x7f08031d;

  public static int icon_history_opt_guide = 0x7f08031e;

  public static int icon_history_record_qingying = 0x7f08031f;

  public static int icon_history_right = 0x7f080320;

  public static int icon_history_share_flag = 0x7f080321;

  public static int icon_history_title_vip = 0x7f080322;

  public static int icon_history_top_bg = 0x7f080323;

  public static int icon_history_uncheck = 0x7f080324;

  public static int icon_history_uncheck_dark = 0x7f080325;

  public static int icon_history_vip = 0x7f080326;

  public static int icon_history_vip_continue = 0x7f080327;

  public static int icon_history_vip_false = 0x7f080328;

  public static int icon_history_vip_open = 0x7f080329;

  public static int icon_history_vip_true = 0x7f08032a;

  public static int icon_home_banner = 0x7f08032b;

  public static int icon_home_bg_bottom = 0x7f08032c;

  public static int icon_home_bg_bottom_dark = 0x7f08032d;

  public static int icon_home_history = 0x7f08032e;

  public static int icon_home_ip = 0x7f08032f;

  public static int icon_homemenu_nolike = 0x7f080330;

  public static int icon_homemenu_remove = 0x7f080331;

  public static int icon_homemenu_top = 0x7f080332;

  public static int icon_illegal_top = 0x7f080333;

  public static int icon_img_2_video = 0x7f080334;

  public static int icon_improve_close = 0x7f080335;

  public static int icon_input_bg = 0x7f080336;

  public static int icon_input_bg_fullscreen = 0x7f080337;

  public static int icon_input_bg_fullscreen_mode = 0x7f080338;

  public static int icon_input_bg_new = 0x7f080339;

  public static int icon_input_black_bg = 0x7f08033a;

  public static int icon_input_black_bg_new = 0x7f08033b;

  public static int icon_input_clear = 0x7f08033c;

  public static int icon_input_close = 0x7f08033d;

  public static int icon_intelligent_agent_evaluate = 0x7f08033e;

  public static int icon_intelligent_agent_evaluate_light = 0x7f08033f;

  public static int icon_intelligent_agent_modify_info = 0x7f080340;

  public static int icon_intelligent_agent_reboot = 0x7f080341;

  public static int icon_intelligent_agent_share = 0x7f080342;

  public static int icon_intelligent_agent_shortcut = 0x7f080343;

  public static int icon_intelligent_agent_shortcut_light = 0x7f080344;

  public static int icon_intelligent_agent_shortcut_qingying = 0x7f080345;

  public static int icon_jubao = 0x7f080346;

  public static int icon_jubao_new = 0x7f080347;

  public static int icon_lastlogin_tag = 0x7f080348;

  public static int icon_lastlogin_up_tag = 0x7f080349;

  /**
   * All values, from 0x7f08005f up to 0x7f080589, are positive as Java ints because the top byte
   * 0x7f has its sign bit clear. So a signed numeric comparison orders them the same way the
   * listing does.
   */
  public static int icon_launcher = 0x7f08034a;

  public static int icon_learning_profile = 0x7f08034b;

  public static int icon_learning_profile_arrow = 0x7f08034c;

  public static int icon_learning_profile_bg = 0x7f08034d;

  public static int icon_link = 0x7f080350;

  public static int icon_list_top = 0x7f080351;

  public static int icon_list_top_dark = 0x7f080352;

  public static int icon_list_top_nodark = 0x7f080353;

  public static int icon_llj_audio_input = 0x7f080354;

  public static int icon_llj_call_entrance = 0x7f080355;

  public static int icon_llj_call_retry_loading = 0x7f080356;

  public static int icon_llj_digital_switch = 0x7f080357;

  public static int icon_llj_digital_switch_close = 0x7f080358;

  public static int icon_llj_homemenu_cancel_top = 0x7f080359;

  public static int icon_llj_homemenu_top = 0x7f08035a;

  public static int icon_llj_music_play = 0x7f08035b;

  public static int icon_llj_music_play_forbid = 0x7f08035c;

  public static int icon_llj_quit = 0x7f08035d;

  public static int icon_login_close = 0x7f08035e;

  public static int icon_login_down = 0x7f08035f;

  public static int icon_login_nation = 0x7f080360;

  public static int icon_menu_agent = 0x7f080361;

  public static int icon_menu_aidraw = 0x7f080362;

  public static int icon_menu_video = 0x7f080363;

  public static int icon_message = 0x7f080364;

  public static int icon_message_community = 0x7f080365;

  public static int icon_message_del = 0x7f080366;

  public static int icon_message_done = 0x7f080367;

  public static int icon_messagecenter_community_bg = 0x7f080368;

  public static int icon_mine_agent = 0x7f080369;

  public static int icon_mine_data = 0x7f08036a;

  public static int icon_mode_down = 0x7f08036b;

  public static int icon_mode_simple = 0x7f08036c;

  public static int icon_mode_up = 0x7f08036d;

  public static int icon_moments = 0x7f08036e;

  public static int icon_more = 0x7f08036f;

  public static int icon_more_agent = 0x7f080370;

  public static int icon_more_share = 0x7f080371;

  public static int icon_more_white = 0x7f080372;

  public static int icon_msearch = 0x7f080373;

  public static int icon_my_work = 0x7f080374;

  public static int icon_namecard = 0x7f080375;

  public static int icon_nation_login_right = 0x7f080376;

  public static int icon_net_default = 0x7f080377;

  public static int icon_net_select = 0x7f080378;

  public static int icon_new_more = 0x7f08037a;

  public static int icon_news_logo = 0x7f08037b;

  public static int icon_news_subscribe = 0x7f08037c;

  public static int icon_news_tag_float = 0x7f08037d;

  public static int icon_no_agent_task = 0x7f08037e;

  public static int icon_not_message = 0x7f08037f;

  public static int icon_novip_exit = 0x7f080380;

  /**
   * Entry 0x0382 = 898 follows icon_novip_exit at 0x0380 = 896.
   */
  public static int icon_option_check = 0x7f080382;

  public static int icon_paint_selected = 0x7f080384;

  public static int icon_paint_unselected = 0x7f080385;

  public static int icon_pay_check = 0x7f080386;

  public static int icon_pay_success = 0x7f080387;

  public static int icon_pay_uncheck = 0x7f080388;

  public static int icon_pc_logo = 0x7f080389;

  public static int icon_phone_call = 0x7f08038a;

  public static int icon_pic_error_tips = 0x7f08038b;

  public static int icon_points_incentive = 0x7f08038c;

  public static int icon_popmenu_remove = 0x7f08038d;

  public static int icon_ppt = 0x7f08038f;

  public static int icon_ppt_mode = 0x7f080390;

  public static int icon_prompt_four = 0x7f080392;

  public static int icon_prompt_four_black = 0x7f080393;

  public static int icon_prompt_four_black_small = 0x7f080394;

  /**
   * The icon_prompt_ names sort by character, not by the number words: four, four_black,
   * four_black_small, fourplus, one_select, one_unselect, opt, three, title, two_select and
   * two_unselect. Their values rise in that order, from 0x0392 to 0x039c.
   */
  public static int icon_prompt_fourplus = 0x7f080395;

  public static int icon_prompt_one_select = 0x7f080396;

  public static int icon_prompt_one_unselect = 0x7f080397;

  public static int icon_prompt_opt = 0x7f080398;

  public static int icon_prompt_three = 0x7f080399;

  public static int icon_prompt_title = 0x7f08039a;

  public static int icon_prompt_two_select = 0x7f08039b;

  public static int icon_prompt_two_unselect = 0x7f08039c;

  public static int icon_pwd_strength_medium_one = 0x7f08039d;

  public static int icon_pwd_strength_medium_two = 0x7f08039e;

  public static int icon_pwd_strength_strong_one = 0x7f08039f;

  /**
   * The strength names are ordered by spelling, so strong_three at 0x03a0 precedes strong_two at
   * 0x03a1, and weak_three at 0x03a3 precedes weak_two at 0x03a4. Code that steps through levels
   * must name each field and not add one to the previous field.
   */
  public static int icon_pwd_strength_strong_three = 0x7f0803a0;

  public static int icon_pwd_strength_strong_two = 0x7f0803a1;

  public static int icon_pwd_strength_weak_one = 0x7f0803a2;

  public static int icon_pwd_strength_weak_three = 0x7f0803a3;

  public static int icon_pwd_strength_weak_two = 0x7f0803a4;

  public static int icon_query = 0x7f0803a5;

  public static int icon_recording = 0x7f0803a6;

  public static int icon_redo = 0x7f0803a8;

  public static int icon_reference_image_selected = 0x7f0803a9;

  public static int icon_remove_agent = 0x7f0803aa;

  public static int icon_remove_agent_from_homepage = 0x7f0803ab;

  public static int icon_remove_top = 0x7f0803ac;

  public static int icon_rent_chat = 0x7f0803ad;

  public static int icon_replace = 0x7f0803ae;

  public static int icon_return_back = 0x7f0803af;

  public static int icon_right_click = 0x7f0803b3;

  public static int icon_right_click_dark = 0x7f0803b4;

  public static int icon_right_gray = 0x7f0803b5;

  public static int icon_save_to_photo = 0x7f0803b7;

  public static int icon_search_b1 = 0x7f0803b9;

  public static int icon_secrecy_black = 0x7f0803ba;

  public static int icon_secrecy_white = 0x7f0803bb;

  public static int icon_select_nav = 0x7f0803bc;

  public static int icon_send_llj = 0x7f0803bd;

  public static int icon_send_right = 0x7f0803be;

  public static int icon_setting_vip_false = 0x7f0803bf;

  public static int icon_setting_vip_true = 0x7f0803c0;

  public static int icon_share_check = 0x7f0803c1;

  public static int icon_share_dark_mode = 0x7f0803c2;

  public static int icon_share_more = 0x7f0803c3;

  public static int icon_share_qingying = 0x7f0803c4;

  public static int icon_share_uncheck = 0x7f0803c5;

  public static int icon_share_uncheck_enable = 0x7f0803c6;

  public static int icon_sieve = 0x7f0803c7;

  public static int icon_splash_conte_del = 0x7f0803c8;

  public static int icon_splash_right = 0x7f0803c9;

  public static int icon_star_blue = 0x7f0803ca;

  public static int icon_star_green = 0x7f0803cb;

  public static int icon_study_mode_entry = 0x7f0803cc;

  /**
   * Entry 0x03d2 = 978 comes six past icon_study_mode_entry at 0x03cc = 972.
   */
  public static int icon_success = 0x7f0803d2;

  public static int icon_symbols_interests = 0x7f0803d3;

  public static int icon_tag_hot = 0x7f0803d4;

  public static int icon_tag_new = 0x7f0803d5;

  public static int icon_teacher_tools = 0x7f0803d6;

  public static int icon_text = 0x7f0803d7;

  public static int icon_text_2_video = 0x7f0803d8;

  public static int icon_text_flash = 0x7f0803d9;

  public static int icon_text_input_llj = 0x7f0803da;

  public static int icon_text_to_img = 0x7f0803db;

  public static int icon_timbre_create = 0x7f0803dd;

  public static int icon_timbre_delete = 0x7f0803de;

  public static int icon_timbre_eidit = 0x7f0803df;

  public static int icon_timbre_error = 0x7f0803e0;

  public static int icon_timbre_loading = 0x7f0803e2;

  public static int icon_timbre_selected = 0x7f0803e4;

  public static int icon_timbre_unselected = 0x7f0803e5;

  public static int icon_tip_btn = 0x7f0803e6;

  public static int icon_title_avatar_default = 0x7f0803e7;

  public static int icon_title_avatar_fail_default = 0x7f0803e8;

  public static int icon_title_bg_fullscreen_mode = 0x7f0803e9;

  public static int icon_title_forward = 0x7f0803ea;

  public static int icon_title_forward_dark = 0x7f0803eb;

  public static int icon_title_share = 0x7f0803ec;

  public static int icon_title_vip = 0x7f0803ed;

  public static int icon_tiyan_new = 0x7f0803ee;

  public static int icon_tools_add = 0x7f0803ef;

  public static int icon_tools_gorup_child_add = 0x7f0803f0;

  public static int icon_tools_gorup_child_del = 0x7f0803f1;

  public static int icon_tools_search = 0x7f0803f2;

  public static int icon_tools_top_left = 0x7f0803f3;

  public static int icon_tools_top_right = 0x7f0803f4;

  public static int icon_toolsdata_down = 0x7f0803f5;

  public static int icon_toolsdata_up = 0x7f0803f6;

  /**
   * As a worked split, 0x7f0803f7 >>> 16 gives 0x7f08, the prefix shared by every field here.
   * 0x7f0803f7 & 0xffff gives 0x03f7 = 1015, the entry number.
   */
  public static int icon_top = 0x7f0803f7;

  public static int icon_top_agent = 0x7f0803f8;

  public static int icon_tts_pause = 0x7f0803f9;

  public static int icon_tts_play_type_normal = 0x7f0803fa;

  public static int icon_tts_play_type_normal_white = 0x7f0803fb;

  public static int icon_tts_play_type_stream = 0x7f0803fc;

  public static int icon_tts_play_type_stream_white = 0x7f0803fd;

  public static int icon_turn_off = 0x7f0803fe;

  public static int icon_turn_on = 0x7f0803ff;

  public static int icon_unfold = 0x7f080400;

  public static int icon_up_blue = 0x7f080401;

  public static int icon_upload_image_ai = 0x7f080402;

  public static int icon_upload_img_edit = 0x7f080403;

  public static int icon_user_avatar = 0x7f080404;

  public static int icon_user_avatar_vip = 0x7f080405;

  public static int icon_user_vip_done = 0x7f080406;

  public static int icon_user_vip_open = 0x7f080407;

  public static int icon_vip_bg = 0x7f08040a;

  public static int icon_vip_exit = 0x7f08040d;

  public static int icon_vip_false = 0x7f08040e;

  public static int icon_vip_false_tip = 0x7f08040f;

  public static int icon_vip_gold = 0x7f080410;

  public static int icon_vip_open = 0x7f080411;

  public static int icon_vip_stone = 0x7f080413;

  public static int icon_vip_tag_big = 0x7f080414;

  public static int icon_vip_true = 0x7f080416;

  public static int icon_vip_update = 0x7f080417;

  public static int icon_voice_btn = 0x7f080418;

  public static int icon_voice_call = 0x7f080419;

  public static int icon_voice_call_guide = 0x7f08041a;

  /**
   * The voice_call names share a long prefix and sort on the first differing character.
   * main_status_pause at 0x041b and main_status_tts_pause at 0x041c differ at 'p' against 't'.
   */
  public static int icon_voice_call_main_status_pause = 0x7f08041b;

  public static int icon_voice_call_main_status_tts_pause = 0x7f08041c;

  public static int icon_voice_call_pause = 0x7f08041e;

  public static int icon_voice_call_play = 0x7f08041f;

  public static int icon_voice_call_second_status_pause = 0x7f080420;

  public static int icon_voice_state_no_input = 0x7f080421;

  public static int icon_voice_type_logo_playing = 0x7f080423;

  public static int icon_webview_mode_night_back = 0x7f080426;

  public static int icon_wechat = 0x7f080427;

  public static int icon_wechat_pay = 0x7f080428;

  public static int icon_weibo = 0x7f080429;

  public static int icon_word = 0x7f08042a;

  public static int icon_xhs = 0x7f08042b;

  public static int icon_xiaozhi = 0x7f08042c;

  public static int icon_zero_chat = 0x7f08042d;

  public static int icon_zero_default = 0x7f08042e;

  public static int icon_zero_select = 0x7f08042f;

  /**
   * "image_" sorts after "icon_" because 'm' is above 'c'. So this field takes 0x0430 = 1072,
   * right after icon_zero_select at 0x042f.
   */
  public static int image_qingying_title = 0x7f080430;

  /**
   * "img" sorts after "image_" because 'g' is above 'a' at the third character, which gives this
   * field 0x0431 = 1073.
   */
  public static int img = 0x7f080431;

  public static int improve_bg = 0x7f080432;

  public static int indicator_bg_white_radius5 = 0x7f080433;

  public static int input_close = 0x7f080434;

  public static int input_guide = 0x7f080435;

  public static int input_guide_stop = 0x7f080436;

  public static int intelligent_agent_center_et_bg = 0x7f080437;

  public static int intelligent_agent_share_cancel_bg = 0x7f080438;

  public static int item_agent_layout_normal = 0x7f080439;

  public static int item_agent_layout_pressed = 0x7f08043a;

  public static int item_agent_layout_states = 0x7f08043b;

  public static int item_condition_bg = 0x7f08043c;

  public static int item_input_prompt_condition_bg = 0x7f08043d;

  public static int iv_bg_memory = 0x7f08043e;

  /**
   * This step goes from iv_bg_memory at 0x043e = 1086 to 0x044a = 1098, a gap of twelve.
   */
  public static int loading = 0x7f08044a;

  public static int login_btn_bg = 0x7f08044b;

  public static int login_check = 0x7f08044c;

  public static int login_loading = 0x7f08044d;

  public static int login_title_logo = 0x7f08044e;

  public static int login_uncheck = 0x7f08044f;

  public static int main_rounded_background = 0x7f080458;

  public static int mine_history_bg = 0x7f080466;

  public static int more_popup_bg_memory = 0x7f080467;

  public static int more_popup_window_bg = 0x7f080468;

  public static int more_popup_window_bg_light = 0x7f080469;

  public static int more_popup_window_bg_qingying = 0x7f08046a;

  /**
   * This is a jump of 40, from more_popup_window_bg_qingying at 0x046a = 1130 to 0x0492 = 1170.
   */
  public static int pic_llj = 0x7f080492;

  public static int qingying_history_tips_triangle = 0x7f080495;

  public static int rating_bar_empty_layer_list = 0x7f080496;

  public static int rating_bar_layer_list = 0x7f080497;

  public static int rating_empty = 0x7f080498;

  public static int rating_error_empty = 0x7f080499;

  public static int rating_fill = 0x7f08049a;

  public static int rounded_corners = 0x7f08049e;

  public static int scrollbar_thumb_horizontal = 0x7f0804a1;

  public static int select_agent_bg = 0x7f0804a2;

  public static int select_cloudknowledge_bg = 0x7f0804a3;

  public static int select_currentenir_bg = 0x7f0804a4;

  public static int select_datahelper_bg = 0x7f0804a5;

  public static int select_history_bg = 0x7f0804a6;

  public static int select_home_item_bg = 0x7f0804a7;

  public static int select_home_item_dark_bg = 0x7f0804a8;

  public static int select_news_tags_btn_bg = 0x7f0804a9;

  public static int select_transparent_bg = 0x7f0804aa;

  public static int select_update_bg = 0x7f0804ab;

  public static int selector_agent_task_tag = 0x7f0804ae;

  public static int shadow = 0x7f0804af;

  /**
   * Entry 0x04b6 = 1206 comes seven past shadow at 0x04af = 1199. The long shape_ group starts
   * here and runs up to 0x053e.
   */
  public static int shape_agent_default_bg = 0x7f0804b6;

  public static int shape_aidraw_select = 0x7f0804b7;

  public static int shape_aidraw_unselect = 0x7f0804b8;

  public static int shape_alert_bg = 0x7f0804b9;

  public static int shape_alert_copy = 0x7f0804ba;

  public static int shape_alert_copy_blue = 0x7f0804bb;

  public static int shape_alltools_data = 0x7f0804bc;

  public static int shape_audit_success_btn = 0x7f0804bd;

  public static int shape_avtar_bg = 0x7f0804be;

  public static int shape_black_bg = 0x7f0804bf;

  public static int shape_bottom_item = 0x7f0804c1;

  public static int shape_bottom_item_dark = 0x7f0804c2;

  public static int shape_chat_code_bottom_bg = 0x7f0804c5;

  public static int shape_chat_code_parent_bg = 0x7f0804c6;

  public static int shape_chat_code_top_bg = 0x7f0804c7;

  public static int shape_chat_img_bg = 0x7f0804c8;

  public static int shape_chat_left_bg = 0x7f0804c9;

  public static int shape_chat_left_recommend_bg = 0x7f0804ca;

  public static int shape_chat_left_select_bg = 0x7f0804cb;

  public static int shape_chat_right_bg = 0x7f0804cc;

  public static int shape_chat_right_dark_bg = 0x7f0804cd;

  public static int shape_chat_right_doc_bg = 0x7f0804ce;

  public static int shape_chat_right_doc_select_bg = 0x7f0804cf;

  public static int shape_chat_right_select_bg = 0x7f0804d0;

  public static int shape_chatimg_default_bg = 0x7f0804d1;

  public static int shape_chatmode_select_bg = 0x7f0804d2;

  public static int shape_chatmode_select_dark_bg = 0x7f0804d3;

  public static int shape_chatmode_unselect_bg = 0x7f0804d4;

  public static int shape_chatmode_unselect_dark_bg = 0x7f0804d5;

  /**
   * shape_circle_red at 0x04d6 and shape_circle_white at 0x04d7 are adjacent only because their
   * names differ in the final word. Nothing in the class links a colour variant to its base name.
   */
  public static int shape_circle_red = 0x7f0804d6;

  public static int shape_circle_white = 0x7f0804d7;

  public static int shape_cloud_progress_bg = 0x7f0804d8;

  public static int shape_cloud_size_progress_bg = 0x7f0804d9;

  public static int shape_cloud_unpass = 0x7f0804da;

  public static int shape_cloud_vip_progress_bg = 0x7f0804db;

  public static int shape_community_bottom = 0x7f0804dc;

  public static int shape_copy_bg = 0x7f0804dd;

  public static int shape_datahelper_focus = 0x7f0804de;

  public static int shape_datahelper_normal = 0x7f0804df;

  public static int shape_dot_active = 0x7f0804e0;

  public static int shape_dot_inactive = 0x7f0804e1;

  public static int shape_envir_focus = 0x7f0804e4;

  public static int shape_envir_normal = 0x7f0804e5;

  public static int shape_gotohome_btn = 0x7f0804e6;

  public static int shape_history_focus = 0x7f0804e7;

  public static int shape_history_mine_bg = 0x7f0804e8;

  public static int shape_history_normal = 0x7f0804e9;

  public static int shape_history_tag_normal = 0x7f0804ea;

  public static int shape_history_tag_selected = 0x7f0804eb;

  public static int shape_histroy_edit = 0x7f0804ec;

  public static int shape_histroy_edit_dark = 0x7f0804ed;

  public static int shape_home_default = 0x7f0804ee;

  public static int shape_home_tip = 0x7f0804ef;

  public static int shape_ic_upload_bg = 0x7f0804f0;

  public static int shape_inspirtation_cirlce = 0x7f0804f1;

  public static int shape_intelligent_agent_share_bg = 0x7f0804f2;

  public static int shape_intelligent_agent_share_card_bg = 0x7f0804f3;

  public static int shape_ios_bg = 0x7f0804f4;

  public static int shape_item_improve_bg = 0x7f0804f5;

  public static int shape_item_unreadscrible_bg = 0x7f0804f6;

  public static int shape_login_nation = 0x7f0804f7;

  public static int shape_login_nation_dark = 0x7f0804f8;

  public static int shape_main_item_dark_focus = 0x7f0804f9;

  public static int shape_main_item_focus = 0x7f0804fa;

  public static int shape_main_recommand_bg = 0x7f0804fb;

  public static int shape_main_recommand_dark_bg = 0x7f0804fc;

  public static int shape_message_number_oval = 0x7f0804fd;

  public static int shape_message_number_recatngle = 0x7f0804fe;

  public static int shape_model_change_bg = 0x7f0804ff;

  public static int shape_modify_avatar_bg = 0x7f080500;

  public static int shape_modify_avatar_btn = 0x7f080501;

  public static int shape_modify_avatar_cancle = 0x7f080502;

  public static int shape_msearch_query = 0x7f080503;

  public static int shape_news_bg = 0x7f080504;

  public static int shape_news_cirlce = 0x7f080505;

  public static int shape_news_cirlce_dark = 0x7f080506;

  public static int shape_news_subscribe_bg = 0x7f080507;

  public static int shape_news_tag_new = 0x7f080508;

  public static int shape_news_tags_bg = 0x7f080509;

  public static int shape_nickname_modify = 0x7f08050a;

  public static int shape_oval_red = 0x7f08050b;

  public static int shape_pay_bg = 0x7f08050c;

  public static int shape_paysuccess_cirlce = 0x7f08050d;

  public static int shape_pc_copy = 0x7f08050e;

  public static int shape_prompt_bg = 0x7f080510;

  public static int shape_prompt_change_bg = 0x7f080511;

  public static int shape_prompt_opt_bg = 0x7f080512;

  public static int shape_prompt_oval_bg = 0x7f080513;

  public static int shape_prompt_slect_bg = 0x7f080514;

  public static int shape_promptloading_bg = 0x7f080515;

  public static int shape_qingying_history_bg = 0x7f080516;

  public static int shape_qingying_history_flag_bg = 0x7f080517;

  public static int shape_qingying_history_tips_bg = 0x7f080518;

  public static int shape_qingying_upload_image_bg = 0x7f080519;

  public static int shape_qingying_upload_image_cancle = 0x7f08051a;

  public static int shape_recommond_loading_bg = 0x7f08051b;

  public static int shape_red_point = 0x7f08051c;

  public static int shape_round_bg = 0x7f08051d;

  public static int shape_round_splash_default_bg = 0x7f08051e;

  /**
   * Entry 0x0524 = 1316 follows shape_round_splash_default_bg at 0x051e = 1310.
   */
  public static int shape_share_bottom_bg = 0x7f080524;

  public static int shape_splash_bubble = 0x7f080525;

  public static int shape_splash_bubble_night = 0x7f080526;

  public static int shape_splash_content = 0x7f080527;

  public static int shape_splash_content_edit = 0x7f080528;

  public static int shape_splash_default_bg = 0x7f080529;

  public static int shape_text_action = 0x7f08052a;

  public static int shape_timbre_edit_bg = 0x7f08052b;

  public static int shape_tools_bg = 0x7f08052c;

  public static int shape_tools_item_bg = 0x7f08052d;

  public static int shape_toolscenter_childbottom = 0x7f08052e;

  public static int shape_toolscenter_childtop = 0x7f08052f;

  public static int shape_toolscenter_manager = 0x7f080530;

  public static int shape_toolscenter_top = 0x7f080531;

  public static int shape_transparent_cursor = 0x7f080533;

  public static int shape_upload_bg = 0x7f080537;

  public static int shape_uploadfile_bg = 0x7f080538;

  public static int shape_video_history_normal = 0x7f080539;

  public static int shape_video_histroy_edit = 0x7f08053a;

  public static int shape_videopay_cirlce = 0x7f08053b;

  public static int shape_vip_tip_bg = 0x7f08053c;

  public static int shape_white_bg = 0x7f08053e;

  public static int share_chat_content_icon = 0x7f08053f;

  /**
   * Entry 0x0541 = 1345. Some names here, such as splash and img, are a single word, and they are
   * as distinct as any longer name.
   */
  public static int splash = 0x7f080541;

  public static int status_bar_dark_bg = 0x7f080542;

  public static int timbre_animation_loading = 0x7f080549;

  public static int top_bg_white = 0x7f08054d;

  /**
   * This is the second jump of 40, from top_bg_white at 0x054d = 1357 to 0x0575 = 1397.
   */
  public static int unfold = 0x7f080575;

  public static int url_dot = 0x7f080576;

  public static int verification_edit_bg_error = 0x7f08057a;

  public static int verification_edit_bg_focus = 0x7f08057b;

  public static int verification_edit_bg_normal = 0x7f08057c;

  public static int voice_call_guide = 0x7f080580;

  public static int voice_call_popup_window_bg = 0x7f080581;

  public static int voice_call_status_default = 0x7f080582;

  public static int voice_init = 0x7f080584;

  public static int voice_listen_btn_selector = 0x7f080585;

  public static int white_bk_style = 0x7f080588;

  public static int white_signout_style = 0x7f080589;

  /**
   * The empty private constructor stops other classes from writing new R$drawable(). Together with
   * final on the class, this leaves static access as the only way to use it.
   */
  private R$drawable() {}
}
