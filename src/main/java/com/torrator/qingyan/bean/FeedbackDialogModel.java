/*
 * Identifies the message a feedback dialog concerns; it is Serializable, so it can be put in an
 * Intent.
 */
package com.torrator.qingyan.bean;

import java.io.Serializable;

public class FeedbackDialogModel implements Serializable {
    public String id; // 请求的messageId
    public String historyId; // 历史id，相当于sessionId
    public String assistantId; // 助手id
    public String from; // 请求来源
}
