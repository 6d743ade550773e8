/*
 * Stand-in for the analytics SDK's server address (tracker.TrackerUriConfig, the package the app
 * names it under); see Tracker.
 */
package tracker;

public class TrackerUriConfig {
    public final String domain;

    private TrackerUriConfig(String domain) {
        this.domain = domain;
    }

    public static TrackerUriConfig createByDomain(String domain, String[] backupDomains) {
        return new TrackerUriConfig(domain);
    }
}
