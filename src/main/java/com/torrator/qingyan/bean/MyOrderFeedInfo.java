/*
 * Holds three URLs, for order detail, online chat and submission, together with two counters,
 * successful orders and unread items; each has a plain getter and setter.
 */
package com.torrator.qingyan.bean;

public class MyOrderFeedInfo {
    private String detail_url;
    private String online_chat_url;
    private String submit_url;
    /**
     * Both counters are int and read 0 when never set, so 0 is also what an absent value looks
     * like.
     */
    private int success_order_num;
    private int unread_num;


    public String getDetail_url() {
        return detail_url;
    }

    public String getOnline_chat_url() {
        return online_chat_url;
    }

    public String getSubmit_url() {
        return submit_url;
    }

    public int getSuccess_order_num() {
        return success_order_num;
    }

    public int getUnread_num() {
        return unread_num;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public void setOnline_chat_url(String online_chat_url) {
        this.online_chat_url = online_chat_url;
    }

    public void setSubmit_url(String submit_url) {
        this.submit_url = submit_url;
    }

    public void setSuccess_order_num(int success_order_num) {
        this.success_order_num = success_order_num;
    }

    public void setUnread_num(int unread_num) {
        this.unread_num = unread_num;
    }

}
