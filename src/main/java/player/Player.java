package player;

/**
 * define the player interface
 *
 */
public interface Player {

    /**
     * play the sound
     * @param url string
     */
    void play(String url);
    /**
     * stop the sound
     *
     */
    void  stop();

    /**
     * set on completion
     * @param playerListener listener
     */
    void setOnCompletionListener(PlayerListener playerListener);
}
