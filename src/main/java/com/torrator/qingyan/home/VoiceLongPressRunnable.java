/*
 * As a Runnable, sets the given listener's long-press flag through a static helper and, when that
 * flag then reads as set, starts voice recording through the listener's fragment.
 */
package com.torrator.qingyan.home;

public class VoiceLongPressRunnable implements Runnable {

    public final MainVoiceTouchListener voiceTouchListener;

    public VoiceLongPressRunnable(MainVoiceTouchListener listener) {
        this.voiceTouchListener = listener;
    }

    @Override
    public void run() {
        MainVoiceTouchListener.setLongPressed(voiceTouchListener, true);
        if (MainVoiceTouchListener.isLongPressed(voiceTouchListener)) {
            voiceTouchListener.fragment.initVoiceRecord();
        }
    }
}
