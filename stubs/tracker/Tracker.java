/*
 * Stand-in for an analytics SDK that no registry serves (tracker.Tracker, the package the app
 * names it under), whose collection server can't be had. Only the members the app calls. init
 * loads the device id, install id and session id, making each once and keeping them; each
 * observer gets them through onIdLoaded as soon as both it and the ids are there. No remote ids
 * or configs arrive, so the other callbacks never fire.
 */
package tracker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    private static final String PREFS = "tracker_stand_in";
    private static final List<TrackerObserver> observers = new CopyOnWriteArrayList<>();
    private static final Map<String, Object> headerInfo = new HashMap<>();
    private static volatile TrackerConfig config;
    private static volatile String deviceId;
    private static volatile String installId;
    private static volatile String ssid;
    private static volatile boolean encryptEnabled;
    private static volatile boolean logEnabled;

    public static void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, TrackerConfig trackerConfig) {
        config = trackerConfig;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        deviceId = id(prefs, "device_id");
        installId = id(prefs, "install_id");
        ssid = UUID.randomUUID().toString();
        for (TrackerObserver observer : observers) {
            observer.onIdLoaded(deviceId, installId, ssid);
        }
    }

    public static void addObserver(TrackerObserver observer) {
        observers.add(observer);
        if (deviceId != null) {
            observer.onIdLoaded(deviceId, installId, ssid);
        }
    }

    public static void setHeaderInfo(HashMap<String, Object> header) {
        synchronized (headerInfo) {
            headerInfo.clear();
            if (header != null) {
                headerInfo.putAll(header);
            }
        }
    }

    private static String id(SharedPreferences prefs, String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
