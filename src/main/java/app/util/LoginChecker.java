package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torrator.qingyan.login.LoginActivity;

import logging.Logger2;

/**
 * Checks that a user is logged in before an action, and opens the app store page of a package.
 */
public final class LoginChecker {
    public static final LoginChecker instance = new LoginChecker();

    private LoginChecker() {
    }

    /** The logged-in user's id; null after opening the login page when nobody is logged in. */
    public static String checkLogin(Activity activity) {
        if (AppConfig.getInstance().isLoggedIn()) {
            return AppConfig.getInstance().getUserId();
        }
        LoginActivity.gotoLoginActivity(activity);
        return null;
    }

    public void openStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.warn("LoginChecker", "no app store for " + packageName);
        }
    }
}
