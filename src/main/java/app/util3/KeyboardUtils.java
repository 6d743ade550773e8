/*
 * Hides the soft keyboard for an activity's focused view. It does nothing when there is no
 * activity, no input manager, no active input or no focused window.
 */
package app.util3;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import logging.Logger2;
public abstract class KeyboardUtils {
    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context, Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                Logger2.debug("WindowUtils", "hide keyboard ");
                // HIDE_NOT_ALWAYS leaves the keyboard open when it was shown with SHOW_FORCED.
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
