/*
 * Maps a JSON pagination block to camelCase properties through Gson @SerializedName, each
 * defaulting to zero or false.
 */
package com.torrator.qingyan.bean.history

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps defaults for
 * absent keys.
 */
data class PageData(
    @SerializedName(value = "current_page") val currentPage: Int = 0,
    @SerializedName(value = "has_next") val hasNext: Boolean = false,
    @SerializedName(value = "has_prev") val hasPrev: Boolean = false,
    @SerializedName(value = "page_size") val pageSize: Int = 0,
    @SerializedName(value = "total") val total: Int = 0,
    @SerializedName(value = "total_pages") val totalPages: Int = 0,
)
