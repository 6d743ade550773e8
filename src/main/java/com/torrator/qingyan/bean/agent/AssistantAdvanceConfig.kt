/*
 * Holds an assistant's advanced settings, an optional TTS config and an input box layout string,
 * and turns them into an org.json object or an Android Parcel. writeToParcel writes a presence int
 * (1 or 0) before the nested TTS config and then the layout string. Creator.createFromParcel reads
 * in that same order, so any change to one side must be mirrored in the other.
 */
package com.torrator.qingyan.bean.agent

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import logging.Logger2

import org.json.JSONObject

/**
 * 高级配置对象
 */
data class AssistantAdvanceConfig(
    @SerializedName("tts_config") val tts_config: AssistantTTSConfig?,
    @SerializedName("input_box_layout") val input_box_layout: String?
) : Parcelable {
    /**
     * On Android, JSONObject.put with a null value removes the key, so null fields are left out
     * rather than written as null. Any exception is logged, and the partly filled object is still
     * returned.
     */
    fun toJSON(): JSONObject {
        val json = JSONObject()
        try {
            json.put("input_box_layout", input_box_layout)
            json.put("tts_config", tts_config?.toJSON())
        } catch (e: Exception) {
            Logger2.e(TAG, "failed to toJSON", e)
        }
        return json
    }

    class Creator : Parcelable.Creator<AssistantAdvanceConfig> {
        override fun createFromParcel(parcel: Parcel): AssistantAdvanceConfig {
            // A leading 0 means no TTS config was written; any other value makes the nested
            // creator read its two strings next, before the layout string.
            return AssistantAdvanceConfig(
                if (parcel.readInt() == 0) null else AssistantTTSConfig.Companion.CREATOR.createFromParcel(
                    parcel
                ),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AssistantAdvanceConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AssistantAdvanceConfig> = Creator()
        const val TAG = "AssistantAdvanceConfig"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (tts_config == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            tts_config.writeToParcel(out, flags)
        }
        out.writeString(input_box_layout)
    }
}
