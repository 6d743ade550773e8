/*
 * Returns a fresh platform builder for declaring the app's supported media formats.
 */
package app.util;

import android.media.ApplicationMediaCapabilities;

public abstract class MediaCapabilities {
    public static ApplicationMediaCapabilities.Builder newBuilder() {
        return new ApplicationMediaCapabilities.Builder();
    }
}
