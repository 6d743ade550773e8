/*
 * Stand-in for the analytics SDK's start settings (tracker.TrackerConfig, the package the app
 * names it under); see Tracker.
 */
package tracker;

public class TrackerConfig {
    public final String appId;
    public final String channel;
    private TrackerUriConfig uriConfig;
    private boolean autoTrackEnabled = true;
    private boolean webCollectEnabled = true;
    private boolean autoStartEnabled = true;

    public TrackerConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(TrackerUriConfig uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setAutoTrackEnabled(boolean enabled) {
        this.autoTrackEnabled = enabled;
    }

    public void setWebCollectEnabled(boolean enabled) {
        this.webCollectEnabled = enabled;
    }

    public void setAutoStartEnabled(boolean enabled) {
        this.autoStartEnabled = enabled;
    }
}
