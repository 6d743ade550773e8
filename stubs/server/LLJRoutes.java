/*
 * Part of the stand-in for the app's backend (see BackendStandIn): the LLJ digital human's call
 * (llj/LLJCallActivity, LLJCallViewModel, to/BgmPlayViewModel). The call's start takes the user's
 * latest LLJ conversation and asks its stream for a digital-human room: a room of the RTC service
 * (stubs/app/agora/RtcService) handed out with a token; the digital human in it is the RTC service's
 * side. The background music is the audio files the store keeps.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static server.AccountRoutes.str;

final class LLJRoutes {

    private LLJRoutes() {
    }

    static void register(BackendStandIn s, Store store) {
        // The user's LLJ conversations, the latest first
        s.on("GET", "llj-api/v1/chat/history_list", c -> {
            Store.User user = c.member();
            List<Store.Conversation> mine = new ArrayList<>();
            for (Store.Conversation conv : store.conversations.values()) {
                if (conv.userId.equals(user.id) && Store.LLJ_ASSISTANT.equals(conv.assistantId)) {
                    mine.add(conv);
                }
            }
            mine.sort((a, b) -> Long.compare(b.updatedAt, a.updatedAt));
            int size = Math.max(1, Integer.parseInt(c.query("page_size") == null ? "10" : c.query("page_size")));
            int page = Math.max(1, Integer.parseInt(c.query("page") == null ? "1" : c.query("page")));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
                JsonObject item = new JsonObject();
                item.addProperty("conversation_id", mine.get(i).id);
                item.addProperty("title", mine.get(i).title);
                list.add(item);
            }
            JsonObject result = new JsonObject();
            result.add("list", list);
            return result;
        });
        s.on("GET", "llj-api/v1/reference/bgm_list", c -> {
            JsonArray list = new JsonArray();
            for (Store.StoredFile f : store.files.values()) {
                if (f.type.startsWith("audio/")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", f.id);
                    item.addProperty("url", "http://" + c.header("Host") + "/files/" + f.id + "/"
                            + URLEncoder.encode(f.name, StandardCharsets.UTF_8));
                    list.add(item);
                }
            }
            return list;
        });
        s.onRaw("POST", "llj-api/v1/stream", c -> stream(c, store));
    }

    /** One frame: the conversation (new if none is named) and, when asked for, its room. */
    private static void stream(BackendStandIn.Call c, Store store) throws IOException {
        JsonObject body = c.json();
        Store.User user = c.user();
        JsonObject meta = body.has("meta_data") ? body.getAsJsonObject("meta_data") : new JsonObject();
        Store.Conversation conv;
        synchronized (store) {
            conv = store.conversations.get(str(body, "conversation_id"));
            if (conv == null || !conv.userId.equals(user.id)) {
                conv = new Store.Conversation(user.id, Store.LLJ_ASSISTANT, "数字人");
                store.conversations.put(conv.id, conv);
            }
            conv.updatedAt = System.currentTimeMillis() / 1000;
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("id", Store.newId());
        frame.addProperty("conversation_id", conv.id);
        frame.addProperty("assistant_id", conv.assistantId);
        frame.addProperty("created_at", String.valueOf(System.currentTimeMillis() / 1000));
        frame.addProperty("status", "finish");
        frame.addProperty("chat_type", str(body, "chat_type"));
        if (meta.has("need_make_digital_human_room") && meta.get("need_make_digital_human_room").getAsInt() == 1) {
            JsonObject param = new JsonObject();
            param.addProperty("user_id", user.id);
            param.addProperty("token", Store.newId());
            JsonObject room = new JsonObject();
            room.addProperty("code", 0);
            room.addProperty("room_id", Store.newId());
            room.addProperty("conn_id", Store.newId());
            room.add("client_connection_helper_param", param);
            frame.add("digital_human_info", room);
        }
        c.exchange.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        c.exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = c.exchange.getResponseBody()) {
            out.write(("event:message\ndata: " + frame + "\n\n").getBytes(StandardCharsets.UTF_8));
        }
    }
}
