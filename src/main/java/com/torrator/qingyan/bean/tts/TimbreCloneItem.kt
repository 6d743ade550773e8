/*
 * A Parcelable record of an audio path with its content and asrContent texts. server_name defaults
 * to "assistant".
 */
package com.torrator.qingyan.bean.tts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TimbreCloneItem(
    val audioPath: String,
    val content: String,
    val asrContent: String,
    val server_name: String = "assistant",
) : Parcelable
