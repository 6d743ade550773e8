/*
 * Public-field profile with four scalar attributes and four DataInfo entries (avatar, nickname,
 * phone, wechat), each holding a current value, a display value, a status string and an error
 * message.
 */
package com.torrator.qingyan.bean;

public class UserProfile {
    public int sign_type;
    public int sign_status;
    public String age_group;
    public int gender;
    public String job;

    public DataInfo avatar;
    public DataInfo nickname;
    public DataInfo phone;
    public DataInfo wechat;

    public static class DataInfo{
        public String current_value;
        public String error_message;
        public String show_value;
        public String status;
    }
}
