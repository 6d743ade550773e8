/*
 * Carries the text, image URLs and marked image URL of an image-to-text result so it can be passed
 * through a Parcel. The fields are written and read back by position, so the order in
 * writeToParcel must match the order in createFromParcel.
 */
package com.torrator.qingyan.bean.haipai

import android.os.Parcel
import android.os.Parcelable

data class ImageToTextData(
    val text: String? = null,
    val image_urls: List<String>? = emptyList(),
    val marked_image_url: String? = ""
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(text)
        out.writeStringList(image_urls)
        out.writeString(marked_image_url)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ImageToTextData> {
        override fun createFromParcel(parcel: Parcel): ImageToTextData {
            // A null image_urls is written as a null list and comes back as null, not as the
            // emptyList default.
            return ImageToTextData(parcel.readString(), parcel.createStringArrayList(), parcel.readString())
        }

        override fun newArray(size: Int): Array<ImageToTextData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageToTextData> = Creator()
    }
}
