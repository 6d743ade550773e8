/*
 * ChatLeftData subtype adding recipient and code strings and an isLoad flag.
 */
package com.torrator.qingyan.bean.chatdata;

public class ChatCodeData extends ChatLeftData {
    public String recipient;
    public String code;
    public boolean isLoad;
}
