/*
 * Carries an event tag and a message text that starts out empty.
 */
package app.auth;

public class EventMessage {
    public String message = "";
    public String tag;

    public EventMessage(String tag) {
        this.tag = tag;
    }

}
