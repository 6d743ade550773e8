/*
 * Maps string resource names to int ids, one id per public static field. The values are ids, not
 * text: a resource lookup such as Context.getString turns an id into the string for the current
 * configuration. Fields are listed by name in ASCII order. Checked entry by entry, the ids rise in
 * that same order, from 2131951643 to 2131952236.
 */
package com.torrator.qingyan;

/**
 * Marked final so it cannot be subclassed; every member is static.
 */
public final class R$string {
    /**
     * The fields are not final, so any code can assign a new int to one at runtime. Every later
     * lookup that reads that field would then use the new id.
     */
    public static int about_title = 2131951643;
    public static int about_url = 2131951644;
    /**
     * Ids are not contiguous: about_url is 2131951644 and agent_task_input_template is 2131951646.
     * Code must read each id from its field rather than derive it by adding an offset to a
     * neighbour's id.
     */
    public static int agent_task_input_template = 2131951646;
    public static int ai_clear = 2131951649;
    public static int ai_clear_no_doodling_input_tips = 2131951650;
    public static int ai_clear_remain_times = 2131951651;
    public static int ai_draw = 2131951652;
    public static int ai_edit_empty_image_tips = 2131951654;
    public static int ai_edit_pic_size_too_small = 2131951655;
    public static int ai_re_draw = 2131951656;
    public static int answering = 2131951661;
    public static int app_name = 2131951662;
    public static int area_select_json_name = 2131951664;
    public static int audit_success_dialog_auto_to_home_text = 2131951666;
    public static int audit_success_dialog_btn_text = 2131951667;
    public static int audit_success_dialog_text = 2131951668;
    public static int audit_waiting_dialog_text = 2131951669;
    public static int batch_operation = 2131951670;
    public static int before_use_tip = 2131951671;
    public static int before_use_tip_title = 2131951672;
    public static int bot_collect_details_title = 2131951673;
    public static int bot_details_news = 2131951674;
    public static int boy = 2131951677;
    /**
     * A wide gap opens here: boy is 2131951677 and cancel is 2131951763, 86 apart. This is another
     * reason never to compute an id from its neighbour.
     */
    public static int cancel = 2131951763;
    public static int cancel_collect_dialog_btn_cancel = 2131951764;
    public static int cancel_collect_dialog_btn_confirm = 2131951765;
    public static int cancel_collect_dialog_content = 2131951766;
    public static int cancel_collect_dialog_title = 2131951767;
    public static int click_retry = 2131951774;
    public static int close_cloud_sync = 2131951775;
    public static int confirm_delete = 2131951776;
    public static int confirm_delete_periodic_task = 2131951777;
    public static int connecting = 2131951778;
    public static int create_periodic_task = 2131951780;
    public static int create_periodic_task_tips = 2131951781;
    public static int create_success = 2131951782;
    public static int delete = 2131951784;
    public static int delete_confirm_tips = 2131951785;
    public static int delete_current_history_tips = 2131951786;
    public static int delete_search_record_tips = 2131951788;
    public static int delete_success = 2131951789;
    public static int delete_with_num = 2131951790;
    public static int edit_periodic_task = 2131951793;
    public static int edit_periodic_task_not_complete_tips = 2131951794;
    public static int email_input_error_tips = 2131951795;
    public static int enable_email_tips = 2131951796;
    public static int face_information_use_confirm_desc = 2131951854;
    public static int face_information_use_confirm_ok = 2131951855;
    public static int face_information_use_confirm_title = 2131951856;
    public static int feedback_title = 2131951857;
    public static int finish = 2131951858;
    public static int girl = 2131951861;
    public static int go_to_report = 2131951862;
    public static int history_record = 2131951866;
    public static int history_search = 2131951867;
    public static int input_email = 2131951880;
    public static int input_hint_text = 2131951881;
    public static int invite_call = 2131951882;
    public static int learning_profile_study_days_number = 2131951890;
    /**
     * Entries sharing a prefix, such as the eight llj_ names from llj_bottom_tips to
     * llj_reboot_tips, sit together only because of the sort by name. Here their ids also run one
     * after another, from 2131951892 to 2131951899.
     */
    public static int llj_bottom_tips = 2131951892;
    public static int llj_call_common_error_tips = 2131951893;
    public static int llj_call_error_concurrency_overload = 2131951894;
    public static int llj_call_error_multi_device_login = 2131951895;
    public static int llj_call_no_internet_tips = 2131951896;
    public static int llj_input_hint = 2131951897;
    public static int llj_nick_input_tips = 2131951898;
    public static int llj_reboot_tips = 2131951899;
    public static int loading = 2131951900;
    public static int login_tip = 2131951902;
    public static int logout_dialog_desc = 2131951903;
    public static int logout_dialog_no_text = 2131951904;
    public static int logout_dialog_ok_text = 2131951905;
    public static int logout_dialog_title = 2131951906;
    public static int max_input_10 = 2131951952;
    public static int memory_first_tip = 2131951953;
    public static int memory_holle = 2131951954;
    public static int memory_save = 2131951955;
    public static int memory_tip = 2131951956;
    public static int modify_data = 2131951958;
    public static int modify_success = 2131951959;
    public static int network_error_tips = 2131951998;
    public static int opened = 2131951999;
    /**
     * Between opened and pic_too_small_tips the values jump from 2131951999 to 2131952023. The
     * rising order still holds across the jump.
     */
    public static int pic_too_small_tips = 2131952023;
    public static int pic_width_height_ratio_illegal = 2131952024;
    public static int please_input_run_tips_content = 2131952026;
    public static int privacy_checked_tips = 2131952027;
    public static int privacy_tips = 2131952028;
    public static int privacy_tips_key1 = 2131952029;
    public static int privacy_tips_key2 = 2131952030;
    public static int privacy_tips_samsung = 2131952031;
    public static int privacy_tips_update = 2131952032;
    public static int re_do = 2131952040;
    public static int ready_to_open = 2131952041;
    public static int reboot = 2131952042;
    public static int refresh_retry = 2131952043;
    public static int relative_conversation_num = 2131952044;
    public static int reload = 2131952045;
    public static int rename = 2131952046;
    public static int rename_conversation = 2131952047;
    public static int rename_conversation_hint = 2131952048;
    public static int rename_failed_tips = 2131952049;
    public static int repeat_frequency = 2131952050;
    public static int return_chat = 2131952065;
    public static int run_mode = 2131952066;
    public static int run_time = 2131952067;
    public static int run_tips_content = 2131952068;
    public static int save = 2131952069;
    public static int search_history_empty_tips = 2131952070;
    public static int search_history_no_result = 2131952071;
    public static int search_history_or_agent = 2131952072;
    public static int search_ing = 2131952073;
    public static int secrecy = 2131952075;
    public static int select_all = 2131952076;
    public static int select_date = 2131952077;
    public static int select_repeat_rule = 2131952078;
    public static int select_time_period = 2131952079;
    public static int send_to_email_sync = 2131952080;
    /**
     * send_to_email_sync is 2131952080 and share_collect_title is 2131952179, 99 apart. This is
     * the widest step between neighbours in this class.
     */
    public static int share_collect_title = 2131952179;
    public static int share_title = 2131952180;
    public static int start_clear = 2131952198;
    public static int submit_ing = 2131952200;
    public static int support_set_periodic_task = 2131952201;
    public static int unread = 2131952212;
    /**
     * updata_down_error sorts before update_down because 'a' comes before 'e' at the sixth
     * character. The order follows each name's exact spelling.
     */
    public static int updata_down_error = 2131952213;
    public static int update_down = 2131952214;
    public static int update_down_finish = 2131952215;
    public static int update_down_start = 2131952216;
    public static int upgrade_vip_right_now = 2131952217;
    public static int upgrade_vip_start_clear = 2131952218;
    public static int upload_file_limit_tip = 2131952219;
    public static int upload_file_oversize = 2131952220;
    public static int upload_progress_cancel = 2131952221;
    public static int upload_progress_status = 2131952222;
    public static int upload_progress_tip = 2131952223;
    public static int upload_result_all_success = 2131952224;
    public static int upload_result_partial = 2131952225;
    public static int vip_benefits = 2131952226;
    public static int vip_benefits_cloud_storage = 2131952227;
    public static int vip_benefits_generate_video = 2131952228;
    public static int voice_btn_continue_speak_text = 2131952229;
    public static int voice_btn_speak_text = 2131952230;
    public static int voice_call_asr_asr_start_speech = 2131952231;
    public static int voice_call_asr_connecting = 2131952232;
    public static int voice_call_click_or_stop_speak_text = 2131952233;
    public static int voice_call_fail = 2131952234;
    public static int voice_call_restart = 2131952235;
    public static int voice_call_tts_break = 2131952236;

    /**
     * The private constructor stops code outside the class from creating an instance, so the
     * fields are read only through the class name.
     */
    private R$string() {
    }
}
