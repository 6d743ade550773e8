package player;

/**
 * provide interface for sound playing
 *
 */
public final class SoundManager {

    /**
     * Null until createPlayer is called. Until then, play and stop return without doing anything.
     */
    public Player player;

    public SoundManager() {}

    /**
     * get singleton instance.
     *
     * @return sound manager
     */
    public static SoundManager getInstance() {
        return InstanceHolder.getInstance();
    }
    /**
     * use mediaPlayer impl for default
     * @return the created player
     */
    public Player createPlayer() {
        // Every call replaces the held player with a new instance. The previous one is not
        // released here.
        player = MediaPlayerImpl.create();
        return player;
    }

    /**
     * play sound by url
     * @param url name or url
     */
    public void play(String url) {
        if (player == null) {
            return;
        }
        player.play(url);
    }

    /**
     * stop player.
     */
    public void stop() {
        if (player == null) {
            return;
        }
        player.stop();
    }


    public static abstract class InstanceHolder{
        public static final SoundManager instance = new SoundManager();
        public static SoundManager getInstance() {
            return instance;
        }
    }
}
