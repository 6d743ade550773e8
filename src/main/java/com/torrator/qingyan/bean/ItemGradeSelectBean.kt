/*
 * A selectable grade entry named by id, with a mutable selection flag that defaults to false.
 */
package com.torrator.qingyan.bean

data class ItemGradeSelectBean(
    val name: String,
    val id: Int,
    var isSelect: Boolean = false,
)
