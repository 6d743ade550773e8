/*
 * Gson maps these snake_case JSON names onto properties through @SerializedName. Since every
 * parameter has a default, Kotlin makes a no-argument constructor, so fields missing from the JSON
 * keep the defaults shown.
 */
package com.torrator.qingyan.bean

import com.google.gson.annotations.SerializedName

data class CaptureQuestionOutputData(
    @SerializedName("edu_source")
    val eduSource: String = "",

    @SerializedName("new_session")
    val newSession: Boolean = true,

    @SerializedName("photo_type")
    val photoType: String = "single",

    @SerializedName("pds")
    val pds: String = "",

    @SerializedName("page_img_urls")
    val pageImgUrls: List<OnceCaptureOutputData> = emptyList(),

    @SerializedName("conversation_id")
    val conversationId: String = "",

    @SerializedName("page_id")
    val pageId: String = ""
)
