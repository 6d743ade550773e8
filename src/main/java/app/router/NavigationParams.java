package app.router;

/**
 * Which agent page to open (the action), where the user came from and the agent's data (a JSON
 * string).
 */
public class NavigationParams {
    private final String action;
    private final String from;
    private final String extras;

    public NavigationParams(String action, String from, String extras) {
        this.action = action;
        this.from = from;
        this.extras = extras;
    }

    public String getAction() {
        return action;
    }

    public String getFrom() {
        return from;
    }

    public String getExtras() {
        return extras;
    }
}
