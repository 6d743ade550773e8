/*
 * Part of the stand-in for the app's backend (see BackendStandIn): the web pages the app's
 * web-view activities load (the paths ApiUrls and the pages' callers name) and the update check.
 * Each page is plain: it names its path, asks the app for its token through the JS bridge the
 * web views register (ChatglmOpenJSBridge.callNative("get_token", ...)), shows what the app calls
 * back through ChatglmOpenNativeBridge.calljs(name, message), and closes through "web_base_close".
 * A short link s/{code} shows what was shared.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class WebPages {

    /** The page paths the app loads ({x} is any one segment). */
    static final String[] PAGES = {
            "agentsquare", "aiTeacher", "detail", "feedback", "FestivitiesSchedule", "forum/{id}/posts",
            "gdetail", "gdetail/{id}", "glmsPlayground", "incorrectUpload", "licenseInformation", "memoryIntroduction",
            "messageCenter", "agents/mine", "pay/goods", "pay/order", "pay/question",
            "agreements/newPersonalList", "report", "takePhotoDemo", "video", "video/detail/{id}",
            "activities/{name}", "posts/{id}", "legal/{name}", "imageAddText",
    };

    private WebPages() {
    }

    static void register(BackendStandIn s, Store store) {
        for (String path : PAGES) {
            s.onRaw("GET", path, c -> c.send(200, "text/html; charset=utf-8",
                    page(c.path, "")));
        }
        s.onRaw("GET", "s/{code}", c -> {
            String link;
            synchronized (store) {
                link = store.shortLinks.get(c.path("code"));
            }
            if (link == null) {
                c.send(404, "text/plain", "not found");
                return;
            }
            JsonObject shared = JsonParser.parseString(link).getAsJsonObject();
            StringBuilder body = new StringBuilder();
            if (shared.has("assistant")) {
                JsonObject a = shared.getAsJsonObject("assistant");
                body.append("<h2>").append(escape(AccountRoutes.str(a, "name"))).append("</h2><p>")
                        .append(escape(AccountRoutes.str(a, "description"))).append("</p>");
            }
            for (JsonElement text : shared.getAsJsonArray("texts")) {
                body.append("<pre>").append(escape(text.getAsString())).append("</pre>");
            }
            c.send(200, "text/html; charset=utf-8", page(c.path, body.toString()));
        });
        // The update check (UpdateUtils) reads the release list under the upgrade tag; other tags
        // have no data here
        s.on("GET", "operation-api/config/operation_data", c -> {
            String tag = c.query("tag");
            if (tag == null || !tag.endsWith("_inapp_upgrade")) {
                return null;
            }
            JsonArray list = new JsonArray();
            store.releases.forEach(list::add);
            return list;
        });
    }

    static String page(String path, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(path) + "</title></head><body>\n"
                + "<h1>" + escape(path) + "</h1>\n" + body + "\n"
                + "<pre id=\"native\"></pre>\n"
                + "<button onclick=\"call('web_base_close', '')\">关闭</button>\n"
                + "<script>\n"
                + "function call(event, param) {\n"
                + "  if (window.ChatglmOpenJSBridge) { ChatglmOpenJSBridge.callNative(event, param); }\n"
                + "}\n"
                + "window.ChatglmOpenNativeBridge = { calljs: function (name, message) {\n"
                + "  document.getElementById('native').textContent += name + ': ' + decodeURIComponent(message) + '\\n';\n"
                + "} };\n"
                + "call('get_token', '');\n"
                + "</script></body></html>\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
