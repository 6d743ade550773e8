/*
 * Part of the stand-in for the app's backend (see BackendStandIn): the usage report
 * (app/util/Analytics.send posts each event, with the device's ids, to bdms/p.gif on the api host).
 * Each report is kept as sent, in the order it came; the app ignores the answer.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class ReportRoutes {

    private static final List<JsonObject> REPORTS = new ArrayList<>();

    private ReportRoutes() {
    }

    static void register(BackendStandIn s, Store store) {
        s.on("POST", "bdms/p.gif", c -> {
            JsonObject report = c.json();
            synchronized (REPORTS) {
                REPORTS.add(report);
            }
            return null;
        });
    }

    /** The reports received so far (a copy). */
    public static List<JsonObject> reports() {
        synchronized (REPORTS) {
            return new ArrayList<>(REPORTS);
        }
    }
}
