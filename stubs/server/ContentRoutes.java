/*
 * Part of the stand-in for the app's backend (see BackendStandIn): what users keep beside the
 * chat. Memories (memory/), timbres (setting/timbre, VoiceCloudUploader's clone upload), uploaded
 * files (MultimediaUploader, UploadHelper; served back under files/{id}/{name}) and the cloud
 * knowledge list made of them, share links (AssistantDataSource, ShareHelper; opened under
 * s/{code}) and the digital-human profile (LLJModifyInfoActivity).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import server.BackendStandIn.Call;
import server.BackendStandIn.Failure;

import static server.AccountRoutes.BAD_INPUT;
import static server.AccountRoutes.str;

final class ContentRoutes {

    /** The text CreateTimbreActivity asks the user to read aloud. */
    static final String STANDARD_TEXT = "今天的阳光很好，我想把这段话读给你听，请记住我的声音。";

    private ContentRoutes() {
    }

    static void register(BackendStandIn s, Store store) {
        // Memories (MemoryManagerActivity, memory/SearchActivity, InputDialog, FirstMemoryDialog)
        s.on("GET", "memory-api/open/memory", c -> {
            Store.User user = c.member();
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            user.memories.forEach(list::add);
            data.add("memory_list", list);
            data.addProperty("memory_status", user.memoryOn);
            return data;
        });
        s.on("POST", "memory-api/open/memory/modify_memory", c -> {
            Store.User user = c.member();
            JsonObject body = c.json();
            String text = str(body, "memory").trim();
            if (text.isEmpty()) {
                throw new Failure(BAD_INPUT, "memory_no_sense");
            }
            for (JsonObject m : user.memories) {
                if (str(m, "memory").equals(text)) {
                    throw new Failure(BAD_INPUT, "memory_duplicated");
                }
            }
            if ("UPDATE".equals(str(body, "type"))) {
                memory(user, str(body, "memory_id")).addProperty("memory", text);
            } else {
                user.memories.add(0, newMemory(user, text));
            }
            JsonObject result = new JsonObject();
            result.add("memory_update", new JsonArray());
            JsonArray facts = new JsonArray();
            facts.add(text);
            result.add("facts", facts);
            return result;
        });
        s.on("POST", "memory-api/open/memory/confirm_memory", c -> {
            Store.User user = c.member();
            JsonObject body = c.json();
            if (body.has("new_facts") && !"reject".equals(str(body, "confirm"))) {
                for (JsonElement fact : body.getAsJsonArray("new_facts")) {
                    user.memories.add(0, newMemory(user, fact.getAsString()));
                }
            }
            return null;
        });
        s.on("POST", "memory-api/open/memory/delete_memory", c -> {
            Store.User user = c.member();
            JsonObject gone = memory(user, str(c.json(), "memory_id"));
            user.memories.remove(gone);
            return gone;
        });
        s.on("POST", "memory-api/open/memory/delete_all_memory", c -> {
            c.member().memories.clear();
            return new JsonObject();
        });
        s.on("POST", "memory-api/open/memory/search_memory", c -> {
            Store.User user = c.member();
            JsonObject body = c.json();
            String prompt = str(body, "prompt").trim();
            int limit = body.has("limit") ? body.get("limit").getAsInt() : 20;
            JsonArray hits = new JsonArray();
            for (JsonObject m : user.memories) {
                if (hits.size() < limit && !prompt.isEmpty() && str(m, "memory").contains(prompt)) {
                    hits.add(m);
                }
            }
            return hits;
        });
        s.on("GET", "memory-api/open/memory/set_memory_status", c -> {
            c.member().memoryOn = "true".equals(c.query("memory_switch"));
            return null;
        });
        // A memory's rating (NegativeFeedbackDialogNewFragment): kept with the feedback
        s.on("POST", "memory-api/open/memory/evaluate_memory", c -> {
            JsonObject body = c.json();
            body.addProperty("user_id", c.member().id);
            store.feedback.add(body);
            return null;
        });

        // Timbres: the two voices the app ships (official), the user's cloned ones, the one in use
        s.on("GET", "digital-human-api/v1/user_tts/official_list", c -> timbreList(officialTimbres(), c.user()));
        s.on("GET", "digital-human-api/v1/user_tts/list", c -> timbreList(c.member().timbres, c.user()));
        s.on("GET", "digital-human-api/v1/user_tts/using", c -> {
            Store.User user = c.user();
            for (JsonObject t : allTimbres(user)) {
                if (str(t, "model_voice_id").equals(user.usingTimbre)) {
                    return withStatus(t, user);
                }
            }
            // None chosen yet: a timbre without id, which the app replaces by its default
            return timbreItem("", "", "", "", "", "");
        });
        s.on("PUT", "digital-human-api/v1/user_tts/change_using", c -> {
            Store.User user = c.member();
            String id = str(c.json(), "model_voice_id");
            timbre(allTimbres(user), id);
            user.usingTimbre = id;
            return null;
        });
        s.on("PUT", "digital-human-api/v1/user_tts/change_title", c -> {
            Store.User user = c.member();
            JsonObject body = c.json();
            String title = str(body, "audio_title").trim();
            if (title.isEmpty()) {
                throw new Failure(BAD_INPUT, "名称不能为空");
            }
            timbre(user.timbres, str(body, "model_voice_id")).addProperty("audio_title", title);
            return null;
        });
        s.on("DELETE", "digital-human-api/v1/user_tts", c -> {
            Store.User user = c.member();
            user.timbres.remove(timbre(user.timbres, c.query("model_voice_id")));
            return null;
        });
        s.on("GET", "digital-human-api/v1/user_tts/standard_text", c -> {
            JsonObject text = new JsonObject();
            text.addProperty("text", STANDARD_TEXT);
            return text;
        });
        // Whether the recognised reading (dest_text) matches the text given (source_text)
        s.on("POST", "digital-human-api/v1/user_tts/check", c -> {
            JsonObject body = c.json();
            String source = str(body, "source_text");
            String dest = str(body, "dest_text");
            double similarity = similarity(source, dest);
            JsonObject info = new JsonObject();
            info.addProperty("is_pass", similarity >= 0.8);
            info.addProperty("similarity", similarity);
            info.addProperty("source_text", source);
            info.addProperty("dest_text", dest);
            return info;
        });
        // A new timbre from a reading (VoiceCloudUploader.cloneTimbre, multipart)
        s.on("POST", "digital-human-api/v1/user_tts/clone", c -> {
            Store.User user = c.member();
            Map<String, Object> form = multipart(c);
            Store.StoredFile audio = (Store.StoredFile) form.get("file");
            String name = form.get("server_name") instanceof String ? (String) form.get("server_name") : "";
            if (audio == null || audio.bytes.length == 0 || name.trim().isEmpty()) {
                throw new Failure(BAD_INPUT, "录音或名称为空");
            }
            store.files.put(audio.id, audio);
            String url = fileUrl(c, audio);
            user.timbres.add(0, timbreItem(user.id, Store.newId(), name.trim(), String.valueOf(form.get("content")), url, "person"));
            return null;
        });

        // Uploads (MultimediaUploader, UploadHelper): kept and served back; images give their size
        s.on("POST", "productivity-api/file/chat_upload", c -> upload(c, store));
        s.on("POST", "video-api/v1/static/upload", c -> upload(c, store));
        s.onRaw("GET", "files/{id}/{name}", c -> {
            Store.StoredFile f;
            synchronized (store) {
                f = store.files.get(c.path("id"));
            }
            if (f == null) {
                c.send(404, "text/plain", "not found");
            } else {
                c.send(200, f.type, f.bytes);
            }
        });
        // Cloud knowledge (CloudKnowledgeDialogFragment): the files the user uploaded
        s.on("GET", "knowledge/list", c -> {
            Store.User user = c.member();
            int page = Math.max(1, ChatRoutes.intQuery(c, "page", 1));
            int size = Math.max(1, ChatRoutes.intQuery(c, "page_size", 20));
            JsonArray files = new JsonArray();
            int count = 0;
            long used = 0;
            for (Store.StoredFile f : store.files.values()) {
                if (!f.userId.equals(user.id)) {
                    continue;
                }
                used += f.bytes.length;
                if (count++ >= (page - 1) * size && files.size() < size) {
                    JsonObject file = new JsonObject();
                    file.addProperty("name", f.name);
                    file.addProperty("url", fileUrl(c, f));
                    file.addProperty("type", f.name.contains(".") ? f.name.substring(f.name.lastIndexOf('.') + 1) : "");
                    file.addProperty("size", f.bytes.length);
                    file.addProperty("content_length", f.bytes.length);
                    file.addProperty("upload_date", String.valueOf(f.time));
                    file.addProperty("icon", "");
                    file.addProperty("is_invalid", 0);
                    files.add(file);
                }
            }
            JsonObject storage = new JsonObject();
            storage.addProperty("total", 100 * 1024 * 1024);
            storage.addProperty("use", used);
            storage.addProperty("user", user.id);
            JsonObject data = new JsonObject();
            data.add("storage_info", storage);
            data.addProperty("total", count);
            data.add("files", files);
            return data;
        });

        // Share links for an agent or for answers (AgentManagerDialogFragment, ShareHelper)
        for (String kind : new String[]{"assistant", "assistant_card", "assistant_qy", "assistant_history", "album", "video_chat"}) {
            s.on("POST", "share-api/short/" + kind, c -> share(c, store, kind));
        }

        // The digital human's name for the user (LLJModifyInfoActivity) and its call controls
        s.on("GET", "llj-api/v1/profile_settings/info", c -> {
            JsonObject info = c.member().lljInfo.deepCopy();
            if (!info.has("nickname")) {
                info.addProperty("nickname", c.member().nickname);
                info.addProperty("sex", 1);
            }
            return info;
        });
        s.on("POST", "llj-api/v1/profile_settings", c -> {
            JsonObject body = c.json();
            if (str(body, "nickname").trim().isEmpty()) {
                throw new Failure(BAD_INPUT, "昵称不能为空");
            }
            c.member().lljInfo = body;
            return null;
        });
        s.on("POST", "llj-api/v1/digital_human/interrupt", c -> null);
        s.on("POST", "llj-api/v1/digital_human/exit_room", c -> null);
    }

    // ---------------------------------------------------------------- memories

    private static JsonObject newMemory(Store.User user, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("id", Store.newId());
        m.addProperty("memory", text);
        m.addProperty("created_at", String.valueOf(System.currentTimeMillis() / 1000));
        m.addProperty("hash", Integer.toHexString(text.hashCode()));
        m.addProperty("score", 1.0);
        m.addProperty("user_id", user.id);
        m.addProperty("showItemBg", false);
        return m;
    }

    private static JsonObject memory(Store.User user, String id) throws Failure {
        for (JsonObject m : user.memories) {
            if (str(m, "id").equals(id)) {
                return m;
            }
        }
        throw new Failure(BAD_INPUT, "记忆不存在");
    }

    // ---------------------------------------------------------------- timbres

    /** The two voices TTSVoiceTypeDataSource ships, as official timbres. */
    private static List<JsonObject> officialTimbres() {
        List<JsonObject> list = new ArrayList<>();
        list.add(timbreItem("", "BV700_streaming", "标准女声", "哈喽，有什么我可以为你解答的", "", "official"));
        list.add(timbreItem("", "BV002_streaming", "标准男声", "很高兴见到你，有什么想和我说的吗？", "", "official"));
        return list;
    }

    private static List<JsonObject> allTimbres(Store.User user) {
        List<JsonObject> all = officialTimbres();
        all.addAll(user.timbres);
        return all;
    }

    private static JsonObject timbreItem(String userId, String id, String title, String text, String url, String type) {
        JsonObject t = new JsonObject();
        t.addProperty("user_id", userId);
        t.addProperty("model_voice_id", id);
        t.addProperty("voice_text", text);
        t.addProperty("user_input_voice_url", url);
        t.addProperty("audio_url", url);
        t.addProperty("audio_title", title);
        t.addProperty("status", "not_using");
        t.addProperty("is_deleted", false);
        t.addProperty("voice_tts_name", title);
        t.addProperty("voice_tts_type", id);
        t.addProperty("type", type);
        return t;
    }

    private static JsonObject withStatus(JsonObject timbre, Store.User user) {
        JsonObject t = timbre.deepCopy();
        t.addProperty("status", str(t, "model_voice_id").equals(user.usingTimbre) ? "using" : "not_using");
        return t;
    }

    private static JsonObject timbreList(List<JsonObject> timbres, Store.User user) {
        JsonArray list = new JsonArray();
        for (JsonObject t : timbres) {
            list.add(withStatus(t, user));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("has_more", false);
        return data;
    }

    private static JsonObject timbre(List<JsonObject> timbres, String id) throws Failure {
        for (JsonObject t : timbres) {
            if (str(t, "model_voice_id").equals(id)) {
                return t;
            }
        }
        throw new Failure(BAD_INPUT, "音色不存在");
    }

    /** Length of the longest common subsequence over the longer text's length, 0 to 1. */
    static double similarity(String a, String b) {
        if (a.isEmpty() || b.isEmpty()) {
            return 0;
        }
        int[][] lcs = new int[a.length() + 1][b.length() + 1];
        for (int i = 1; i <= a.length(); i++) {
            for (int j = 1; j <= b.length(); j++) {
                lcs[i][j] = a.charAt(i - 1) == b.charAt(j - 1) ? lcs[i - 1][j - 1] + 1 : Math.max(lcs[i - 1][j], lcs[i][j - 1]);
            }
        }
        return (double) lcs[a.length()][b.length()] / Math.max(a.length(), b.length());
    }

    // ---------------------------------------------------------------- uploads

    /** UploadResponseData.ResultBean for the "file" part of a multipart upload. */
    private static JsonElement upload(Call c, Store store) throws Failure {
        Store.User user = c.user();
        Object part = multipart(c).get("file");
        if (!(part instanceof Store.StoredFile) || ((Store.StoredFile) part).bytes.length == 0) {
            throw new Failure(BAD_INPUT, "文件为空");
        }
        Store.StoredFile f = (Store.StoredFile) part;
        store.files.put(f.id, f);
        JsonObject result = new JsonObject();
        result.addProperty("file_url", fileUrl(c, f));
        result.addProperty("url", fileUrl(c, f));
        result.addProperty("content_length", f.bytes.length);
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(f.bytes));
            if (image != null) {
                result.addProperty("image_url", fileUrl(c, f));
                result.addProperty("width", String.valueOf(image.getWidth()));
                result.addProperty("height", String.valueOf(image.getHeight()));
            }
        } catch (IOException | RuntimeException ignored) {
            // not an image
        }
        return result;
    }

    private static String fileUrl(Call c, Store.StoredFile f) {
        return "http://" + c.header("Host") + "/files/" + f.id + "/" + URLEncoder.encode(f.name, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body: text fields as String, files as StoredFile. */
    static Map<String, Object> multipart(Call c) {
        Map<String, Object> parts = new HashMap<>();
        String type = c.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so the file bytes survive the split.
        String body = new String(c.bytes(), StandardCharsets.ISO_8859_1);
        for (String chunk : body.split(Pattern.quote(boundary))) {
            int headEnd = chunk.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = chunk.substring(0, headEnd);
            String data = chunk.substring(headEnd + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                String contentType = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        contentType = line.substring(13).trim();
                    }
                }
                parts.put(name, new Store.StoredFile(c.user().id, fileName, contentType, bytes));
            } else if (name != null) {
                parts.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- shares

    /** AssistantShareData / ShareData: a short link s/{code} to what is shared. */
    private static JsonElement share(Call c, Store store, String kind) throws Failure {
        JsonObject body = c.json();
        JsonObject agent = store.agents.get(str(body, "assistant_id"));
        JsonObject link = new JsonObject();
        link.addProperty("kind", kind);
        link.addProperty("user_id", c.user().id);
        if (agent != null) {
            link.add("assistant", agent);
        }
        JsonArray texts = new JsonArray();
        if (body.has("history_ids")) {
            for (Store.Conversation conv : store.conversations(c.user().id)) {
                for (JsonObject m : conv.messages) {
                    for (JsonElement id : body.getAsJsonArray("history_ids")) {
                        if (str(m, "id").equals(id.getAsString())) {
                            texts.add(ChatRoutes.questionOf(m));
                            texts.add(ChatRoutes.answerOf(m));
                        }
                    }
                }
            }
        }
        if (agent == null && texts.size() == 0) {
            throw new Failure(BAD_INPUT, "没有可分享的内容");
        }
        link.add("texts", texts);
        String code = Store.newId().substring(0, 8);
        store.shortLinks.put(code, link.toString());
        JsonObject data = new JsonObject();
        data.addProperty("short_url", "s/" + code);
        data.addProperty("path", "s/" + code);
        // A friend share asks for the mini program's card (ShareHelper.shareMiniProgram's extra.botFrom); Moments for a link
        boolean friend = body.has("extra") && body.get("extra").isJsonObject()
                && "weChatFriends".equals(str(body.getAsJsonObject("extra"), "botFrom"));
        data.addProperty("media_type", friend ? "miniprogram" : "link");
        data.addProperty("cover_url", "");
        data.addProperty("title", agent == null ? "分享的对话" : str(agent, "name"));
        data.addProperty("description", agent == null ? texts.get(0).getAsString() : str(agent, "description"));
        if (agent != null) {
            data.add("assistant", agent);
        }
        return data;
    }
}
