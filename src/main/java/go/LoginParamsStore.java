package go;

import android.app.Activity;
import android.os.Bundle;

import com.torrator.qingyan.login.LoginActivity;

import app.util.AppConfig;

/**
 * What is waiting for a login: the page to open afterwards (a bundle naming the activity in
 * "login_manager_params_activityName") and the callback of the page that asked.
 */
public final class LoginParamsStore {
    private static final LoginParamsStore INSTANCE = new LoginParamsStore();

    private Bundle pendingParams;
    private StatusContext statusContext;

    /** The callback waiting for the login; release() tells it the login was given up. */
    public static final class StatusContext {
        private LoginCallback callback;

        StatusContext(LoginCallback callback) {
            this.callback = callback;
        }

        public void onLoginSuccess() {
            if (callback != null) {
                callback.onLoginSuccess();
            }
        }

        public void release() {
            if (callback != null) {
                callback.onLoginCancel();
            }
            callback = null;
        }
    }

    private LoginParamsStore() {
    }

    public static LoginParamsStore getInstance() {
        return INSTANCE;
    }

    public void setPendingParams(Bundle params) {
        pendingParams = params;
    }

    public Bundle getPendingParams() {
        return pendingParams;
    }

    public void resetPendingParams() {
        pendingParams = null;
    }

    /**
     * Runs the callback at once when the user is logged in; otherwise keeps it and opens the login
     * page.
     */
    public void requestLogin(Activity activity, LoginCallback callback) {
        if (AppConfig.getInstance().isLoggedIn()) {
            callback.onLoginSuccess();
            return;
        }
        statusContext = new StatusContext(callback);
        LoginActivity.gotoLoginActivity(activity);
    }

    public StatusContext getStatusContext() {
        return statusContext;
    }

    /** Forgets the waiting callback. */
    public void clear() {
        statusContext = null;
    }
}
