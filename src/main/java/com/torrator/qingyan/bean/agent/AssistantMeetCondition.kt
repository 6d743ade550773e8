/*
 * Pairs a has_condition flag with an integer limit.
 */
package com.torrator.qingyan.bean.agent

data class AssistantMeetCondition(
    val has_condition: Boolean,
    val limit: Int
)
