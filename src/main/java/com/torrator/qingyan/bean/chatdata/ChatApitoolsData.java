/*
 * ChatLeftData subtype holding argument and result strings, a title and a failure flag.
 */
package com.torrator.qingyan.bean.chatdata;

public class ChatApitoolsData extends ChatLeftData {
    public String arguments;
    public String result;
    public boolean isFailed;
    public String title;
}
