/*
 * Stand-in for JVerification, JPush's one-key login SDK (cn.jiguang.verifysdk.api.
 * JVerificationInterface); no registry serves it, and the carriers' sign-in service behind it
 * can't be had. A plain stand-in, as for any sign-in service: it never initialises, so one-key
 * login is never offered and every call that asks for a result gets CODE_UNAVAILABLE at once.
 * The app then falls back to its own login by SMS code.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    public static final int CODE_UNAVAILABLE = -1;
    private static final String UNAVAILABLE = "one-key login is not available";

    public static void init(Context context, RequestCallback<String> callback) {
        if (callback != null) {
            callback.onResult(CODE_UNAVAILABLE, UNAVAILABLE);
        }
    }

    public static boolean isInitSuccess() {
        return false;
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void clearPreLoginCache() {
    }

    public static void dismissLoginAuthActivity() {
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portraitConfig, JVerifyUIConfig landscapeConfig) {
    }

    public static void preLogin(boolean useCache, Context context, int timeout, PreLoginListener listener) {
        if (listener != null) {
            listener.onResult(CODE_UNAVAILABLE, UNAVAILABLE, null);
        }
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener,
                                 AuthPageEventListener pageListener) {
        if (listener != null) {
            listener.onResult(CODE_UNAVAILABLE, UNAVAILABLE, null, null);
        }
    }
}
