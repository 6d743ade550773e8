/*
 * Holds one Gson-mapped response of subscription entries: a single forum entry, plus lists of
 * unread, homework and recommended entries. All of them share the nested UnreadSubscriptionsBean
 * shape, and the response also carries a next_cursor string and a has_more flag. Fields without
 * @SerializedName bind to the JSON key equal to their name, so renaming a field changes which key
 * it reads.
 */
package com.torrator.qingyan.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubscribleData {

    private UnreadSubscriptionsBean forum_message;
    /**
     * Reached through getUnread_subscriptions and setUnread_subscriptions, whose names differ from
     * the field; Gson still binds the JSON key unread_messages from the field name.
     */
    private List<UnreadSubscriptionsBean> unread_messages;
    /**
     * The annotation value equals the field name, so the key stays homework_messages even if the
     * field is renamed.
     */
    @SerializedName("homework_messages")
    private List<UnreadSubscriptionsBean> homework_messages;
    /**
     * recommended_agents and forum_message have getters but no setters, so code outside this class
     * can only read them.
     */
    private List<UnreadSubscriptionsBean> recommended_agents;
    private String next_cursor;
    /**
     * Primitive, so a payload without this key leaves it false.
     */
    private boolean has_more;

    public boolean isHas_more() {
        return has_more;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }

    /**
     * Returns the single forum_message object, not a list.
     */
    public UnreadSubscriptionsBean getForum_message() {
        return forum_message;
    }

    public List<UnreadSubscriptionsBean> getHomework_messages() {
        return homework_messages;
    }

    public void setHomework_messages(List<UnreadSubscriptionsBean> homework_messages) {
        this.homework_messages = homework_messages;
    }

    public String getNext_cursor() {
        return next_cursor;
    }

    public void setNext_cursor(String next_cursor) {
        this.next_cursor = next_cursor;
    }

    public List<UnreadSubscriptionsBean> getRecommended_agents() {
        return recommended_agents;
    }

    public List<UnreadSubscriptionsBean> getUnread_subscriptions() {
        return unread_messages;
    }

    public void setUnread_subscriptions(List<UnreadSubscriptionsBean> unread_messages) {
        this.unread_messages = unread_messages;
    }

    /**
     * Element type shared by forum_message and every list, so each entry has all these fields, and
     * any the payload omits stays null, or 0 for updated_at.
     */
    public static class UnreadSubscriptionsBean {

        private String assistant_name;
        private String assistant_id;
        private String subscribe_id;
        private String assistant_avatar;
        private String conversation_id;
        /**
         * A 32-bit int, so deserializing a value outside int range fails instead of truncating.
         */
        private int updated_at;
        private String conversation_title;
        private String start_prompt;
        private String content;
        private String url;

        public String getHomework_message() {
            return homework_message;
        }

        public void setHomework_message(String homework_message) {
            this.homework_message = homework_message;
        }

        @SerializedName("homework_message")
        private String homework_message;
        /**
         * Named description but bound to the assistant_description key; only getDescription reads
         * it and there is no setter.
         */
        @SerializedName("assistant_description")
        private String description;

        public String getAssistant_name() {
            return assistant_name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setAssistant_name(String assistant_name) {
            this.assistant_name = assistant_name;
        }

        public String getAssistant_id() {
            return assistant_id;
        }

        public void setAssistant_id(String assistant_id) {
            this.assistant_id = assistant_id;
        }

        public String getSubscribe_id() {
            return subscribe_id;
        }

        public void setSubscribe_id(String subscribe_id) {
            this.subscribe_id = subscribe_id;
        }

        public String getAssistant_avatar() {
            return assistant_avatar;
        }

        public String getConversation_id() {
            return conversation_id;
        }

        public void setConversation_id(String conversation_id) {
            this.conversation_id = conversation_id;
        }

        public int getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(int updated_at) {
            this.updated_at = updated_at;
        }

        public String getConversation_title() {
            return conversation_title;
        }

        public void setConversation_title(String conversation_title) {
            this.conversation_title = conversation_title;
        }

        public String getStart_prompt() {
            return start_prompt;
        }

        public String getContent() {
            return content;
        }

        public String getDescription() {
            return description;
        }
    }
}
