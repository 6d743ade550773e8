/*
 * Adds public title and flag fields to ChatLeftData; the inherited equals and hashCode ignore
 * them.
 */
package com.torrator.qingyan.bean.chatdata;

/**
 * 对话类型为文字
 */
public class ChatTextData extends ChatLeftData {
    public String title;
    public String subTitle;
    public boolean isCodeBlockStart;
    public boolean isTableBlockStart;
    public boolean isErrorTip;// 当前是否是错误提示
}
