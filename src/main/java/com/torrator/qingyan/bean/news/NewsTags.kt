/*
 * Pairs the full tag list with the user's own tags, moves between Android components as a
 * Parcelable, and merges the two lists for display. The upgrade methods change the Tag objects
 * they touch in place, so both lists see the changes.
 */
package com.torrator.qingyan.bean.news

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NewsTags(
    @SerializedName("tag_list") var tagList: List<Tag>,
    @SerializedName("user_tag_list") val userTagList: List<Tag>
) : Parcelable {

    /**
     * Reads the lists in the order writeToParcel writes them. A missing list becomes empty, so
     * neither property is null after unparceling.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(Tag) ?: listOf(),
        parcel.createTypedArrayList(Tag) ?: listOf()
    )

    fun isTagListEmpty(): Boolean {
        // Gson may leave tagList null despite the declared type
        return tagList.isNullOrEmpty()
    }

    fun isUserTagListEmpty(): Boolean {
        return userTagList.isEmpty()
    }

    /** 升级 tagList
     * 1，从userTag中找出 tagList 中没有的tag，type设置为-1，添加到 tagList
     * 2，判断 tagList 中的tag 是否在 userTag 中，如果在，把 selected 设置为true
     */
    fun upgradeTagList(): List<Tag> {
        // Matching uses Tag.equals, which compares names only. Example: tagList [A, B] and
        // userTagList [B, C] give [A, B, C]. B and C come out selected, and C gets type -1, the
        // value of TYPE_NORMAL_GONE.
        val tmpTags = upgradedUserTagList().filterNot { tagList.contains(it) }.map { it.apply { type = -1 } }
        return (tagList + tmpTags).map {
            if (userTagList.contains(it)) {
                it.selected = true
            }
            it
        }
    }

    /**
     * Sets selected on every user tag in place and returns those same objects in a new list.
     */
    fun upgradedUserTagList(): List<Tag> {
        return userTagList.map {
            it.selected = true
            it
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(tagList)
        dest.writeTypedList(userTagList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NewsTags> {
        override fun createFromParcel(parcel: Parcel): NewsTags {
            return NewsTags(parcel)
        }

        override fun newArray(size: Int): Array<NewsTags?> {
            return arrayOfNulls(size)
        }
    }
}
