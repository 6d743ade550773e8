/*
 * Holds an order's number, cost, source and pay-method flags; Serializable lets it pass through
 * Java serialization.
 */
package com.torrator.qingyan.bean.order;

import java.io.Serializable;

public class TradeInfo implements Serializable {
    public String trade_order_number;
    public int subject_number;
    public String from;
    public String trade_cost;
    public boolean is_ali;
    public boolean is_wechat;
}
