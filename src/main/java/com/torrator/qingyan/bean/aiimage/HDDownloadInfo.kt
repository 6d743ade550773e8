/*
 * Same field layout as AIClearInfo, read by Gson from snake_case JSON keys.
 */
package com.torrator.qingyan.bean.aiimage

import com.google.gson.annotations.SerializedName

/**
 * Missing keys fall back to the defaults, e.g. totalCount 10.
 */
data class HDDownloadInfo(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("total_count") val totalCount: Int = 10,
    @SerializedName("over_count") val overCount: Int = 0,
    @SerializedName("can_use") val canUse: Boolean = false,
)
