package com.torrator.qingyan.bean.chatdata;

/**
 * 对话类型为消息推荐
 */
public class ChatRecommendTextData extends ChatLeftData {
}
