/*
 * Adds no fields to ChatData; only its runtime type distinguishes it.
 */
package com.torrator.qingyan.bean.chatdata;

public class ChatOpenVipData extends ChatData {
}
