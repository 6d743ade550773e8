/*
 * Holds one TTS playback status update: its stream status, play result, log and history ids, and a
 * play-type code. The helper methods compare those fields against the companion constants. clone
 * gives a shallow copy.
 */
package com.torrator.qingyan.bean.voicecall

import com.google.gson.annotations.SerializedName

data class VoiceCallTtsData(
    @SerializedName("streamStatus")
    val streamStatus: String,

    @SerializedName("playResult")
    val playResult: String,

    @SerializedName("logId")
    val logId: String,

    @SerializedName("type")
    val type: Int,

    @SerializedName("history_id")
    val historyId: String,
    @SerializedName("assistant_id")
    val assistant_id: String = ""
) : Cloneable {
    // 类型1: 音频通话场景播放
    // 类型2: 流式播放
    // 类型3: 普通播放
    companion object {
        /**
         * Values of type; isStreamPlay and isNormalPlay test against them.
         */
        const val STREAM_TTS_PLAY_TYPE_VOICE_CALL = 1
        const val STREAM_TTS_PLAY_TYPE_STREAM_PLAY = 2
        const val STREAM_TTS_PLAY_TYPE_NORMAL_PLAY = 3

        /**
         * Values of streamStatus that isBreak and isDone test; matching is exact and
         * case-sensitive.
         */
        const val STREAM_STATUS_BREAK = "break"
        const val STREAM_STATUS_PLAYING = "playing"
        const val STREAM_STATUS_FINISH = "finish"
        const val STREAM_STATUS_SENSITIVE = "sensitive"
    }

    fun isBreak(): Boolean {
        return streamStatus == STREAM_STATUS_BREAK
    }

    fun isDone(): Boolean {
        // "sensitive" counts as done as well as "finish", so a stream stopped for sensitive
        // content ends like a finished one; "playing", "break" or any other value returns false.
        return streamStatus == STREAM_STATUS_FINISH || streamStatus == STREAM_STATUS_SENSITIVE
    }

    /**
     * STREAM_TTS_PLAY_TYPE_VOICE_CALL passes neither check.
     */
    fun isStreamPlay(): Boolean {
        return type == STREAM_TTS_PLAY_TYPE_STREAM_PLAY
    }

    fun isNormalPlay(): Boolean {
        return type == STREAM_TTS_PLAY_TYPE_NORMAL_PLAY
    }

    /**
     * assistant_id is not included in this output.
     */
    override fun toString(): String {
        return "VoiceCallTtsData{" +
                "streamStatus='" + streamStatus + '\'' +
                ", playResult='" + playResult + ", " +
                "logId='" + logId +
                ", type='" + type +
                ", history_id='" + historyId +
                '}';
    }

    /**
     * Object.clone makes a shallow copy; the clone shares the same String instances, which is
     * harmless because every property is a read-only val.
     */
    public override fun clone(): VoiceCallTtsData {
        return super.clone() as VoiceCallTtsData
    }
}
