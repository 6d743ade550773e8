/*
 * Wraps a single text value that defaults to an empty string.
 */
package com.torrator.qingyan.bean.agent

data class LLJGreetingData(
    val text: String = "",
)
