package app.util;

/**
 * Posted (sticky) when membership was bought: the event name and where the purchase came from.
 */
public class OpenVideoEvent {
    private final String name;
    private final String source;

    public OpenVideoEvent(String name, String source) {
        this.name = name;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }
}
