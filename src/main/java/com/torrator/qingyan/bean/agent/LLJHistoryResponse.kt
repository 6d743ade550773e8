/*
 * Wraps a list of history items, which is empty unless one is passed in.
 */
package com.torrator.qingyan.bean.agent

data class LLJHistoryResponse(val list: List<LLJHistoryItem> = emptyList())
