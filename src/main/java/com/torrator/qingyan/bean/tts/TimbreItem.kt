/*
 * Parcelable record for one voice timbre. Only status and isPlaying can change, and the helpers
 * test status, type and model_voice_id against fixed strings.
 */
package com.torrator.qingyan.bean.tts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TimbreItem(
        val user_id: String,
        val model_voice_id: String,
        val voice_text: String,
        val user_input_voice_url: String,
        val audio_url: String,
        val audio_title: String,
        var status: String,
        val is_deleted: Boolean,
        val voice_tts_name: String,
        val voice_tts_type: String,
        val type: String,
        var isPlaying: Boolean = false,
) : Parcelable {

    fun isSelected(): Boolean {
        return status == "using"
    }

    fun isPersonType(): Boolean {
        return type == "person"
    }

    fun isInvalidTimbre(): Boolean {
        return model_voice_id == ""
    }

    /**
     * copy() returns a separate instance, so setting its status or isPlaying leaves the original
     * item unchanged.
     */
    fun clone(): TimbreItem {
        return copy()
    }
}
