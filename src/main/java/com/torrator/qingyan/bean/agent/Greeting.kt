package com.torrator.qingyan.bean.agent

import com.google.gson.annotations.SerializedName

//欢迎
data class Greeting(
    @SerializedName("text") val text: String,
    @SerializedName("title") val title: String,
    @SerializedName("example_guide") val example_guide: String,
    @SerializedName("example_list") val example_list: List<Example>
)
