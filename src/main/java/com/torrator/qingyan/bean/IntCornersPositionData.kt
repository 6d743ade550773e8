/*
 * Bundles four IntCorner points for the corners of a quadrilateral into one Parcelable. Each
 * corner writes itself in turn, so the parcel holds eight ints in clockwise order from the top
 * left. CREATOR rebuilds the corners with IntCorner.CREATOR in that same order.
 */
package com.torrator.qingyan.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 四个角的坐标
 * lefttop:左上角
 * righttop:右上角
 * rightboom:右下角
 * leftboom:左下角
 */
data class IntCornersPositionData(
    val lefttop: IntCorner,
    val righttop: IntCorner,
    val rightboom: IntCorner,
    val leftboom: IntCorner
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            // The order is lefttop, righttop, rightboom, leftboom; the parcel carries no field
            // names, so changing the order here alone would swap corners on read.
            lefttop.writeToParcel(out, flags)
            righttop.writeToParcel(out, flags)
            rightboom.writeToParcel(out, flags)
            leftboom.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntCornersPositionData> = object : Parcelable.Creator<IntCornersPositionData> {
            override fun createFromParcel(parcel: Parcel): IntCornersPositionData {
                // Each call reads the next pair of ints, so ints 1 and 2 become lefttop and ints 7
                // and 8 become leftboom.
                return IntCornersPositionData(
                    IntCorner.CREATOR.createFromParcel(parcel),
                    IntCorner.CREATOR.createFromParcel(parcel),
                    IntCorner.CREATOR.createFromParcel(parcel),
                    IntCorner.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<IntCornersPositionData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
