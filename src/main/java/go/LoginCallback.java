package go;

/**
 * The outcome of a login that a page asked for.
 */
public interface LoginCallback {
    void onLoginSuccess();

    void onLoginCancel();

    void onLoginFail();
}
