/*
 * Bundles a source, a prompt text and an Int limit for a memory search.
 */
package com.torrator.qingyan.bean

data class ReqSearchMemory(
    var source: String,
    var limit: Int,
    var prompt: String
)
