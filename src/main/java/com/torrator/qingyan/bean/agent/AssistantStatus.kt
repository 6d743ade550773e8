/*
 * Carries one boolean field named is_self.
 */
package com.torrator.qingyan.bean.agent

data class AssistantStatus(
    val is_self: Boolean
)
