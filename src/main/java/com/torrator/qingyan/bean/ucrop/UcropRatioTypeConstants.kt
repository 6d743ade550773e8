/*
 * String constants for crop ratio types, held in a companion object so they are read through the
 * class name.
 */
package com.torrator.qingyan.bean.ucrop

class UcropRatioTypeConstants {
    companion object {
        /**
         * Kept apart from the ratio keys, which run from 0 to 5.
         */
        const val RATIO_TYPE_ERROR = "999"
        const val RATIO_TYPE_ORIGIN = "0"
        const val RATIO_TYPE_9_VS_16 = "1"
        const val RATIO_TYPE_16_VS_9 = "2"
        const val RATIO_TYPE_1_VS_1 = "3"
        const val RATIO_TYPE_3_VS_4 = "4"
        const val RATIO_TYPE_4_VS_3 = "5"
    }
}
