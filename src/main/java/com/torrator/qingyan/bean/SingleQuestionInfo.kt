/*
 * Holds one question's ids and text with optional integer and float corner positions, and moves it
 * through an Android Parcel. writeToParcel writes the fields in a fixed order and puts a 0/1
 * presence marker before each optional position. Creator.createFromParcel reads them back in that
 * same order, so any change to one method must be mirrored in the other.
 */
package com.torrator.qingyan.bean

import android.os.Parcel
import android.os.Parcelable

data class SingleQuestionInfo(val id:String = "",val coordinates:IntCornersPositionData?=null,val relatecoords:FloatCornersPositionData? = null, val text:String="",val question_id:String = ""):
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // The marker has to come before the nested data, because the reader checks it to decide
        // whether any corner data follows.
        if(coordinates == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            coordinates.writeToParcel(parcel, flags)
        }
        if(relatecoords==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            relatecoords.writeToParcel(parcel, flags)
        }
        parcel.writeString(text)
        parcel.writeString(question_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SingleQuestionInfo> {
        override fun createFromParcel(parcel: Parcel): SingleQuestionInfo {
            // Kotlin evaluates these arguments left to right, which keeps the reads in the write
            // order; the !! throws if a null string is read.
            return SingleQuestionInfo(
                parcel.readString()!!,
                if(parcel.readInt() == 0){
                        null
                }else{
                    IntCornersPositionData.CREATOR.createFromParcel(parcel)
                },
                if(parcel.readInt() == 0){
                        null
                }else{
                    FloatCornersPositionData.CREATOR.createFromParcel(parcel)
                },
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SingleQuestionInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SingleQuestionInfo> = Creator()
    }
}
