/*
 * Bundles the inputs for handling one page as a Parcelable: rotation, agent id, an optional image
 * Uri, three flags, a nested HandleCaptureInputPageData and three more strings. Booleans travel as
 * ints and the nested data is written inline, so the Parcel constructor must read every field in
 * the same order writeToParcel writes it.
 */
package com.torrator.qingyan.bean

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class HandleInputPageData(
    val rotation: Int,
    val agentId: String,
    val imageUri: Uri?,
    val mustGetQuestion: Boolean,
    val isMultiSecondPart: Boolean,
    val needOcrText: Boolean,
    val inputData: HandleCaptureInputPageData,
    val cameraMode: String,
    val eduSource: String,
    val img_url: String,
) : Parcelable {
    /**
     * The String fields are asserted with !!, so a null in those slots throws here; only imageUri
     * may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readParcelable(HandleInputPageData::class.java.classLoader),
        parcel.readInt()!=0,
        parcel.readInt()!=0,
        parcel.readInt()!=0,
        HandleCaptureInputPageData.CREATOR.createFromParcel(parcel),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(rotation)
        parcel.writeString(agentId)
        parcel.writeParcelable(imageUri,flags)
        // A flag is written as 1 or 0; on read any non-zero int becomes true, so true written as 1
        // reads back true.
        parcel.writeInt(if(mustGetQuestion)1 else 0)
        parcel.writeInt(if(isMultiSecondPart)1 else 0)
        parcel.writeInt(if(needOcrText)1 else 0)
        // Written inline with no type marker, matching the direct
        // HandleCaptureInputPageData.CREATOR.createFromParcel call on read.
        inputData.writeToParcel(parcel,flags)
        parcel.writeString(cameraMode)
        parcel.writeString(eduSource)
        parcel.writeString(img_url)
    }
    companion object CREATOR : Parcelable.Creator<HandleInputPageData> {
        override fun createFromParcel(parcel: Parcel): HandleInputPageData {
            return HandleInputPageData(parcel)
        }

        override fun newArray(size: Int): Array<HandleInputPageData?> {
            return arrayOfNulls(size)
        }
    }
}
