/*
 * Carries a list of RectF regions plus ids, an agent id and an optional page id across a Parcel.
 * writeToParcel emits a count, each RectF, the id list and then the two strings. The Parcel
 * constructor reads them back in exactly that order, so any field added must go in the same place
 * on both sides.
 */
package com.torrator.qingyan.bean

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

data class HandleCaptureInputPageData(var regionList: List<RectF> = arrayListOf(), val ids: List<String> =
    emptyList(), val agentId: String = "",val pageId:String?=null):Parcelable{
    /**
     * Fields are read in the order writeToParcel writes them; the id list and agentId are asserted
     * non-null with !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.let { p->
            var region: RectF? = null
            val regions = arrayListOf<RectF?>()
            // The count written by writeToParcel; a value of 0 skips the loop and yields an empty
            // list.
            val size = p.readInt()
            for (i in 0 until size){
                region = p.readParcelable(HandleCaptureInputPageData::class.java.classLoader)
                regions.add(region)
            }
            regions as List<RectF>
        },
        parcel.createStringArrayList()!!,
        parcel.readString()!!,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val size = regionList.size
        parcel.writeInt(size)
        regionList.forEach {
            parcel.writeParcelable(it,flags)
        }
        // Pairs with createStringArrayList on the read side; pageId may be null because readString
        // returns null for a null write.
        parcel.writeStringList(ids)
        parcel.writeString(agentId)
        parcel.writeString(pageId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HandleCaptureInputPageData> {
        override fun createFromParcel(parcel: Parcel): HandleCaptureInputPageData {
            return HandleCaptureInputPageData(parcel)
        }

        override fun newArray(size: Int): Array<HandleCaptureInputPageData?> {
            return arrayOfNulls(size)
        }
    }
}
