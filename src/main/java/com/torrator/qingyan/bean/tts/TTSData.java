/*
 * Describes one text-to-speech item: an id, the text, an int playback state, optional voice-call
 * parameters and a uniqueId. The state predicates compare mState with the constants. The
 * voice-call predicates delegate to VoiceCallTtsData and return false when none is set. The
 * isContinue methods compare this item with another by id and state, and clone gives a shallow
 * copy.
 */
package com.torrator.qingyan.bean.tts;

import android.text.TextUtils;

import com.torrator.qingyan.bean.voicecall.VoiceCallTtsData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 朗读内容
 */
public class TTSData implements Cloneable {
    public static final int INIT = 0; // 初始状态
    public static final int PLAYING = 1; // 播放中状态
    public static final int PAUSE = 2; // 播放暂停
    public static final int RESUME = 3; // 播放恢复
    public static final int DONE = 4; // 播放完成
    public static final int FAIL = 5; // 播放失败

    /**
     * Source retention means the annotation is dropped at compile time, and it declares no allowed
     * values, so setState accepts any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TTSState {

    }

    // 唯一标识符
    private String mId;

    // 播放状态
    private int mState = INIT;

    // tts内容
    private String mContent;

    // 语音通话tts参数
    private VoiceCallTtsData mVoiceCallTtsData;

    // 唯一标识符区分对话框
    private String uniqueId = "";

    public TTSData(String id, String content) {
        mId = id;
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    public String getId() {
        return mId;
    }

    public int getState() {
        return mState;
    }


    public String getUniqueId() {
        return uniqueId;
    }

    public VoiceCallTtsData getVoiceCallTtsData() {
        return mVoiceCallTtsData;
    }

    // 语音通话断句播放
    public boolean isBreak() {
        if (mVoiceCallTtsData == null) {
            return false;
        }
        return mVoiceCallTtsData.isBreak();
    }

    public boolean isCompleted() {
        return getState() == DONE;
    }

    /**
     * True only when both ids match (TextUtils.equals treats two nulls as equal) and both items
     * are in FAIL; data must not be null.
     */
    public boolean isContinueFailed(TTSData data) {
        return TextUtils.equals(getId(), data.getId()) && isFailed() && data.isFailed();
    }

    /**
     * Uses isPlaying, so for one id, this item in RESUME and data in PLAYING still gives true.
     */
    public boolean isContinuePlaying(TTSData data) {
        return TextUtils.equals(getId(), data.getId()) && isPlaying() && data.isPlaying();
    }

    // 语音通话断句播放
    public boolean isDone() {
        if (mVoiceCallTtsData == null) {
            return false;
        }
        return mVoiceCallTtsData.isDone();
    }

    public boolean isFailed() {
        return getState() == FAIL;
    }

    public boolean isInit() {
        return getState() == INIT;
    }

    // 语音通话普通播放
    public boolean isNormalPlay() {
        if (mVoiceCallTtsData == null) {
            return false;
        }
        return mVoiceCallTtsData.isNormalPlay();
    }

    public boolean isPause() {
        return getState() == PAUSE;
    }

    public boolean isPlaying() {
        // RESUME counts as playing here, while isStartPlaying accepts only PLAYING.
        return getState() == PLAYING || getState() == RESUME;
    }

    public boolean isResume() {
        return getState() == RESUME;
    }

    public boolean isStartPlaying() {
        return getState() == PLAYING;
    }

    // 语音通话流式播放
    public boolean isStreamPlay() {
        if (mVoiceCallTtsData == null) {
            return false;
        }
        return mVoiceCallTtsData.isStreamPlay();
    }

    public void setId(String id) {
        mId = id;
    }

    public void setState(@TTSState int state) {
        mState = state;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setVoiceCallTtsData(VoiceCallTtsData voiceCallTtsData) {
        mVoiceCallTtsData = voiceCallTtsData;
    }

    @Override
    public String toString() {
        // mContent and uniqueId are not printed.
        return "TTSData{" + "mId='" + mId + '\'' +
                ", mState='" + mState +
                ", VoiceCallTtsData='" + mVoiceCallTtsData +
                '}';
    }

    @Override
    public TTSData clone() {
        TTSData clone = null;
        try {
            // Object.clone copies fields shallowly, so the clone shares the VoiceCallTtsData
            // object with the original. Because the class implements Cloneable the catch is not
            // expected to run; if it did, null would be returned.
            clone = (TTSData) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return clone;
    }
}
