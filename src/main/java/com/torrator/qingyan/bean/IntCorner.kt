/*
 * Holds an integer X/Y point that travels through a Parcel as two ints, X first, then Y, and
 * CREATOR reads them back in that order.
 */
package com.torrator.qingyan.bean

import android.os.Parcel
import android.os.Parcelable

data class IntCorner(val X: Int = 0, val Y: Int = 0) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(X)
            writeInt(Y)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntCorner> = object : Parcelable.Creator<IntCorner> {
            override fun createFromParcel(parcel: Parcel): IntCorner {
                // Kotlin evaluates arguments left to right, so the first readInt fills X and the
                // second fills Y, matching writeToParcel.
                return IntCorner(
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<IntCorner?> {
                return arrayOfNulls(size)
            }
        }
    }
}
