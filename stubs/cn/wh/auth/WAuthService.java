/*
 * Stand-in for the national online identity sign-in SDK (cn.wh.auth.WAuthService); no registry
 * serves it, and the identity app and service behind it can't be had. A plain stand-in, as for any
 * sign-in service: the identity app is never there, so every request is answered at once with
 * CODE_APP_MISSING, which the app meets with its install guide.
 */
package cn.wh.auth;

import android.app.Activity;

import cn.wh.auth.bean.Result;
import cn.wh.auth.bean.WParams;

public class WAuthService {
    public static final String CODE_APP_MISSING = "C0412002";

    private final Activity activity;
    private final WParams params;

    public WAuthService(Activity activity, WParams params) {
        this.activity = activity;
        this.params = params;
    }

    public void getAuthResult(ResultCallback callback) {
        if (callback != null) {
            callback.onResult(new Result(CODE_APP_MISSING, null));
        }
    }

    public interface ResultCallback {
        void onResult(Result result);
    }
}
