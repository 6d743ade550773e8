/*
 * Gson maps these permission flags and codes from snake_case JSON keys.
 */
package com.torrator.qingyan.bean.agent

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Kotlin adds a no-arg constructor and absent keys keep these
 * values.
 */
data class AgentPermissionData(
    @SerializedName("can_use")
    val canUse: Boolean = false,

    @SerializedName("open")
    val open: Boolean = false,

    @SerializedName("status")
    val status: Int = 0,

    @SerializedName("way")
    val way: Int = 0,

    @SerializedName("client_support_way")
    val clientSupportWay: String = ""
)
