/*
 * Gson fills these fields from snake_case JSON keys.
 */
package com.torrator.qingyan.bean.aiimage

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent keys keep these values.
 */
data class AIClearInfo(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("total_count") val totalCount: Int = 10,
    @SerializedName("over_count") val overCount: Int = 0,
    @SerializedName("can_use") val canUse: Boolean = false,
)
