/*
 * Describes one recommended agent task as Gson maps it from JSON: id, title, prompt, hint text, an
 * ordering value and second-level tag words, each with a non-null default.
 */
package com.torrator.qingyan.bean.agent

import com.google.gson.annotations.SerializedName

data class AgentTaskRecommendOption(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("background_text")
    val backgroundText: String = "",
    @SerializedName("order")
    val order: Int = -1,
    @SerializedName("prompt")
    val prompt: String = "",
    @SerializedName("recommendword")
    val recommendword: ArrayList<String> = arrayListOf(),
    @SerializedName("title")
    val title: String = ""
)
