/*
 * Gson-mapped search history entry that holds a prompt, its answer, a nested output status and a
 * numeric relevance score.
 */
package com.torrator.qingyan.bean.history

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so JSON keys that are absent keep these values.
 */
data class SearchHistoryMessage(
    @SerializedName("answer")
    val answer: String? = null,
    @SerializedName("app")
    val app: String = "",
    @SerializedName("assistant_id")
    val assistantId: String = "",
    @SerializedName("avatar")
    val avatar: String? = null,
    @SerializedName("oid")
    val oid: String = "",
    @SerializedName("output")
    val output: SearchHistoryOutput? = null,
    @SerializedName("prompt")
    val prompt: String? = null,
    @SerializedName("relevance_score")
    val relevanceScore: Number = 0,
    @SerializedName("time")
    val time: String = ""
)
