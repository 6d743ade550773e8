/*
 * Stand-in for the vivo push SDK's notification codec (com.vivo.push.util.v_2, as q_2 in the tree
 * calls it); no registry serves the vivo push SDK. b writes an InsideNotificationItem as JSON, a
 * reads it back (null for text that is no such JSON).
 */
package com.vivo.push.util;

import com.vivo.push.model.InsideNotificationItem;

import org.json.JSONException;
import org.json.JSONObject;

public final class v_2 {
    public static String b(InsideNotificationItem item) {
        if (item == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("msg_id", item.getMsgId());
            object.put("title", item.getTitle());
            object.put("content", item.getContent());
        } catch (JSONException e) {
            return null;
        }
        return object.toString();
    }

    public static InsideNotificationItem a(String json) {
        try {
            JSONObject object = new JSONObject(json);
            InsideNotificationItem item = new InsideNotificationItem();
            item.setMsgId(object.optLong("msg_id"));
            item.setTitle(object.optString("title", null));
            item.setContent(object.optString("content", null));
            return item;
        } catch (JSONException e) {
            return null;
        }
    }
}
