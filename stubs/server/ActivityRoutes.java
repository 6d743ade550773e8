/*
 * Part of the stand-in for the app's backend (see BackendStandIn): the in-app campaigns
 * (homepager/HomePagerFragment's star entry and its popup, core/widget/dialog/ActivityDialogFragment,
 * through network/datasource/ChatGLMAnalysisDataSource). A campaign is published under its key with
 * Store.addActivity (ActivityInfo's shape); each user gets its popups ("toasts") until the app
 * reports one as shown.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.BackendStandIn.Failure;

import static server.AccountRoutes.BAD_INPUT;
import static server.AccountRoutes.str;

final class ActivityRoutes {

    private ActivityRoutes() {
    }

    static void register(BackendStandIn s, Store store) {
        // ActivityInfo of the campaign, with the popups this user hasn't been shown yet
        s.on("GET", "activity-api/activity/v1/{key}/info", c -> {
            Store.User user = c.user();
            JsonObject info = campaign(store, c.path("key")).deepCopy();
            JsonArray toasts = new JsonArray();
            for (JsonElement t : info.getAsJsonArray("toasts")) {
                if (!user.seenToasts.contains(c.path("key") + "/" + t.getAsString())) {
                    toasts.add(t);
                }
            }
            info.add("toasts", toasts);
            return info;
        });
        // The app showed a popup {toast_key}
        s.on("POST", "activity-api/activity/v1/{key}/toast_report", c -> {
            campaign(store, c.path("key"));
            c.user().seenToasts.add(c.path("key") + "/" + str(c.json(), "toast_key"));
            return null;
        });
    }

    private static JsonObject campaign(Store store, String key) throws Failure {
        JsonObject info = store.activities.get(key);
        if (info == null) {
            throw new Failure(BAD_INPUT, "活动不存在");
        }
        return info;
    }
}
