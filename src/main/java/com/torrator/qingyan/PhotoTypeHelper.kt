/*
 * Maps numeric photo-type codes to string names and groups those names; any code other than 1 or 2
 * becomes "multi", including 0 and negative values.
 */
package com.torrator.qingyan

object PhotoTypeHelper {
    fun toPhotoType(value: Int): String {
        return when (value) {
            1 -> "single"
            2 -> "judgement"
            else -> "multi"
        }
    }

    fun isSingleOrMulti(photoType: String): Boolean {
        return photoType == "single" || photoType == "multi"
    }

    fun isJudgementOrExplain(photoType: String): Boolean {
        return photoType == "judgement" || photoType == "single_explain"
    }


}
