/*
 * Part of the stand-in for the app's backend (see BackendStandIn): the home page's welcome card
 * (app/home/HomeDataLoader, MainItemLogoData), made from the home assistant the store keeps, and the
 * chat page's welcome item (HomeFragment.fetchWelcomeInfo, HomeWelcomeData): the mascot, the user's
 * banners and the agents grid (io/SplashDelegate), the user's pinned agents first, then the store's
 * others.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.AccountRoutes.str;

final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(BackendStandIn s, Store store) {
        s.on("GET", "feed-api/welcome/v3/mascot_info", c -> {
            JsonObject a = store.agents.get(Store.MAIN_ASSISTANT);
            JsonObject logo = new JsonObject();
            logo.addProperty("key", Store.MAIN_ASSISTANT);
            logo.addProperty("title", str(a, "name"));
            logo.addProperty("image", str(a, "avatar"));
            logo.addProperty("content_type", "greeting");
            logo.addProperty("content", str(a, "description"));
            logo.addProperty("link", str(a, "link"));
            return logo;
        });
        s.on("GET", "feed-api/welcome/app_info", c -> {
            Store.User user = c.user();
            List<String> ids = new ArrayList<>(user.topAgents);
            for (String id : store.agents.keySet()) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
            JsonArray assistants = new JsonArray();
            // Two rows of five, the app adding the "more" item last
            for (String id : ids.subList(0, Math.min(9, ids.size()))) {
                JsonObject a = store.agents.get(id);
                if (a != null) {
                    assistants.add(ChatRoutes.toolAgent(a, user));
                }
            }
            JsonObject main = store.agents.get(Store.MAIN_ASSISTANT);
            JsonObject mascot = new JsonObject();
            mascot.addProperty("image", str(main, "avatar"));
            mascot.addProperty("text", str(main, "description"));
            JsonObject data = new JsonObject();
            data.add("assistants", assistants);
            data.add("banners", user.welcomeBanners.deepCopy());
            data.add("examples", new JsonArray());
            data.add("mascot", mascot);
            return data;
        });
    }
}
