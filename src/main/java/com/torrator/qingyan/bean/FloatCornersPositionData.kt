/*
 * Packs four FloatCorner values into a Parcelable so the set can cross a Parcel. Each corner
 * writes itself with its own writeToParcel and is rebuilt through FloatCorner.CREATOR, so the
 * Parcel constructor must read the corners in the same order writeToParcel writes them.
 */
package com.torrator.qingyan.bean

import android.os.Parcel
import android.os.Parcelable

data class FloatCornersPositionData(val lefttop:FloatCorner, val righttop:FloatCorner,val rightboom:FloatCorner,
    val leftboom:FloatCorner):Parcelable{
    constructor(parcel: Parcel) : this(
        FloatCorner.CREATOR.createFromParcel(parcel),
        FloatCorner.CREATOR.createFromParcel(parcel),
        FloatCorner.CREATOR.createFromParcel(parcel),
        FloatCorner.CREATOR.createFromParcel(parcel),
    )

    /**
     * No count or header is written, so the reader expects exactly four corner records in a row:
     * lefttop, righttop, rightboom, leftboom.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        lefttop.writeToParcel(parcel, flags)
        righttop.writeToParcel(parcel, flags)
        rightboom.writeToParcel(parcel, flags)
        leftboom.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FloatCornersPositionData> {
        override fun createFromParcel(parcel: Parcel): FloatCornersPositionData {
            return FloatCornersPositionData(parcel)
        }

        override fun newArray(size: Int): Array<FloatCornersPositionData?> {
            return arrayOfNulls(size)
        }
    }
}
