/*
 * type is read-only, while source, memory and memory_id can be reassigned after construction.
 */
package com.torrator.qingyan.bean

data class ReqUpdateMemory(
     val type: String,
    var source:String,
    var memory:String,
    var memory_id: String
)
