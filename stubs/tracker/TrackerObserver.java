/*
 * Stand-in for the analytics SDK's id and config callback (tracker.TrackerObserver, the package
 * the app names it under); see Tracker.
 */
package tracker;

import org.json.JSONObject;

public interface TrackerObserver {
    void onIdLoaded(String deviceId, String installId, String ssid);

    void onRemoteIdChanged(boolean changed, String oldDeviceId, String newDeviceId, String oldInstallId,
                           String newInstallId, String oldSsid, String newSsid);

    void onRemoteConfigGet(boolean changed, JSONObject config);

    void onRemoteAbConfigGet(boolean changed, JSONObject config);

    void onAbVidsChanged(String vids, String externalVids);
}
