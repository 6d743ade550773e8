/*
 * Holds the fields of a payment response, such as a QR code, trade and bind URLs, sign and order
 * numbers and a status code, all exposed through getters. Only out_trade_number, qr_code and
 * subject_name have setters; the other six fields are only read within this class.
 */
package com.torrator.qingyan.bean.order;

public class AlipayInfo {
    /**
     * An int, so it reads 0 until a value is assigned.
     */
    private int status;
    private String qr_code;
    private String trade_url;
    private String auth_info;
    private String sign_order_no;
    private String out_trade_number;
    private String trade_order_number;
    private String subject_name;
    private String bind_url;

    public String getAuth_info() {
        return auth_info;
    }

    public String getBind_url() {
        return bind_url;
    }

    public String getOut_trade_number() {
        return out_trade_number;
    }

    public String getQr_code() {
        return qr_code;
    }

    public String getSign_order_no() {
        return sign_order_no;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getTrade_order_number() {
        return trade_order_number;
    }

    public String getTrade_url() {
        return trade_url;
    }


    public void setOut_trade_number(String out_trade_number) {
        this.out_trade_number = out_trade_number;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }
}
