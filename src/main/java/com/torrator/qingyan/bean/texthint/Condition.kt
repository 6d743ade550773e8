/*
 * Carries an optional id, title and content between Android components as a Parcelable, written
 * and read back as three nullable strings.
 */
package com.torrator.qingyan.bean.texthint

import android.os.Parcel
import android.os.Parcelable

data class Condition(
    val id: String?,
    val title: String?,
    val content: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * The write order must match the parcel constructor's read order, or fields arrive swapped.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(content)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Condition> {
        override fun createFromParcel(parcel: Parcel): Condition = Condition(parcel)

        override fun newArray(size: Int): Array<Condition?> = arrayOfNulls(size)
    }
}
