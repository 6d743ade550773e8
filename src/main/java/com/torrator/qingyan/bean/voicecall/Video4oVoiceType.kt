/*
 * Describes one selectable TTS voice, read from JSON by Gson through the serialized key names and
 * passed between Android components as a Parcelable. writeToParcel and CREATOR must read and write
 * the six fields in the same order, or values land in the wrong properties.
 */
package com.torrator.qingyan.bean.voicecall

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Video4oVoiceType(
    @SerializedName("voice_tts_name")
    val ttsName: String,

    @SerializedName("voiceShowName")
    val showName: String,

    @SerializedName("voice_tts_stream")
    val ttsType: String,

    @SerializedName("listenWord")
    val sayHello: String,

    @SerializedName("is_selected")
    var isSelected: Boolean,

    var isPlaying: Boolean = false
) : Parcelable {

    /**
     * Field order here is the contract with createFromParcel: four strings, then isSelected, then
     * isPlaying.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ttsName)
        parcel.writeString(showName)
        parcel.writeString(ttsType)
        parcel.writeString(sayHello)
        // Booleans are stored as ints, 1 for true and 0 for false; reading treats any non-zero
        // value as true.
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeInt(if (isPlaying) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Video4oVoiceType> {
        /**
         * Each readString is asserted non-null, so a parcel holding a null string makes this throw
         * a NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): Video4oVoiceType {
            return Video4oVoiceType(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Video4oVoiceType?> {
            return arrayOfNulls(size)
        }
    }
}
