/*
 * A named rating category with a type code and a changeable selection flag.
 */
package com.torrator.qingyan.bean

data class RatingCategoryBean(val name: String, val type: Int, var select: Boolean = false) {
    companion object {
        const val TYPE_TITLE = 0
        const val TYPE_LABEL = 1
    }
}
