package player;

import android.media.MediaPlayer;

/**
 * define the interface for player completion listener
 *
 */
public interface PlayerListener {

    /**
     * on completion invoked when completed.
     * @param mediaPlayer mediaPlayer
     */
    void onCompletion(MediaPlayer mediaPlayer);
    /**
     * on prepared  invoked when mediaPlayer prepared
     * @param mediaPlayer mediaPlayer
     */
    void onPrepared(MediaPlayer mediaPlayer);
}
