/*
 * Part of the stand-in for the app's backend (see BackendStandIn): the home page's welcome card
 * (app/home/HomeDataLoader, MainItemLogoData), made from the home assistant the store keeps.
 */
package server;

import com.google.gson.JsonObject;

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
            return logo;
        });
    }
}
