package app.agora;

/** Outcome of an engine request: code 0 is success, anything else fails with message as reason. */
public interface ResultCallback {
    void onResult(int code, String message);
}
