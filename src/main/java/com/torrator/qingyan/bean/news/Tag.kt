/*
 * Models a named news tag whose type code decides whether it shows on screen and whether it counts
 * as valid, plus a selected flag for the UI. Identity rests on name alone, so tags with the same
 * name but a different type or selection are equal and hash alike. It parcels name, type and
 * selected in that fixed order.
 */
package com.torrator.qingyan.bean.news

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Tag(@SerializedName("name") val name: String?,
               @SerializedName("tag_type") var type: Int = TYPE_NORMAL,
               var selected: Boolean = false ): Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them. The selected flag goes through
     * writeValue and readValue as a boxed Boolean.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readValue(Boolean::class.java.classLoader) as Boolean
    )

    override fun equals(other: Any?): Boolean {
        return other is Tag && other.name == this.name
    }

    override fun hashCode(): Int {
        return name?.hashCode() ?: 0
    }

    /**
     * Both GONE types and TYPE_JUBAO return false here.
     */
    fun isOnScreen(): Boolean {
        return type == TYPE_NORMAL || type == TYPE_USER || type == TYPE_CUSTOM
    }

    fun isUserType(): Boolean {
        return type == TYPE_USER
    }

    /**
     * Every code except the report and custom ones counts as valid, including both GONE types.
     */
    fun isValid(): Boolean {
        return type != TYPE_JUBAO && type != TYPE_CUSTOM
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(type)
        parcel.writeValue(selected)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tag> {
        override fun createFromParcel(parcel: Parcel): Tag {
            return Tag(parcel)
        }

        override fun newArray(size: Int): Array<Tag?> {
            return arrayOfNulls(size)
        }

        const val TYPE_NORMAL = 1 // 标准新闻类型
        const val TYPE_USER = 2  // 用户自定义类型
        const val TYPE_NORMAL_GONE = -1 // 标准新闻类型，已不在列表中
        const val TYPE_USER_GONE = -2 // 用户自定义类型，已不在列表中
        const val TYPE_JUBAO = -99  // 举报
        const val TYPE_CUSTOM = -98  // 自定义
    }
}
