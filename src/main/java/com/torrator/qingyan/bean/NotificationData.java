/*
 * Holds a badge string and a list of TaskItem entries. Each TaskItem gives an event type, a title
 * and content, the assistant and conversation it belongs to, a topic id and an aggregation flag.
 * Both classes are Serializable, so the list can be serialized together with its items.
 */
package com.torrator.qingyan.bean;

import java.io.Serializable;
import java.util.List;

public class NotificationData implements Serializable {

    /**
     * badge has a getter only in this class.
     */
    private String badge;
    private List<TaskItem> list;

    public String getBadge() {
        return badge;
    }


    public List<TaskItem> getList() {
        return list;
    }

    public void setList(List<TaskItem> list) {
        this.list = list;
    }

    public static class TaskItem implements Serializable {

        private String event_type;
        private String title;
        private String content;
        private String assistant_id;
        private String conversation_id;
        /**
         * topic_id is an int and reads 0 when never set. It has a getter but no setter, as do
         * assistant_id, conversation_id and aggregation.
         */
        private int topic_id;
        private boolean aggregation;     //是否需要聚合成一条消息

        public String getEvent_type() {
            return event_type;
        }

        public void setEvent_type(String event_type) {
            this.event_type = event_type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getAssistant_id() {
            return assistant_id;
        }

        public String getConversation_id() {
            return conversation_id;
        }

        public boolean isAggregation() {
            return aggregation;
        }

        public int getTopic_id() {
            return topic_id;
        }
    }
}
