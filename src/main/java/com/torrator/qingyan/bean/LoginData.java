/*
 * Holds login result values as public fields: access and refresh tokens, user and union ids, and
 * two booleans.
 */
package com.torrator.qingyan.bean;

public class LoginData {
    public String access_token;//token字符串
    public String cyber_identity_pid;
    public String refresh_token;
    public String user_id;
    public String wechat_union_id;
    public boolean has_chance;
    public boolean has_login;
}
