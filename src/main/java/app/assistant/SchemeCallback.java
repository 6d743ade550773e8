/*
 * Receives either the resolved agent as a JSON string, or an error code and message.
 */
package app.assistant;

public interface SchemeCallback {

    void onSuccess(String agentJson);
    void onFailed(int code, String msg);
}
