/*
 * Describes one reference image option. Only selected is a var, so it can change without copying
 * the object.
 */
package com.torrator.qingyan.bean.agent

data class ReferenceImageData(
    val id: Int = 0,
    val key: String = "",
    val label: String = "",
    val cover: String = "",
    val placeholder: String = "",
    val prompt_required: Boolean = false,
    val category: Int = 0,
    var selected: Boolean = false
)
