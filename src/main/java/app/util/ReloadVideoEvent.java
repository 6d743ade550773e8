package app.util;

/**
 * Asks the video agent page to generate again: the event name, the prompt and whether to close
 * the history.
 */
public class ReloadVideoEvent {
    private final String name;
    private final String prompt;
    private final String closeHistory;

    public ReloadVideoEvent(String name, String prompt, String closeHistory) {
        this.name = name;
        this.prompt = prompt;
        this.closeHistory = closeHistory;
    }

    public String getName() {
        return name;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getCloseHistory() {
        return closeHistory;
    }
}
