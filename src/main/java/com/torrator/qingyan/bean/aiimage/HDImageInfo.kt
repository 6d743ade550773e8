/*
 * Gson reads two URL strings here; absent keys leave them empty.
 */
package com.torrator.qingyan.bean.aiimage

import com.google.gson.annotations.SerializedName

data class HDImageInfo(
    @SerializedName("file_url") val fileUrl: String = "",
    @SerializedName("image_url") val imageUrl: String = "",
)
