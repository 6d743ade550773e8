/*
 * Reports whether the device counts as silent. isSilentMode delegates to checkSilentStream, which
 * returns false whenever the volume cannot be read: no context, no AudioManager, or an exception
 * from getStreamVolume.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;

public abstract class AudioUtils {

    public static boolean isSilentMode () {
        return checkSilentStream();
    }

    // true when the music stream volume is zero
    public static boolean checkSilentStream() {
        Context context = AppContext.getInstance().getContext();
        if (context == null) return false;
        boolean result = false;
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                result = musicVolume == 0;
            } catch (Exception ignored) {
            }
        }
        return result;
    }
}
