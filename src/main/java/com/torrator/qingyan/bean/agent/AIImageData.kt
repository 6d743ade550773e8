/*
 * Wraps a list of ReferenceImageData values, empty by default.
 */
package com.torrator.qingyan.bean.agent

data class AIImageData(
    val references: List<ReferenceImageData> = emptyList()
)
