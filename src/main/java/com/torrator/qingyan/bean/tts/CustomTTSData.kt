/*
 * Describes one Gson-mapped text-to-speech message, with a default for every field, and classifies
 * it by business type or by its position in a stream.
 */
package com.torrator.qingyan.bean.tts

import com.google.gson.annotations.SerializedName

data class CustomTTSData(
    @SerializedName("business_message_type")
    val businessMessageType: String = "",
    @SerializedName("message_type")
    val messageType: Int = 0,
    @SerializedName("message_content")
    val messageContent: String = "",
    @SerializedName("pack_id")
    val packId: String = "",
    @SerializedName("is_finished")
    val finished: Boolean = false,
    @SerializedName("sequence")
    val sequence: Int = 0,
    @SerializedName("unique_id")
    val uniqueId: String = "",
    @SerializedName("url")
    val url: String = ""
) {
    /**
     * "close" marks a disconnect message and "transform" a transform message. Any other business
     * type matches neither check.
     */
    fun isDisconnectMsg(): Boolean {
        return businessMessageType == "close"
    }

    fun isLastSequence(): Boolean {
        return finished
    }

    /**
     * Only sequence 1 counts as first, so a default-built message (sequence 0) is not first. The
     * last one is flagged by is_finished, not by sequence.
     */
    fun isFirstSequence(): Boolean {
        return sequence == 1
    }

    fun isTransformMsg(): Boolean {
        return businessMessageType == "transform"
    }
}
