package tts;

import com.torrator.qingyan.bean.tts.TTSData;

/**
 * Reads answers aloud. The chat page, the web container and the agent pages hold one and drive it
 * by message id; state changes come back through the registered listener.
 */
public interface TtsManager {
    void play(TTSData data, boolean fromAuto);

    void stop();

    /** Stops a streamed reading, pauses a normal one. */
    void interrupt();

    /** Whether this id was the last one read to its end or stopped. */
    boolean isCurrent(String id);

    boolean isPlaying(String id);

    boolean isPaused(String id);

    void registerTTSStateListener(TtsStateListener listener);

    void release();

    default void playNormal() {
    }

    default void connect(String url) {
    }
}
