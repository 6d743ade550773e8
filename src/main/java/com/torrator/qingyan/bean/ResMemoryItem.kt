/*
 * Holds a list of ItemMemoryBean entries alongside a Boolean memory_status flag.
 */
package com.torrator.qingyan.bean

data class ResMemoryItem(
    val memory_list: List<ItemMemoryBean>,
    val memory_status: Boolean
)
