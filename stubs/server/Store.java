/*
 * Part of the stand-in for the app's backend (see BackendStandIn): what the stand-in keeps, in
 * memory only. Users (by token, phone, WeChat id and device), the codes it sent, conversations and
 * their messages, agents, memories, timbres, feedback, uploaded files, trades and releases.
 * Records the app reads as JSON are kept in the app's own shape (Gson objects).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {

    /** The assistant the app's home chat talks to (ChatDataUtil's default assistant_id). */
    public static final String MAIN_ASSISTANT = "65940acff94777010aa6b796";
    /** The digital-human agent LLJChatPagerActivity opens by this fixed id. */
    public static final String LLJ_ASSISTANT = "67cabed6fce0ae01cd721733";
    /** The video agent BannerNavigator and the QingYing fragment open by this fixed id. */
    public static final String VIDEO_ASSISTANT = "668d03b2e99d661ed3c32516";

    public static final class User {
        public final String id;
        public final boolean guest;
        public String phone;
        public String nickname;
        public String avatar = "";
        public String ageGroup = "";
        public String job = "";
        public int gender;
        public String wechatUnionId = "";
        public boolean syncStorage;
        public boolean memoryOn = true;
        /** Whether the account is suspended (user info's block_info.blocked). */
        public boolean blocked;
        public String usingTimbre = "";
        /** For a study-mode account: the main account it belongs to (StudyModeRoutes); else "". */
        public String mainId = "";
        public String studyPassword = "";
        /** The campaign popups shown to the user, as "key/toast" (ActivityRoutes). */
        public final Set<String> seenToasts = new HashSet<>();
        /** For a school (edu) account: its account name and password (EduAccountRoutes); else "". */
        public String username = "";
        public String password = "";
        public JsonObject device = new JsonObject();
        public JsonObject lljInfo = new JsonObject();
        public JsonArray newsTags = new JsonArray();
        public JsonArray toolMenus = new JsonArray();
        /** The chat page's welcome banners (HomeRoutes' app_info), in the app's shape (HomeWelcomeData.BannerBean). */
        public final JsonArray welcomeBanners = new JsonArray();
        public final List<String> topAgents = new ArrayList<>();
        public final List<JsonObject> memories = new ArrayList<>();
        public final List<JsonObject> timbres = new ArrayList<>();
        public final List<JsonObject> agentTasks = new ArrayList<>();
        /** The school grade chosen per agent (HaiPai agent pages). */
        public final Map<String, String> grades = new HashMap<>();

        User(String id, boolean guest) {
            this.id = id;
            this.guest = guest;
        }
    }

    public static final class Conversation {
        public final String id = newId();
        public final String userId;
        public final String assistantId;
        public String title;
        public boolean top;
        public long updatedAt = System.currentTimeMillis() / 1000;
        /** Messages in the shape of ChatHistoryData.MessagesBean (id, input, output, score). */
        public final List<JsonObject> messages = new ArrayList<>();

        Conversation(String userId, String assistantId, String title) {
            this.userId = userId;
            this.assistantId = assistantId;
            this.title = title;
        }
    }

    /** An uploaded file, served back under files/{id}/{name}. */
    public static final class StoredFile {
        public final String id = newId();
        public final String userId;
        public final String name;
        public final String type;
        public final byte[] bytes;
        public final long time = System.currentTimeMillis() / 1000;

        StoredFile(String userId, String name, String type, byte[] bytes) {
            this.userId = userId;
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final Random random = new Random();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> accessTokens = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    private String guestId;
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final Map<String, JsonObject> agents = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final Map<String, JsonObject> trades = new LinkedHashMap<>();
    final Map<String, String> shortLinks = new LinkedHashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> releases = new ArrayList<>();
    final Map<String, JsonObject> activities = new LinkedHashMap<>();
    final Map<String, Boolean> stopped = new ConcurrentHashMap<>();

    Store() {
        // The agents the app opens by a fixed id; others come from addAgent.
        addAgent(MAIN_ASSISTANT, "助手", "有问必答");
        addAgent(LLJ_ASSISTANT, "数字人", "陪你聊天");
        addAgent(VIDEO_ASSISTANT, "视频", "文字生成视频");
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    // ---------------------------------------------------------------- users and tokens

    synchronized User userForToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String id = accessTokens.get(token);
        return id == null ? null : users.get(id);
    }

    /**
     * The guest: every request without a known token. One for all (the app's clients send the
     * device id under different values, or none), made on its first request.
     */
    synchronized User guest() {
        if (guestId == null) {
            User user = new User(newId(), true);
            users.put(user.id, user);
            guestId = user.id;
        }
        return users.get(guestId);
    }

    synchronized User userByPhone(String phone) {
        for (User u : users.values()) {
            if (!u.guest && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    synchronized User userByWechat(String unionId) {
        for (User u : users.values()) {
            if (!u.guest && unionId.equals(u.wechatUnionId)) {
                return u;
            }
        }
        return null;
    }

    synchronized User newUser(String phone) {
        User user = new User(newId(), false);
        user.phone = phone;
        user.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        users.put(user.id, user);
        return user;
    }

    /** Gives the user a fresh token pair; returns LoginData's fields. */
    synchronized JsonObject issueTokens(User user) {
        String access = "at-" + UUID.randomUUID();
        String refresh = "rt-" + UUID.randomUUID();
        accessTokens.put(access, user.id);
        refreshTokens.put(refresh, user.id);
        JsonObject login = new JsonObject();
        login.addProperty("access_token", access);
        login.addProperty("refresh_token", refresh);
        login.addProperty("user_id", user.id);
        login.addProperty("wechat_union_id", user.wechatUnionId);
        login.addProperty("has_login", !user.guest);
        login.addProperty("has_chance", true);
        return login;
    }

    /** Ends every session of the user (log out, account closed). */
    synchronized void dropTokens(String userId) {
        accessTokens.values().removeIf(userId::equals);
        refreshTokens.values().removeIf(userId::equals);
    }

    // ---------------------------------------------------------------- codes

    /** Makes a six-digit code for the phone and keeps it (the text message the user would get). */
    synchronized String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("stand-in server: code for " + phone + " is " + code);
        return code;
    }

    /** The last code made for the phone, null when none was; what a test reads as "the SMS". */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** True when the code is the one made for the phone; a matched code is used up. */
    synchronized boolean takeCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    // ---------------------------------------------------------------- agents and releases

    /** Adds an agent (Assistant's shape) the lists and the agent pages then show. */
    public synchronized JsonObject addAgent(String id, String name, String description) {
        JsonObject a = new JsonObject();
        a.addProperty("assistant_id", id);
        a.addProperty("name", name);
        a.addProperty("description", description);
        a.addProperty("avatar", "");
        a.addProperty("user_nickname", "");
        a.add("starter_prompts", new JsonArray());
        a.addProperty("pv", 0);
        a.addProperty("hit", 0);
        a.addProperty("hit_7_day", 0);
        a.addProperty("scope", 0);
        a.addProperty("enabled", true);
        a.addProperty("forum_enabled", false);
        a.addProperty("editable", false);
        a.addProperty("sharable", true);
        a.addProperty("show_status", "normal");
        a.addProperty("show_msg", "");
        a.addProperty("is_top", false);
        a.addProperty("model_version", "GLM-4");
        agents.put(id, a);
        return a;
    }

    /** Keeps a file (a picture a page shows, say) as if uploaded; served under the path returned. */
    public synchronized String addFile(String name, String type, byte[] bytes) {
        StoredFile f = new StoredFile(guest().id, name, type, bytes);
        files.put(f.id, f);
        return "files/" + f.id + "/" + name;
    }

    /** Adds a school (edu) account, as the school hands it out: a name and a first password. */
    public synchronized User addEduAccount(String username, String password) {
        User user = new User(newId(), false);
        user.nickname = username;
        user.username = username;
        user.password = password;
        users.put(user.id, user);
        return user;
    }

    /** Adds a conversation the user held elsewhere (the web, another phone), under its title. */
    public synchronized Conversation addConversation(String userId, String title) {
        return addConversation(userId, MAIN_ASSISTANT, title);
    }

    /** Adds a conversation the user held elsewhere with the given agent. */
    public synchronized Conversation addConversation(String userId, String assistantId, String title) {
        Conversation c = new Conversation(userId, assistantId, title);
        conversations.put(c.id, c);
        return c;
    }

    /** Publishes a campaign under its key (ActivityInfo's shape: toasts, can_lottery, activity_url, ...). */
    public synchronized void addActivity(String key, JsonObject info) {
        activities.put(key, info);
    }

    /** Publishes a release (UpdateInfo's shape: version, vercode, url, title, description, ...). */
    public synchronized void addRelease(JsonObject updateInfo) {
        releases.add(updateInfo);
    }

    /** Withdraws a release by its id. */
    public synchronized void removeRelease(String id) {
        releases.removeIf(r -> r.has("id") && id.equals(r.get("id").getAsString()));
    }

    // ---------------------------------------------------------------- reads for tests

    public synchronized User user(String phone) {
        return userByPhone(phone);
    }

    public synchronized List<Conversation> conversations(String userId) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (c.userId.equals(userId)) {
                list.add(c);
            }
        }
        return list;
    }

    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }
}
