package com.torrator.qingyan.bean

import com.google.gson.annotations.SerializedName

/**
 * 单张图模型
 */
data class OneQuestionOutputData(
    @SerializedName("question_id")
    val questionId: String = "",
    //压缩缓存图
    @SerializedName("question_url")
    val questionUrl: String? = "",
)
