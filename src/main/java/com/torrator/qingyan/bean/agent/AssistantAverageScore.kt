/*
 * Carries a single integer score field.
 */
package com.torrator.qingyan.bean.agent

data class AssistantAverageScore(
    val score: Int
)
