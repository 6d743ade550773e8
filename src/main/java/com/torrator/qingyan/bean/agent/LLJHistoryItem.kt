/*
 * Carries a single conversation id, which defaults to an empty string.
 */
package com.torrator.qingyan.bean.agent

data class LLJHistoryItem(val conversation_id: String = "")
