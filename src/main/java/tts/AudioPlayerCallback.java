package tts;

/** Progress of one reading from a speech player. */
public interface AudioPlayerCallback {
    default void onPrepare() {
    }

    void onStart();

    void onPause();

    void onResume();

    void onComplete();

    default void onStop() {
    }

    void onFail(int errorCode, String message);
}
