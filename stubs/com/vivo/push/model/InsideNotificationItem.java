/*
 * Stand-in for the vivo push SDK's notification (com.vivo.push.model.InsideNotificationItem); no
 * registry serves the vivo push SDK. Its JSON form is written and read by com.vivo.push.util.v_2.
 */
package com.vivo.push.model;

public class InsideNotificationItem {
    private long msgId;
    private String title;
    private String content;

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getMsgId() {
        return msgId;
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
}
