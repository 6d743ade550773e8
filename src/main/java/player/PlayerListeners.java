/*
 * Abstract holder of one static method taking a PlayerListener and a MediaPlayer.
 */
package player;

import android.media.MediaPlayer;

public abstract class PlayerListeners {

    public static void notifyListener(PlayerListener listener, MediaPlayer mediaPlayer) {

    }
}
