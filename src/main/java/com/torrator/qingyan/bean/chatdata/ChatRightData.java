/*
 * Adds three public fields to ChatData: text, position and an expand flag.
 */
package com.torrator.qingyan.bean.chatdata;

public class ChatRightData extends ChatData {
    public boolean isShowBig;// 右边的用户输入文本是否展开显示
    public String contText;// 文本内容
    public int order;// 这条消息在对话中是第几条
}
