/*
 * A Parcelable holder of a fixed from value plus mutable modelVoiceId and type.
 */
package com.torrator.qingyan.bean.tts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TimbreInfoFrom(val from: String, var modelVoiceId: String, var type: String) : Parcelable
