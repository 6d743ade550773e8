/*
 * Holds a non-null TTS type and voice id and turns them into an org.json object or an Android
 * Parcel. Both values are parceled as two strings, type first, and Creator reads them back in that
 * same order.
 */
package com.torrator.qingyan.bean.agent

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import logging.Logger2

import org.json.JSONObject

/**
 * TTS配置对象
 */
data class AssistantTTSConfig(
    @SerializedName("type") val type: String,
    @SerializedName("voice_id") val voice_id: String
) : Parcelable {
    /**
     * Both keys get written, since both fields are non-null; any exception from put is logged, and
     * the partly filled object is still returned.
     */
    fun toJSON(): JSONObject {
        val json = JSONObject()
        try {
            json.put("type", type)
            json.put("voice_id", voice_id)
        } catch (e: Exception) {
            Logger2.e(TAG, "failed to toJSON", e)
        }
        return json
    }

    class Creator : Parcelable.Creator<AssistantTTSConfig> {
        override fun createFromParcel(parcel: Parcel): AssistantTTSConfig {
            // The !! throws NullPointerException when a null string is read, so this only works on
            // data written by writeToParcel.
            return AssistantTTSConfig(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AssistantTTSConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AssistantTTSConfig> = Creator()
        const val TAG = "AssistantTTSConfig"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
        out.writeString(voice_id)
    }
}
