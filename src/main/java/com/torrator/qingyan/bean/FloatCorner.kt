/*
 * Carries a pair of float coordinates across Parcel boundaries by hand. writeToParcel writes x
 * then y, and Creator must read them back in that same order.
 */
package com.torrator.qingyan.bean

import android.os.Parcel
import android.os.Parcelable

data class FloatCorner(
    val x: Float = 0f,
    val y: Float = 0f
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(x)
        parcel.writeFloat(y)
    }

    class Creator: Parcelable.Creator<FloatCorner> {
        /**
         * Kotlin evaluates the arguments left to right, so the first read fills x and the second
         * fills y, matching the write order.
         */
        override fun createFromParcel(parcelable: Parcel): FloatCorner {
            return FloatCorner(
                parcelable.readFloat(),
                parcelable.readFloat(),
            )
        }

        override fun newArray(size: Int): Array<out FloatCorner?> {
            return arrayOfNulls(size)
        }

    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FloatCorner> = Creator()
    }
}
