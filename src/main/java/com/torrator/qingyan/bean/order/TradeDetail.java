/*
 * Describes one finished trade: product name, finish time, order number and a status code, each
 * behind a plain getter and setter. The finish time is kept as the string it was given and never
 * parsed here.
 */
package com.torrator.qingyan.bean.order;

public class TradeDetail {
    private String product_name;
    private String trade_finish_time;
    private String trade_order_number;
    /**
     * Reads 0 when never set.
     */
    private int trade_status;

    public String getProduct_name() {
        return product_name;
    }

    public String getTrade_finish_time() {
        return trade_finish_time;
    }

    public String getTrade_order_number() {
        return trade_order_number;
    }

    public int getTrade_status() {
        return trade_status;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setTrade_finish_time(String trade_finish_time) {
        this.trade_finish_time = trade_finish_time;
    }

    public void setTrade_order_number(String trade_order_number) {
        this.trade_order_number = trade_order_number;
    }

    public void setTrade_status(int trade_status) {
        this.trade_status = trade_status;
    }
}
