package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Tells whether an activity can still be used, and finds the activity behind a context.
 */
public final class ActivityChecker {
    private ActivityChecker() {
    }

    /** True when the activity is null, finishing or destroyed. */
    public static boolean isReleased(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** The activity a context is or wraps, or null. */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
