package tts;

import com.torrator.qingyan.bean.tts.TTSData;

public interface TtsStateListener {
    /** data carries the state: 0 break, 1 playing, 2 paused, 3 resumed, 4 finished, 5 failed. */
    void onStateResult(TTSData data);
}
