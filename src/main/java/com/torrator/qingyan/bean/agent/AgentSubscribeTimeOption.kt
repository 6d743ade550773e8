/*
 * Pairs an hour id with the prompt text shown for it, read by Gson from hour_id and hour_prompt.
 */
package com.torrator.qingyan.bean.agent

import com.google.gson.annotations.SerializedName
import com.torrator.qingyan.bean.BottomListData

data class AgentSubscribeTimeOption(
    @SerializedName("hour_id")
    val id: String,
    @SerializedName("hour_prompt")
    val prompt: String
) : BottomListData {
    /**
     * The option's displayed content is the prompt text, not the id.
     */
    override fun getShowContent(): String = prompt
}
