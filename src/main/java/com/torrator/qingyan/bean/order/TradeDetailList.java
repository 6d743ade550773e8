/*
 * Wraps a list of TradeDetail entries; list stays null until assigned.
 */
package com.torrator.qingyan.bean.order;

import java.util.ArrayList;

public class TradeDetailList {
    public ArrayList<TradeDetail> list;
}
