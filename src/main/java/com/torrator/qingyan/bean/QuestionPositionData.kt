/*
 * Holds the question-position result for one image: corner coordinates as integers and floats,
 * per-question boxes, image size, an optional base64 image and page and conversation ids.
 */
package com.torrator.qingyan.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class QuestionPositionData(
    val coordinates: IntCornersPositionData? = null,
    val relatecoords: FloatCornersPositionData? = null,
    val boxs: List<SingleQuestionInfo> = emptyList(),
    val height: Int = 0,
    val width: Int = 0,
    val imagebase64: String? = null,
    val page_id: String? = null,

    val is_question: Boolean = false,

    val photo_type: String = "",
    //拍照获取id后，api回传的图片url
    val img_url: String? = null,
    //拍照前的会话id
    val conversation_id: String? = null
) : Parcelable
