/*
 * Pairs a page of history results with its pagination; both default to null.
 */
package com.torrator.qingyan.bean.history

import com.google.gson.annotations.SerializedName

data class SearchHistoryData(
    @SerializedName(value = "pagination") val pagination: PageData? = null,
    @SerializedName(value = "results") val results: List<SearchHistoryItemData>? = null
)
