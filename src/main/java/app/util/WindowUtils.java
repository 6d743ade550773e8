package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import logging.Logger2;
public abstract class WindowUtils {
    /**
     * Looks up the framework dimen "status_bar_height" by name. It returns 0 for a null context,
     * or when getIdentifier finds no such resource and returns 0.
     */
    public static int getStatusBarHeight(Context context) {
        if(context == null){
            return 0;
        }
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Uses the window token of the currently focused view, so nothing happens when no view has
     * focus. HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED visible.
     */
    public static void hideKeyboard(Context context, Activity activity){
        if(activity == null || context == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            if (manager.isActive() && activity.getCurrentFocus() != null) {
                if (activity.getCurrentFocus().getWindowToken() != null) {
                    Logger2.log("WindowUtils hide keyboard ");
                    manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * The context is used without a null check. Only a null view or a null manager is skipped.
     */
    public static void hideKeyboardForView(Context context,View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setLightStatusBar(Window window) {
        if(window == null){
            return;
        }
        View decorView = window.getDecorView();
        // Replaces every other system UI flag already set on the decor view, not just these two.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // 设置浅色状态栏图标并隐藏导航栏
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        if(activity == null){
            return;
        }
        Window window = activity.getWindow();
        // The navigation bar colour only takes effect while the window draws its own system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
    }

    /**
     * Takes a colour resource id, not a colour value. An id that does not resolve leaves the
     * status bar unchanged.
     */
    public static void setStatusBarColor(Activity activity, int colorResId) {
        if(activity == null){
            return;
        }
        Window window = activity.getWindow();
        int color;
        try {
            color = activity.getResources().getColor(colorResId);
        } catch (Resources.NotFoundException e) {
            return;
        }
        window.setStatusBarColor(color);
    }

    // 设置状态栏文字颜色（亮色/暗色）
    public static void setLightStatusBarEnabled(Window window, boolean enabled) {
        if(window == null){
            return;
        }
        int flags = window.getDecorView().getSystemUiVisibility();
        if (enabled) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public static void toggleKeyboard(Activity activity) {
        if(activity == null){
            return;
        }
        InputMethodManager manager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            if (manager.isActive() && activity.getCurrentFocus() != null) {
                // Toggles between showing and hiding, whichever applies. It still requires a
                // focused view, even though the focus is not passed in.
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void hideNavigationBar(Window window) {
        if(window == null){
            return;
        }
        int uiOptions = window.getDecorView().getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    public static void setTransparentStatusBar(Window window) {
        if(window == null){
            return;
        }
        // The translucent flag would override the colour set below, and drawing bar backgrounds is
        // needed for setStatusBarColor to apply.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = window.getDecorView().getSystemUiVisibility();
        // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps the
        // insets steady when bars show or hide.
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
