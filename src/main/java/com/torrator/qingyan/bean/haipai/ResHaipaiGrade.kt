/*
 * Makes a user's grade, the assistant id and a map of grade options parcelable by hand.
 * writeToParcel writes three strings, then the map's size, then each key and its list of strings.
 * createFromParcel reads them back in that same order.
 */
package com.torrator.qingyan.bean.haipai

import android.os.Parcel
import android.os.Parcelable

import java.util.LinkedHashMap

data class ResHaipaiGrade(
    var user_id: String,
    var grade: String,
    val assistant_id: String,
    val grade_options: Map<String, List<String>>
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(user_id)
        out.writeString(grade)
        out.writeString(assistant_id)
        // The count comes before the entries so the reader knows how many pairs to read. For
        // example, two options give the int 2, then key, list, key, list.
        out.writeInt(grade_options.size)
        grade_options.forEach { (key, value) ->
            out.writeString(key)
            out.writeStringList(value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ResHaipaiGrade> {
        override fun createFromParcel(parcel: Parcel): ResHaipaiGrade {
            val userId = parcel.readString()
            val grade = parcel.readString()
            val assistantId = parcel.readString()
            val size = parcel.readInt()
            // LinkedHashMap keeps entries in parcel order, which is the order grade_options was
            // iterated when it was written.
            val map = LinkedHashMap<String?, List<String>?>(size)
            var i = 0
            while (i != size) {
                map[parcel.readString()] = parcel.createStringArrayList()
                i++
            }
            // The map is built with nullable types and cast without a check. The !! calls throw
            // NullPointerException if any of the three strings comes back null.
            @Suppress("UNCHECKED_CAST")
            return ResHaipaiGrade(userId!!, grade!!, assistantId!!, map as Map<String, List<String>>)
        }

        override fun newArray(size: Int): Array<ResHaipaiGrade?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResHaipaiGrade> = Creator()
    }
}
