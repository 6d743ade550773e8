/*
 * Part of the stand-in for the app's backend (see BackendStandIn): the voice and video call's
 * endpoints (network/datasource/LiveCallDataSource; the call screens call/MainActivity and
 * call/k12/K12Activity, the setting page call/Video4oSettingActivity). A call is a room of the RTC
 * service (stubs/app/agora/RtcService) that the stand-in hands out with a token; the agent that
 * talks in it is the RTC service's side, not this server's. The call settings (interruptions, voice,
 * character) are kept per user and come back with the next call.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static server.AccountRoutes.str;

final class CallRoutes {

    /** The call voices: show name, engine voice, greeting. */
    private static final String[][] VOICES = {
            {"邻家少女", "BV700_streaming", "哈喽，有什么我可以为你解答的"},
            {"阳光青年", "BV002_streaming", "很高兴见到你，有什么想和我说的吗？"},
    };

    /** Per user: aloud_interrupt, click_interrupt, voice (show name), actor_id, scene. */
    private static final Map<String, JsonObject> SETTINGS = new HashMap<>();

    private CallRoutes() {
    }

    static void register(BackendStandIn s, Store store) {
        // With a base URL set, LiveCallDataSource sends these under "<base>/chatglm/"
        s.on("POST", "chatglm/live-chat-api/chat", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            JsonObject setting = settings(user);
            JsonObject room = new JsonObject();
            room.addProperty("auth_token", Store.newId());
            room.addProperty("timestamp", System.currentTimeMillis() / 1000);
            room.addProperty("user_id", user.id);
            room.addProperty("room_id", Store.newId());
            room.addProperty("remain_usage", -1);
            room.addProperty("is_member", false);
            room.add("scene_config", new JsonArray());
            room.addProperty("rtc_type", str(body, "rtc_type"));
            room.addProperty("actor_id", str(setting, "actor_id"));
            room.addProperty("show_message", "");
            return room;
        });
        s.on("POST", "chatglm/live-chat-api/get_live_config", c -> {
            JsonObject setting = settings(c.user());
            JsonObject config = new JsonObject();
            config.addProperty("aloud_interrupt", setting.get("aloud_interrupt").getAsBoolean());
            config.addProperty("click_interrupt", setting.get("click_interrupt").getAsBoolean());
            config.addProperty("actor_id", str(setting, "actor_id"));
            JsonArray voices = new JsonArray();
            for (String[] v : VOICES) {
                JsonObject voice = new JsonObject();
                voice.addProperty("voice_tts_name", v[0]);
                voice.addProperty("voiceShowName", v[0]);
                voice.addProperty("voice_tts_stream", v[1]);
                voice.addProperty("listenWord", v[2]);
                voice.addProperty("is_selected", v[0].equals(str(setting, "voice")));
                voices.add(voice);
            }
            config.add("voice_list", voices);
            return config;
        });
        // The flags come as the strings "true"/"false"; actor_id only when one was chosen
        s.on("POST", "chatglm/live-chat-api/set_live_config", c -> {
            JsonObject body = c.json();
            JsonObject setting = settings(c.user());
            setting.addProperty("aloud_interrupt", "true".equals(str(body, "aloud_interrupt")));
            setting.addProperty("click_interrupt", "true".equals(str(body, "click_interrupt")));
            setting.addProperty("voice", str(body, "voice_type"));
            if (!str(body, "actor_id").isEmpty()) {
                setting.addProperty("actor_id", str(body, "actor_id"));
            }
            return null;
        });
        // The only one LiveCallDataSource sends to the plain base URL
        s.on("POST", "live-chat-api/set_scene_config", c -> {
            settings(c.user()).addProperty("scene", str(c.json(), "scene_id"));
            return null;
        });
    }

    private static JsonObject settings(Store.User user) {
        JsonObject setting = SETTINGS.get(user.id);
        if (setting == null) {
            setting = new JsonObject();
            setting.addProperty("aloud_interrupt", true);
            setting.addProperty("click_interrupt", true);
            setting.addProperty("voice", VOICES[0][0]);
            setting.addProperty("actor_id", "xiaozhi");
            setting.addProperty("scene", "");
            SETTINGS.put(user.id, setting);
        }
        return setting;
    }
}
