/*
 * Wraps a list of AssistantItem entries. Through SerializedName, Gson maps the JSON keys
 * assistant_id, content_type, send_content, biz_type and is_top onto camelCase fields, while
 * conversation_id, need_login and is_recommend keep their JSON names as field names. Both the
 * wrapper and the items are Serializable, so a whole list can be serialized as one object graph.
 */
package com.torrator.qingyan.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MainItemAgentData implements Serializable {
    private ArrayList<AssistantItem> list;

    /**
     * Returns the stored list, not a copy; it is null until setList is called or a payload
     * supplies list.
     */
    public ArrayList<AssistantItem> getList() {
        return list;
    }

    public void setList(ArrayList<AssistantItem> list) {
        this.list = list;
    }

    public static class AssistantItem implements Serializable {
        private String avatar;
        @SerializedName("assistant_id")
        private String assistantId;
        private String name;
        @SerializedName("content_type")
        private String contentType;
        @SerializedName("send_content")
        private String sendContent;
        /**
         * content and sendContent are separate fields read from content and send_content; setting
         * one leaves the other unchanged.
         */
        private String content;
        @SerializedName("biz_type")
        private String bizType;
        private String conversation_id;
        private String badge;
        /**
         * Naming the field isTop gives the accessor pair isTop/setTop, and the annotation keeps
         * the JSON key is_top.
         */
        @SerializedName("is_top")
        private boolean isTop;
        private boolean need_login;
        private String category;
        private boolean is_recommend;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getAssistantId() {
            return assistantId;
        }

        public void setAssistantId(String assistantId) {
            this.assistantId = assistantId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public String getSendContent() {
            return sendContent;
        }

        public void setSendContent(String sendContent) {
            this.sendContent = sendContent;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * bizType and conversation_id have getters but no setters in this class.
         */
        public String getBizType() {
            return bizType;
        }

        public String getConversation_id() {
            return conversation_id;
        }

        public String getBadge() {
            return badge;
        }

        public void setBadge(String badge) {
            this.badge = badge;
        }

        public boolean isNeed_login() {
            return need_login;
        }

        public void setNeed_login(boolean need_login) {
            this.need_login = need_login;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public boolean isTop() {
            return isTop;
        }

        public void setTop(boolean top) {
            isTop = top;
        }

        /**
         * is_recommend has a getter only and is false unless the payload sets it.
         */
        public boolean isIs_recommend() {
            return is_recommend;
        }
    }

}
