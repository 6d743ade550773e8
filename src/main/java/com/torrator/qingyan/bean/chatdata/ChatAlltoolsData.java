/*
 * ChatLeftData subtype adding a tip text, a flag to hide the title and a failure flag.
 */
package com.torrator.qingyan.bean.chatdata;

public class ChatAlltoolsData extends ChatLeftData {
    public String tipText;
    public boolean hideTitle;
    public boolean isFailed;
}
