/*
 * Holds a user's profile in public fields, with nested types for block status, education details,
 * membership, settings and trial. SerializedName annotations map the JSON keys for Gson. The only
 * logic is a few null-guarded checks on sub-account and education data.
 */
package com.torrator.qingyan.bean.user;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfo {
    public boolean review_pass = false;
    public String _id;
    public String age_group;
    public boolean agree_experience;
    public String available;
    public String avatar;
    public String ban_day;

    public BlockInfo block_info;
    @SerializedName("edu_ext_info")
    public EduExtInfo edu_ext_info;
    public String encrypt_phone;
    public int gender;
    public String is_default_password;
    public String job;

    public MemberInfo member_info;
    public String nickname;
    public String nickname_status;
    public String phone;
    public String remain_times;
    public SettIngInfo setting;
    public int sl;
    public TrialInfo trial;
    public String update_time;
    public String username;

    @SerializedName("sub_account")
    public SubAccount mSubAccount;

    /**
     * Without a sub-account the user is never in study mode; otherwise the sub-account's is_teen
     * flag decides.
     */
    public boolean isStudyMode() {
        if (mSubAccount == null) return false;

        return mSubAccount.is_teen();
    }


    public static class BlockInfo {
        public boolean allow_appeal;
        public String appeal_button_text;
        public boolean blocked;
        public String warning_text;
    }

    public static class EduExtInfo {
        public static final String EVENT_CHANGE_PWD = "change_pwd";
        public List<String> has_toasted_event;
        public String user_type;

        /**
         * A null has_toasted_event list means no event has been toasted, so this gives false.
         */
        public boolean isHasToasted(String event) {
            if (has_toasted_event == null) return false;

            return has_toasted_event.contains(event);
        }

        /**
         * Any user_type other than "S", including null, counts as a teacher.
         */
        public boolean isTeacherUser() {
            return !TextUtils.equals(user_type, "S");
        }
    }

    public static class MemberInfo {
        public long member_expiration_time;
        public int member_status;
        public int non_member_number;
    }

    public static class SettIngInfo {
        public boolean sync_storage;
    }

    public static class TrialInfo {
        public boolean payment;
    }
}
