/*
 * Holds only a mutable source string, which can be reassigned after construction.
 */
package com.torrator.qingyan.bean

data class ReqDeleteAllMemory(
    var source: String
)
