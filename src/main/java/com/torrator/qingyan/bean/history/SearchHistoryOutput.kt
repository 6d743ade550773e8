/*
 * Gson-mapped answer type and status, nested as the output of a SearchHistoryMessage.
 */
package com.torrator.qingyan.bean.history

import com.google.gson.annotations.SerializedName

data class SearchHistoryOutput(
    @SerializedName("answer_type")
    val answerType: String = "",
    @SerializedName("status")
    val status: String = ""
)
