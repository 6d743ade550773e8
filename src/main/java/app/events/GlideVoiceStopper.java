/*
 * Turns a glide distance into a stop-listening decision, with vibration and an EventBus event as
 * side effects.
 */
package app.events;

import org.greenrobot.eventbus.EventBus;
import app.util.AppContext;
import app.util.AppUtils;

public abstract class GlideVoiceStopper {

    public static boolean stopVoiceOnGlide(float distance, int glideThreshold) {
        // The comparison is strict, so a distance equal to the threshold returns false and nothing
        // is posted.
        if (distance < glideThreshold) {
            AppUtils.vibrate(AppContext.getInstance().getContext());

            EventBus.getDefault().post(new VoiceEvent("up_glide_and_stop_voice_listen"));
            return true;
        } else {
            return false;
        }
    }
}
