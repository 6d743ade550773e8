package app.events;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a speech recognition result (JSON: "ws" words, each with candidate "cw" entries whose "w"
 * is the text) into plain text, taking the first candidate of each word.
 */
public final class ResultFormatter {
    private ResultFormatter() {
    }

    public static String format(String json) {
        StringBuilder text = new StringBuilder();
        if (json == null || json.isEmpty()) {
            return "";
        }
        try {
            JSONArray words = new JSONObject(json).optJSONArray("ws");
            if (words == null) {
                return "";
            }
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).optJSONArray("cw");
                if (candidates != null && candidates.length() > 0) {
                    text.append(candidates.getJSONObject(0).optString("w"));
                }
            }
        } catch (Exception e) {
            return "";
        }
        return text.toString();
    }
}
