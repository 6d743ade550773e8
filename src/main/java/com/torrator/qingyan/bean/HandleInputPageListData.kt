/*
 * Carries a current index and a list of HandleInputPageData across Android Parcel boundaries.
 * writeToParcel writes the index, then the list size, then each element through that element's own
 * writeToParcel. CREATOR reads the same values back in the same order, so writer and reader must
 * change together.
 */
package com.torrator.qingyan.bean

import android.os.Parcel
import android.os.Parcelable

data class HandleInputPageListData(
    var currentIndex: Int,
    var inputDataList: List<HandleInputPageData>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(currentIndex)
            // The size goes ahead of the elements so createFromParcel knows how many to read; a
            // list of 3 writes 3, then three element payloads.
            writeInt(inputDataList.size)
            for (element in inputDataList) {
                element.writeToParcel(out, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HandleInputPageListData> = object : Parcelable.Creator<HandleInputPageListData> {
            override fun createFromParcel(parcel: Parcel): HandleInputPageListData {
                return HandleInputPageListData(
                    parcel.readInt(),
                    ArrayList<HandleInputPageData>().apply {
                        // The count is read first and that many elements are decoded; a count of 0
                        // yields an empty ArrayList.
                        repeat(parcel.readInt()) {
                            add(HandleInputPageData.CREATOR.createFromParcel(parcel))
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<HandleInputPageListData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
