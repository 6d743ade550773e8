/*
 * Holds a pass flag and a similarity score comparing a source text with a destination text.
 */
package com.torrator.qingyan.bean.tts

data class TimbrePreCheckInfo(
    val is_pass: Boolean,
    val similarity: Double,
    val source_text: String,
    val dest_text: String
)
