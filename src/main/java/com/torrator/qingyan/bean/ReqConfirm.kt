/*
 * Carries a confirm string and new facts, plus the source, history and memory IDs.
 */
package com.torrator.qingyan.bean

data class ReqConfirm(
    val source: String,
    val new_facts: List<String>,
    val confirm: String,
    val history_id: String,
    val memory_id: String
)
