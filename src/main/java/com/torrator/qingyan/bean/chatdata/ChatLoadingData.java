/*
 * Chat list entry that adds one public flag to ChatData.
 */
package com.torrator.qingyan.bean.chatdata;

public class ChatLoadingData extends ChatData {

    public boolean isRecommend;// 是否在加载推荐文本

}
