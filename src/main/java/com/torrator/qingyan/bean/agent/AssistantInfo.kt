/*
 * Carries one string field named assistant.
 */
package com.torrator.qingyan.bean.agent

data class AssistantInfo(
    val assistant: String
)
