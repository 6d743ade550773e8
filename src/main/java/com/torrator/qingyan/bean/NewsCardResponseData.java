/*
 * Public fields for a news entry card: flags for showing, read and new, plus an icon, saved time
 * and word, conversation id and content.
 */
package com.torrator.qingyan.bean;

public class NewsCardResponseData {
    public boolean is_show;//代表是否展示入口
    public String icon_url;
    public String save_time;
    public String save_word;
    public String product_name;
    public String conversation_id;
    public String content;
    public boolean is_read;//代表是否已读
    public boolean is_new;//代表是否new
    public String update_number;//订阅数量
}
