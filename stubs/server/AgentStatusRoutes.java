/*
 * Part of the stand-in for the app's backend (see BackendStandIn): an agent's status for the user
 * (AMServer.getUnreadSubscribleList, read into Bot by the agent pages' "more" menu), made from the
 * agent the store keeps and the user's pinned agents.
 */
package server;

import com.google.gson.JsonObject;

import static server.AccountRoutes.BAD_INPUT;
import static server.AccountRoutes.str;

final class AgentStatusRoutes {

    private AgentStatusRoutes() {
    }

    static void register(BackendStandIn s, Store store) {
        s.on("GET", "feed-api/assistant/tool_status/{assistant_id}", c -> {
            String id = c.path("assistant_id");
            JsonObject a = store.agents.get(id);
            if (a == null) {
                throw new BackendStandIn.Failure(BAD_INPUT, "智能体不存在");
            }
            JsonObject bot = new JsonObject();
            bot.addProperty("key", "assistant_" + id);
            bot.addProperty("name", str(a, "name"));
            bot.addProperty("avatar", str(a, "avatar"));
            bot.addProperty("summary", str(a, "description"));
            bot.addProperty("unread_count", 0);
            bot.addProperty("is_top", c.user().topAgents.contains(id));
            return bot;
        });
    }
}
