/*
 * One crop ratio option: resource ids for the normal and selected states, a type key, and mutable
 * selection and enable flags.
 */
package com.torrator.qingyan.bean.ucrop

data class UcropRatioType(
    val ratioNormalResId: Int,
    val ratioSelectedResId: Int,
    val ratioType: String,
    var isSelected: Boolean = false,
    var isEnabled: Boolean = true,
)
