/*
 * Holds prepay data for an order: creation and expiry times, nonce, order number, prepay id,
 * signature string, subject name and a timestamp, each with a plain getter and setter. Times are
 * kept as the strings given, except time_stamp, which is an int.
 */
package com.torrator.qingyan.bean.order;

public class WechatpayInfo {
    private String create_time;
    private String expire_time;
    private String nonce;
    private String out_trade_number;
    private String prepay_id;
    private String sign_str;
    private String subject_name;
    /**
     * Being an int, it cannot hold values above 2147483647, and reads 0 until set.
     */
    private int time_stamp;

    public String getCreate_time() {
        return create_time;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public String getNonce() {
        return nonce;
    }

    public String getOut_trade_number() {
        return out_trade_number;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getSign_str() {
        return sign_str;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public int getTime_stamp() {
        return time_stamp;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setOut_trade_number(String out_trade_number) {
        this.out_trade_number = out_trade_number;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public void setSign_str(String sign_str) {
        this.sign_str = sign_str;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    /**
     * Stores the argument unchanged with no range check.
     */
    public void setTime_stamp(int tiem_stamp) {
        this.time_stamp = tiem_stamp;
    }
}
