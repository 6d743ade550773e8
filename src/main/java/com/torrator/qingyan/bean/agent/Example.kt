package com.torrator.qingyan.bean.agent

import com.google.gson.annotations.SerializedName

//示例
data class Example(
    @SerializedName("title") val title: String,
    @SerializedName("sub_title") val sub_title: String,
    @SerializedName("real_prompt") val real_prompt: String
)
