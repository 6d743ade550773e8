/*
 * Long-press step of VoiceTouchListener, run 400 ms after a press that was not released or
 * cancelled: it marks the gesture as a long press and starts voice recording.
 */
package com.torrator.qingyan.home;

public class VoiceListenStartRunnable implements Runnable {
    public final VoiceTouchListener touchListener;

    public VoiceListenStartRunnable(VoiceTouchListener touchListener) {
        this.touchListener = touchListener;
    }
    @Override
    public void run() {
        touchListener.setLongPressed(true);
        if (touchListener.isLongPressed()) {
            touchListener.fragment.initVoiceRecord();
        }
    }
}
