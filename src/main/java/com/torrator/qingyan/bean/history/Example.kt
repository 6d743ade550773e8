/*
 * Pairs a title with a prompt string, both required and non-null.
 */
package com.torrator.qingyan.bean.history

data class Example(
    val real_prompt: String,
    val title: String,
)
