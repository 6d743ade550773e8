/*
 * Pairs a repeat-rule id with the prompt text shown for it, read by Gson from repeat_id and
 * repeat_prompt.
 */
package com.torrator.qingyan.bean.agent

import com.google.gson.annotations.SerializedName
import com.torrator.qingyan.bean.BottomListData

data class AgentSubscribeRepeatRuleOption(
    @SerializedName("repeat_id")
    val id: String,
    @SerializedName("repeat_prompt")
    val prompt: String
) : BottomListData {
    /**
     * The label shown for this option comes from the prompt, not the id.
     */
    override fun getShowContent(): String = prompt
}
