/*
 * memory_update holds elements of any type, which may be null, while facts are plain strings.
 */
package com.torrator.qingyan.bean

data class ResUpdateMemory(
    val memory_update: List<Any?>,
    val facts: List<String>
)
