/*
 * Part of the stand-in for the app's backend (see BackendStandIn): the chat. The answer stream
 * (ChatDataUtil.startStreamRequest) is made by a plain stand-in for the model (answer()): it turns
 * the question into a short markdown answer with a code block, sent as the server-sent events
 * ChatDataUtil parses, each frame carrying the whole text so far. The conversations and their
 * messages are kept and serve history, search, rename, delete and feedback; agents, tools, pins,
 * news tags and agent tasks are kept per user.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import server.BackendStandIn.Call;
import server.BackendStandIn.Failure;

import static server.AccountRoutes.BAD_INPUT;
import static server.AccountRoutes.str;

final class ChatRoutes {

    private ChatRoutes() {
    }

    static void register(BackendStandIn s, Store store) {
        // The answer, as server-sent events (ChatDataUtil.startStreamRequest)
        s.onRaw("POST", "backend-api/assistant/stream", c -> stream(c, store));
        // Stop an answer (ChatDataUtil.stopPreChat): the stream ends at its next frame
        s.on("POST", "backend-api/assistant/stop_stream", c -> {
            store.stopped.put(str(c.json(), "history_id"), true);
            return null;
        });
        // Like and dislike an answer (ChatLeftTextItem, NegativeFeedback*): kept with the message
        s.on("POST", "backend-api/v1/score", c -> {
            JsonObject body = c.json();
            JsonObject message = findMessage(store, c.user(), str(body, "task_id"));
            if (message == null) {
                throw new Failure(BAD_INPUT, "回答不存在");
            }
            message.getAsJsonObject("score").addProperty("status",
                    "reset".equals(str(body, "type")) ? "" : str(body, "score"));
            body.addProperty("user_id", c.user().id);
            store.feedback.add(body);
            return null;
        });
        // Follow-up suggestions after an answer (ChatDataUtil): none
        s.on("GET", "backend-api/v1/conversation/recommendation/list", c -> {
            JsonObject tip = new JsonObject();
            tip.add("list", new JsonArray());
            return tip;
        });
        // Whether the caller may chat (MainFragment, HomeFragment, agent fragments): LoginData
        s.on("GET", "mainchat-api/guest/chat_status", c -> {
            JsonObject status = new JsonObject();
            status.addProperty("has_chance", true);
            status.addProperty("has_login", !c.user().guest);
            return status;
        });

        // History: list, messages, search, rename, delete (HistoryDataUtil, HistoryRecordDataSource)
        s.on("GET", "mainchat-api/v2/conversation/list", c -> conversationList(c, store));
        s.on("GET", "mainchat-api/conversation/messages", c -> {
            Store.Conversation conv = conversation(c, store, c.query("conversation_id"));
            JsonObject history = new JsonObject();
            history.addProperty("conversation_id", conv.id);
            history.addProperty("if_plus_model", false);
            history.addProperty("plus_model_available", false);
            JsonArray messages = new JsonArray();
            conv.messages.forEach(messages::add);
            history.add("messages", messages);
            return history;
        });
        s.on("POST", "mainchat-api/conversation/search_log_history", c -> search(c, store));
        s.on("POST", "mainchat-api/conversation/modify_title", c -> {
            JsonObject body = c.json();
            Store.Conversation conv = conversation(c, store, str(body, "conversation_id"));
            String title = str(body, "title").trim();
            if (title.isEmpty()) {
                throw new Failure(BAD_INPUT, "标题不能为空");
            }
            conv.title = title;
            return null;
        });
        s.on("POST", "mainchat-api/conversation/delete", c -> {
            Store.Conversation conv = conversation(c, store, str(c.json(), "conversation_id"));
            store.conversations.remove(conv.id);
            return null;
        });
        s.on("POST", "mainchat-api/conversation/bulk_delete", c -> {
            JsonObject body = c.json();
            if (body.has("conversation_ids")) {
                for (JsonElement id : body.getAsJsonArray("conversation_ids")) {
                    store.conversations.remove(conversation(c, store, id.getAsString()).id);
                }
            }
            return null;
        });

        // Agents: one (Assistant), a search (AgentListActivity/AgentListDialogFragment), the
        // recent ones (HistoryFragment) and pins (tools adapters, AgentManagerDialogFragment,
        // HistoryFragment's agent rows)
        s.on("GET", "backend-api/assistant/info", c -> agent(c, store, c.query("assistant_id")));
        s.on("GET", "feed-api/assistant/mention_list", c -> {
            String keyword = c.query("keyword") == null ? "" : c.query("keyword");
            JsonArray list = new JsonArray();
            for (JsonObject a : store.agents.values()) {
                if (str(a, "name").contains(keyword) || str(a, "description").contains(keyword)) {
                    list.add(withTop(a, c.user()));
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        s.on("GET", "feed-api/assistant_top/v3/recent_list", c -> recentAgents(c.user(), store));
        s.on("POST", "feed-api/welcome/toolkit/top/{assistant_id}", c -> pin(c, store, c.path("assistant_id"), true));
        s.on("DELETE", "feed-api/welcome/toolkit/top/{assistant_id}", c -> pin(c, store, c.path("assistant_id"), false));
        s.on("POST", "feed-api/assistant_top/assistant", c -> pin(c, store, agentIdOf(c.json()), true));
        s.on("PUT", "feed-api/assistant_top/assistant", c -> pin(c, store, agentIdOf(c.json()), false));
        s.on("DELETE", "feed-api/assistant_top/assistant", c -> {
            String id = agentIdOf(c.json());
            Store.User user = c.member();
            user.topAgents.remove(id);
            store.conversations.values().removeIf(v -> v.userId.equals(user.id) && v.assistantId.equals(id));
            return null;
        });
        // The home page's agent row (HomeDataLoader): the pinned agents
        s.on("GET", "feed-api/welcome/v3/assistant_list", c -> {
            JsonArray list = new JsonArray();
            for (String id : c.user().topAgents) {
                JsonObject a = store.agents.get(id);
                if (a != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("assistant_id", id);
                    item.addProperty("name", str(a, "name"));
                    item.addProperty("avatar", str(a, "avatar"));
                    item.addProperty("content", str(a, "description"));
                    item.addProperty("is_top", true);
                    list.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        // Tools (ToolsDialogFragment): every agent, pinned ones marked, the recent ones first
        s.on("GET", "feed-api/welcome/toolkit", c -> {
            Store.User user = c.user();
            JsonArray detail = new JsonArray();
            int i = 0;
            for (JsonObject a : store.agents.values()) {
                JsonObject d = new JsonObject();
                d.addProperty("id", ++i);
                d.addProperty("title", str(a, "name"));
                d.addProperty("sub_title", str(a, "description"));
                d.add("assistant", toolAgent(a, user));
                detail.add(d);
            }
            JsonObject kit = new JsonObject();
            kit.addProperty("id", 1);
            kit.addProperty("key", "all");
            kit.addProperty("label", "全部");
            kit.addProperty("has_more", false);
            kit.add("detail", detail);
            JsonArray kits = new JsonArray();
            kits.add(kit);
            JsonArray recent = new JsonArray();
            for (String id : recentAgentIds(user, store)) {
                recent.add(toolAgent(store.agents.get(id), user));
            }
            JsonObject data = new JsonObject();
            data.add("primary", new JsonArray());
            data.add("recent", recent);
            data.add("toolkits", kits);
            return data;
        });
        // The agent's rating page (EvaluateActivity): the user's own rating, then a new one
        s.on("GET", "feed-api/assistant_feedback/info", c -> {
            String id = c.query("assistant_id");
            JsonObject wrapper = new JsonObject();
            for (JsonObject f : store.feedback) {
                if (id != null && id.equals(str(f, "assistant_id")) && c.user().id.equals(str(f, "user_id"))) {
                    wrapper.add("info", f);
                }
            }
            return wrapper;
        });
        s.on("POST", "feed-api/assistant_feedback/create", c -> {
            JsonObject body = c.json();
            agent(c, store, str(body, "assistant_id"));
            body.addProperty("user_id", c.member().id);
            store.feedback.add(body);
            return null;
        });

        // The school grade an agent answers for (HaiPaiChatGLMIntelligentAgentFragment)
        s.on("GET", "edu-api/profile/get", c -> {
            String id = c.query("assistant_id");
            Store.User user = c.member();
            JsonObject grade = new JsonObject();
            grade.addProperty("user_id", user.id);
            grade.addProperty("assistant_id", id);
            grade.addProperty("grade", user.grades.getOrDefault(id, "default"));
            JsonObject options = new JsonObject();
            options.add("小学", names("一年级", "二年级", "三年级", "四年级", "五年级", "六年级"));
            options.add("初中", names("初一", "初二", "初三"));
            options.add("高中", names("高一", "高二", "高三"));
            grade.add("grade_options", options);
            return grade;
        });
        s.on("POST", "edu-api/profile/update", c -> {
            JsonObject body = c.json();
            if (str(body, "grade").isEmpty()) {
                throw new Failure(BAD_INPUT, "请选择年级");
            }
            c.member().grades.put(str(body, "assistant_id"), str(body, "grade"));
            return null;
        });

        // News tags the user follows (NewsTagListActivity, NewsTagNewActivity, HomeFragment)
        s.on("GET", "feed-api/news/subscription/tag/list", c -> {
            JsonObject tags = new JsonObject();
            tags.add("tag_list", new JsonArray());
            tags.add("user_tag_list", c.user().newsTags);
            return tags;
        });
        s.on("POST", "feed-api/news/subscription/tag/list", c -> {
            JsonObject body = c.json();
            c.member().newsTags = body.has("tag_list") ? body.getAsJsonArray("tag_list") : new JsonArray();
            return null;
        });
        s.on("POST", "feed-api/news/subscription/tag/check", c -> {
            String name = str(c.json(), "name").trim();
            if (name.isEmpty()) {
                throw new Failure(BAD_INPUT, "标签不能为空");
            }
            JsonObject result = new JsonObject();
            result.addProperty("is_sensitive", false);
            return result;
        });
        // Unread notices (HomePagerFragment, NotifyUtils): none
        s.on("GET", "feed-api/notification/v1/badge", c -> noNotices());
        s.on("GET", "feed-api/welcome/v3/notification", c -> noNotices());

        // Agent tasks (app/agenttask): the options, then the user's tasks per agent
        s.on("GET", "action-api/assistant/customize_subscribe/config", c -> taskConfig());
        s.on("GET", "action-api/assistant/customize_subscribe/detail/info", c -> {
            Store.User user = c.member();
            JsonArray list = new JsonArray();
            for (JsonObject t : user.agentTasks) {
                if (str(t, "assistant_id").equals(c.query("assistant_id"))) {
                    list.add(t);
                }
            }
            JsonObject data = new JsonObject();
            data.add("subscribe_list", list);
            return data;
        });
        s.on("POST", "action-api/assistant/customize_subscribe/create", c -> {
            Store.User user = c.member();
            JsonObject task = task(c.json(), null);
            agent(c, store, str(task, "assistant_id"));
            task.addProperty("subscribe_id", Store.newId());
            user.agentTasks.add(task);
            return null;
        });
        s.on("POST", "action-api/assistant/customize_subscribe/update", c -> {
            JsonObject body = c.json();
            JsonObject old = findTask(c.member(), str(body, "subscribe_id"));
            task(body, old);
            return null;
        });
        s.on("POST", "action-api/assistant/customize_subscribe/delete", c -> {
            Store.User user = c.member();
            user.agentTasks.remove(findTask(user, str(c.json(), "subscribe_id")));
            return null;
        });
        s.on("POST", "action-api/assistant/subscribe/read", c -> null);
    }

    // ---------------------------------------------------------------- the answer stream

    /**
     * The plain stand-in for the model: the question's text, its length and its words reversed,
     * then the question in a code block; pictures and files sent along are counted.
     */
    static String answer(String question, int images, List<String> files) {
        String q = question.trim();
        StringBuilder sb = new StringBuilder();
        if (q.isEmpty()) {
            sb.append("没有收到文字问题。\n\n");
        } else {
            sb.append("你的问题是：**").append(q).append("**\n\n");
            sb.append("- 字数：").append(q.codePointCount(0, q.length())).append('\n');
            sb.append("- 倒过来读：").append(new StringBuilder(q).reverse()).append('\n');
        }
        if (images > 0) {
            sb.append("- 图片：").append(images).append(" 张\n");
        }
        for (String f : files) {
            sb.append("- 文件：").append(f).append('\n');
        }
        sb.append("\n```text\n").append(q.isEmpty() ? "(empty)" : q.toUpperCase(Locale.ROOT)).append("\n```");
        return sb.toString();
    }

    private static void stream(Call c, Store store) throws IOException {
        JsonObject body = c.json();
        Store.User user = c.user();
        String question = "";
        int images = 0;
        List<String> files = new ArrayList<>();
        JsonArray content = new JsonArray();
        if (body.has("messages") && body.getAsJsonArray("messages").size() > 0) {
            JsonObject m = body.getAsJsonArray("messages").get(0).getAsJsonObject();
            content = m.has("content") ? m.getAsJsonArray("content") : content;
            for (JsonElement e : content) {
                JsonObject part = e.getAsJsonObject();
                if ("text".equals(str(part, "type"))) {
                    question += str(part, "text");
                } else if (part.has("image")) {
                    images += part.getAsJsonArray("image").size();
                } else if (part.has("file")) {
                    for (JsonElement f : part.getAsJsonArray("file")) {
                        files.add(str(f.getAsJsonObject(), "file_name"));
                    }
                }
            }
        }
        String assistantId = str(body, "assistant_id").isEmpty() ? Store.MAIN_ASSISTANT : str(body, "assistant_id");
        Store.Conversation conv;
        String messageId = Store.newId();
        synchronized (store) {
            conv = store.conversations.get(str(body, "conversation_id"));
            if (conv == null || !conv.userId.equals(user.id)) {
                String title = question.trim().isEmpty() ? "新对话" : question.trim();
                conv = new Store.Conversation(user.id, assistantId, title.length() > 20 ? title.substring(0, 20) : title);
                store.conversations.put(conv.id, conv);
            }
        }
        String full = answer(question, images, files);
        String sent = "";
        c.exchange.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        c.exchange.sendResponseHeaders(200, 0);
        OutputStream out = c.exchange.getResponseBody();
        String logicId = Store.newId();
        try {
            for (int end = Math.min(8, full.length()); ; end = Math.min(end + 8, full.length())) {
                boolean stop = Boolean.TRUE.equals(store.stopped.remove(messageId));
                boolean last = stop || end == full.length();
                sent = stop ? sent : full.substring(0, end);
                write(out, frame(messageId, logicId, conv, sent, last ? "finish" : "init"));
                if (last) {
                    break;
                }
                Thread.sleep(20);
            }
        } catch (IOException | InterruptedException e) {
            // The app cancelled the call (a stop): what was sent so far stays the answer.
        } finally {
            synchronized (store) {
                conv.messages.add(message(messageId, conv, content, body, frame(messageId, logicId, conv, sent, "finish")));
                conv.updatedAt = System.currentTimeMillis() / 1000;
            }
            try {
                out.close();
            } catch (IOException ignored) {
                // already gone
            }
        }
    }

    private static void write(OutputStream out, JsonObject frame) throws IOException {
        out.write(("event:message\ndata: " + frame + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** One frame: ChatLeftData with one text part holding the whole text so far. */
    private static JsonObject frame(String id, String logicId, Store.Conversation conv, String text, String status) {
        JsonObject content = new JsonObject();
        content.addProperty("type", "text");
        content.addProperty("text", text);
        content.addProperty("status", status);
        JsonArray contents = new JsonArray();
        contents.add(content);
        JsonObject part = new JsonObject();
        part.addProperty("id", id);
        part.addProperty("logic_id", logicId);
        part.addProperty("role", "assistant");
        part.addProperty("status", status);
        part.add("meta_data", new JsonObject());
        part.add("content", contents);
        JsonArray parts = new JsonArray();
        parts.add(part);
        JsonObject frame = new JsonObject();
        frame.addProperty("id", id);
        frame.addProperty("conversation_id", conv.id);
        frame.addProperty("assistant_id", conv.assistantId);
        frame.addProperty("created_at", String.valueOf(System.currentTimeMillis() / 1000));
        frame.addProperty("status", status);
        frame.add("meta_data", new JsonObject());
        frame.add("parts", parts);
        return frame;
    }

    /** The kept message, in ChatHistoryData.MessagesBean's shape. */
    private static JsonObject message(String id, Store.Conversation conv, JsonArray content, JsonObject request, JsonObject answer) {
        JsonObject input = new JsonObject();
        input.add("content", content);
        input.add("meta_data", request.has("meta_data") ? request.get("meta_data") : new JsonObject());
        JsonObject output = new JsonObject();
        output.add("parts", answer.getAsJsonArray("parts"));
        output.addProperty("status", "finish");
        JsonObject score = new JsonObject();
        score.addProperty("status", "");
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("conversation_id", conv.id);
        m.add("input", input);
        m.add("output", output);
        m.add("score", score);
        return m;
    }

    static String questionOf(JsonObject message) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : message.getAsJsonObject("input").getAsJsonArray("content")) {
            sb.append(str(e.getAsJsonObject(), "text"));
        }
        return sb.toString();
    }

    static String answerOf(JsonObject message) {
        JsonObject part = message.getAsJsonObject("output").getAsJsonArray("parts").get(0).getAsJsonObject();
        return str(part.getAsJsonArray("content").get(0).getAsJsonObject(), "text");
    }

    private static JsonObject findMessage(Store store, Store.User user, String id) {
        for (Store.Conversation conv : store.conversations(user.id)) {
            for (JsonObject m : conv.messages) {
                if (str(m, "id").equals(id)) {
                    return m;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- history

    private static Store.Conversation conversation(Call c, Store store, String id) throws Failure {
        Store.Conversation conv = store.conversations.get(id == null ? "" : id);
        if (conv == null || !conv.userId.equals(c.user().id)) {
            throw new Failure(BAD_INPUT, "对话不存在");
        }
        return conv;
    }

    /** BotData: the user's conversations, pinned first, newest first; chat_source other than "all"/"chat" and bot "assistant_<id>" name an agent. */
    private static JsonObject conversationList(Call c, Store store) {
        int offset = intQuery(c, "offset", 0);
        int limit = intQuery(c, "limit", 20);
        String source = c.query("chat_source");
        String bot = c.query("bot") == null ? "" : c.query("bot");
        List<Store.Conversation> all = new ArrayList<>();
        for (Store.Conversation conv : store.conversations(c.user().id)) {
            if ((source == null || source.equals("all") || source.equals("chat") || source.equals(conv.assistantId))
                    && (!bot.startsWith("assistant_") || bot.equals("assistant_" + conv.assistantId))) {
                all.add(conv);
            }
        }
        all.sort((a, b) -> a.top != b.top ? (a.top ? -1 : 1) : Long.compare(b.updatedAt, a.updatedAt));
        JsonArray list = new JsonArray();
        JsonArray top = new JsonArray();
        JsonArray normal = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            JsonObject item = historyItem(all.get(i), store);
            list.add(item);
            (all.get(i).top ? top : normal).add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("top_list", top);
        data.add("normal_list", normal);
        data.addProperty("has_more", offset + limit < all.size());
        return data;
    }

    /** XiaoZhiHistoryData for one conversation. */
    private static JsonObject historyItem(Store.Conversation conv, Store store) {
        JsonObject item = new JsonObject();
        JsonObject agent = store.agents.get(conv.assistantId);
        item.addProperty("id", conv.id);
        item.addProperty("title", conv.title);
        item.addProperty("assistant_id", conv.assistantId);
        item.addProperty("recent_conversation_id", conv.id);
        item.addProperty("updated_at", conv.updatedAt);
        item.addProperty("is_top", conv.top);
        item.addProperty("status", 0);
        item.addProperty("name", agent == null ? "" : str(agent, "name"));
        item.addProperty("avatar", agent == null ? "" : str(agent, "avatar"));
        if (!conv.messages.isEmpty()) {
            item.addProperty("recent_prompt", questionOf(conv.messages.get(conv.messages.size() - 1)));
        }
        item.add("meta_data", new JsonObject());
        if (agent != null) {
            item.add("assistant_info", agent);
        }
        return item;
    }

    /** SearchHistoryData: conversations whose title, questions or answers hold the query. */
    private static JsonObject search(Call c, Store store) {
        JsonObject body = c.json();
        String query = str(body, "query").trim();
        int page = body.has("page_num") ? Math.max(1, body.get("page_num").getAsInt()) : 1;
        int size = body.has("page_size") ? Math.max(1, body.get("page_size").getAsInt()) : 20;
        List<JsonObject> hits = new ArrayList<>();
        for (Store.Conversation conv : store.conversations(c.user().id)) {
            JsonArray found = new JsonArray();
            for (JsonObject m : conv.messages) {
                if (!query.isEmpty() && (questionOf(m).contains(query) || answerOf(m).contains(query))) {
                    JsonObject hit = new JsonObject();
                    hit.addProperty("oid", str(m, "id"));
                    hit.addProperty("prompt", questionOf(m));
                    hit.addProperty("answer", answerOf(m));
                    hit.addProperty("assistant_id", conv.assistantId);
                    hit.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(conv.updatedAt * 1000)));
                    found.add(hit);
                }
            }
            if (found.size() > 0 || (!query.isEmpty() && conv.title.contains(query))) {
                JsonObject item = new JsonObject();
                item.addProperty("conversation_id", conv.id);
                item.addProperty("assistant_id", conv.assistantId);
                item.addProperty("title", conv.title);
                item.addProperty("message_count", conv.messages.size());
                item.add("messages", found);
                item.addProperty("nearest_time", String.valueOf(conv.updatedAt));
                item.addProperty("user_id", conv.userId);
                hits.add(item);
            }
        }
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            results.add(hits.get(i));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current_page", page);
        pagination.addProperty("page_size", size);
        pagination.addProperty("total", hits.size());
        pagination.addProperty("total_pages", (hits.size() + size - 1) / size);
        pagination.addProperty("has_next", page * size < hits.size());
        pagination.addProperty("has_prev", page > 1);
        JsonObject data = new JsonObject();
        data.add("pagination", pagination);
        data.add("results", results);
        return data;
    }

    // ---------------------------------------------------------------- agents

    private static JsonObject agent(Call c, Store store, String id) throws Failure {
        JsonObject a = store.agents.get(id == null ? "" : id);
        if (a == null) {
            throw new Failure(BAD_INPUT, "智能体不存在");
        }
        return withTop(a, c.user());
    }

    private static JsonObject withTop(JsonObject agent, Store.User user) {
        JsonObject copy = agent.deepCopy();
        copy.addProperty("is_top", user.topAgents.contains(str(agent, "assistant_id")));
        return copy;
    }

    static JsonObject toolAgent(JsonObject agent, Store.User user) {
        JsonObject a = new JsonObject();
        a.addProperty("assistant_id", str(agent, "assistant_id"));
        a.addProperty("name", str(agent, "name"));
        a.addProperty("avatar", str(agent, "avatar"));
        a.addProperty("description", str(agent, "description"));
        a.addProperty("is_top", user.topAgents.contains(str(agent, "assistant_id")));
        return a;
    }

    private static String agentIdOf(JsonObject body) {
        return body.has("assistant_id") ? str(body, "assistant_id") : str(body, "bot");
    }

    private static JsonElement pin(Call c, Store store, String id, boolean on) throws Failure {
        Store.User user = c.member();
        agent(c, store, id);
        user.topAgents.remove(id);
        if (on) {
            user.topAgents.add(0, id);
        }
        return null;
    }

    /** The agents the user chatted with, most recent first. */
    private static List<String> recentAgentIds(Store.User user, Store store) {
        List<Store.Conversation> convs = store.conversations(user.id);
        convs.sort((a, b) -> Long.compare(b.updatedAt, a.updatedAt));
        List<String> ids = new ArrayList<>();
        for (Store.Conversation conv : convs) {
            if (!ids.contains(conv.assistantId) && store.agents.containsKey(conv.assistantId)) {
                ids.add(conv.assistantId);
            }
        }
        return ids;
    }

    /** BotData of the recent agents, pinned ones first (HistoryFragment's agent rows). */
    private static JsonObject recentAgents(Store.User user, Store store) {
        List<String> ids = new ArrayList<>(user.topAgents);
        for (String id : recentAgentIds(user, store)) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        JsonArray list = new JsonArray();
        JsonArray top = new JsonArray();
        JsonArray normal = new JsonArray();
        for (String id : ids) {
            JsonObject agent = store.agents.get(id);
            if (agent == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("assistant_id", id);
            item.addProperty("name", str(agent, "name"));
            item.addProperty("avatar", str(agent, "avatar"));
            item.addProperty("is_top", user.topAgents.contains(id));
            for (Store.Conversation conv : store.conversations(user.id)) {
                if (conv.assistantId.equals(id)) {
                    item.addProperty("recent_conversation_id", conv.id);
                    item.addProperty("updated_at", conv.updatedAt);
                }
            }
            item.add("assistant_info", withTop(agent, user));
            item.add("meta_data", new JsonObject());
            list.add(item);
            (user.topAgents.contains(id) ? top : normal).add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("top_list", top);
        data.add("normal_list", normal);
        data.addProperty("has_more", false);
        return data;
    }

    // ---------------------------------------------------------------- news, notices, tasks

    private static JsonObject noNotices() {
        JsonObject data = new JsonObject();
        data.addProperty("badge", "");
        data.add("list", new JsonArray());
        return data;
    }

    /** AgentTaskConfig: the hours of the day, three repeat rules and one (custom) tag. */
    private static JsonObject taskConfig() {
        JsonArray hours = new JsonArray();
        for (int h = 0; h < 24; h++) {
            JsonObject hour = new JsonObject();
            hour.addProperty("hour_id", String.valueOf(h));
            hour.addProperty("hour_prompt", String.format(Locale.ROOT, "%02d:00", h));
            hours.add(hour);
        }
        JsonArray rules = new JsonArray();
        String[][] names = {{"day", "每天"}, {"week", "每周"}, {"once", "仅一次"}};
        for (String[] n : names) {
            JsonObject rule = new JsonObject();
            rule.addProperty("repeat_id", n[0]);
            rule.addProperty("repeat_prompt", n[1]);
            rules.add(rule);
        }
        JsonObject config = new JsonObject();
        config.add("subscribe_hours", hours);
        config.add("subscribe_repeat_rules", rules);
        config.add("default_hour", hours.get(8));
        config.add("default_repeat_rule", rules.get(0));
        JsonObject custom = new JsonObject();
        custom.addProperty("id", "custom");
        custom.addProperty("title", "自定义");
        JsonArray recommend = new JsonArray();
        recommend.add(custom);
        config.add("recommendList", recommend);
        return config;
    }

    /** An AgentSubScribeItem from the create/update body (AMServer.kt); fills old when given. */
    private static JsonObject task(JsonObject body, JsonObject old) throws Failure {
        if (str(body, "prompt").trim().isEmpty() && str(body, "user_input").trim().isEmpty()) {
            throw new Failure(BAD_INPUT, "任务内容不能为空");
        }
        JsonObject task = old == null ? new JsonObject() : old;
        if (old == null) {
            task.addProperty("assistant_id", str(body, "assistant_id"));
        }
        task.addProperty("hour", body.has("execute_hour") ? body.get("execute_hour").getAsInt() : 0);
        for (String key : new String[]{"repeat_rule", "first_execute_day", "prompt", "subscribe_type",
                "model_type", "email", "user_input"}) {
            task.addProperty(key, str(body, key));
        }
        task.addProperty("title", str(body, "prompt"));
        return task;
    }

    private static JsonObject findTask(Store.User user, String id) throws Failure {
        for (JsonObject t : user.agentTasks) {
            if (str(t, "subscribe_id").equals(id)) {
                return t;
            }
        }
        throw new Failure(BAD_INPUT, "任务不存在");
    }

    private static JsonArray names(String... names) {
        JsonArray array = new JsonArray();
        for (String n : names) {
            array.add(n);
        }
        return array;
    }

    static int intQuery(Call c, String name, int def) {
        try {
            return Integer.parseInt(c.query(name));
        } catch (RuntimeException e) {
            return def;
        }
    }
}
