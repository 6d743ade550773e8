/*
 * Part of the stand-in for the app's backend (see BackendStandIn): an AIU role's info
 * (community/AiuRoleUtils, AiuRoleInfo), made from the agent the store keeps under that role_id.
 */
package server;

import com.google.gson.JsonObject;

import static server.AccountRoutes.BAD_INPUT;
import static server.AccountRoutes.str;

final class AiuRoutes {

    private AiuRoutes() {
    }

    static void register(BackendStandIn s, Store store) {
        s.on("GET", "feed-api/aiu/info/{roleId}", c -> {
            for (JsonObject a : store.agents.values()) {
                if (str(a, "role_id").equals(c.path("roleId"))) {
                    JsonObject role = new JsonObject();
                    role.addProperty("roleId", a.get("role_id").getAsInt());
                    role.addProperty("name", str(a, "name"));
                    role.addProperty("avatarLink", str(a, "avatar"));
                    role.addProperty("background", str(a, "role_background"));
                    role.addProperty("greeting", str(a, "greeting"));
                    role.addProperty("enabled", a.get("enabled").getAsBoolean());
                    role.addProperty("summary", str(a, "description"));
                    return role;
                }
            }
            throw new BackendStandIn.Failure(BAD_INPUT, "角色不存在");
        });
    }
}
