/*
 * Reads the distribution channel from ChannelProvider, substitutes a fallback when none is set,
 * and offers exact-match checks for particular channel names.
 */
package app.home;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.channel.ChannelProvider;

public abstract class ChannelUtils {
    @NonNull
    public static String getChannel(Context context) {
        String channel = ChannelProvider.getChannel(context);
        // Null or empty provider values become "default", so callers never receive null.
        if (TextUtils.isEmpty(channel)) {
            channel = "default";
        }
        return channel;
    }

    public static boolean isByd(Context context) {
        return getChannel(context).equals("byd");
    }

    public static boolean isSamsungPre(Context context) {
        return TextUtils.equals(getChannel(context), "samsung_pre");
    }

    public static boolean isOppo(Context context) {
        return TextUtils.equals(getChannel(context), "oppo");
    }
}
