/*
 * Gson reads subscribe_list into this field, which stays null rather than empty when the key is
 * absent.
 */
package com.torrator.qingyan.bean.agent

import com.google.gson.annotations.SerializedName

data class AgentSubscribeResponse(
    @SerializedName("subscribe_list")
    val subscribeList: List<AgentSubScribeItem>? = null
)
