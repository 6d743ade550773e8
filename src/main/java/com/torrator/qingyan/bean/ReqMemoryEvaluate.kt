/*
 * Pairs an agreement flag with reason types and a free-text reason for one memory and history ID.
 */
package com.torrator.qingyan.bean

data class ReqMemoryEvaluate(
    var agreement: Boolean,
    var memory_id: String,
    var reason_type: List<String>,
    var reason: String,
    var history_id: String
)
