/*
 * Holds one memory record plus display state (background flag, line count, expanded flag) and
 * moves it through a Parcel. writeToParcel writes the fields in declaration order and CREATOR
 * reads them back in that order. Any added field must go into both at the same position.
 */
package com.torrator.qingyan.bean

import android.os.Parcel
import android.os.Parcelable

data class ItemMemoryBean(
    val id: String,              // 记忆ID字段
    var memory: String,          // 记忆内容字段
    var created_at: String,      // 创建时间
    var hash: String,            // 哈希值
    var score: Float,            // 评分
    var user_id: String,         // 用户ID
    var showItemBg: Boolean,     // 显示item背景
    var lineCount: Int? = null,  // 行数，可为null
    var isExpanded: Boolean = false

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(id)
            writeString(memory)
            writeString(created_at)
            writeString(hash)
            writeFloat(score)
            writeString(user_id)
            // Booleans travel as ints, 1 for true and 0 for false; the reader treats any nonzero
            // value as true.
            writeInt(if (showItemBg) 1 else 0)

            // 写入 lineCount
            if (lineCount == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(lineCount!!)
            }
            writeInt(if (isExpanded) 1 else 0)

        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemMemoryBean> = object : Parcelable.Creator<ItemMemoryBean> {
            override fun createFromParcel(parcel: Parcel): ItemMemoryBean {
                return ItemMemoryBean(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readFloat(),
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    if (parcel.readInt() != 0) parcel.readInt() else null, // 读取 lineCount
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<ItemMemoryBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
