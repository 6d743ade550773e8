/*
 * Stand-in for the vivo push SDK's pass-through message (com.vivo.push.model.UnvarnishedMessage);
 * no registry serves the vivo push SDK. Only the members the tree calls: made from its JSON form
 * and packed back to it.
 */
package com.vivo.push.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UnvarnishedMessage {
    private long msgId;
    private String message;

    public UnvarnishedMessage(String json) {
        try {
            JSONObject object = new JSONObject(json);
            msgId = object.optLong("msg_id");
            message = object.optString("content", null);
        } catch (JSONException e) {
            message = json;
        }
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String unpackToJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("msg_id", msgId);
            object.put("content", message);
        } catch (JSONException e) {
            return null;
        }
        return object.toString();
    }
}
