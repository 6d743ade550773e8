package com.torrator.qingyan.home;

public class VoiceLongPressRunnable implements Runnable {

    public final VoiceTouchListener voiceTouchListener;

    public VoiceLongPressRunnable(VoiceTouchListener listener) {
        this.voiceTouchListener = listener;
    }

    @Override
    public void run() {
        // Runs 400 ms after ACTION_DOWN unless ACTION_UP or ACTION_CANCEL removes it first.
        VoiceTouchListener.setLongPressed(voiceTouchListener, true);
        if (VoiceTouchListener.isLongPressed(voiceTouchListener)) {
            voiceTouchListener.fragment.initVoiceRecord();
        }
    }
}
