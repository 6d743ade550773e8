/*
 * history_id has a default, so callers can build it from just source and memory_id.
 */
package com.torrator.qingyan.bean

data class ReqDeleteMemory(
    var source: String,
    var memory_id: String,
    var history_id: String=""
)
