/*
 * Plain data holder for coordinate lists, relative coordinates, height and width.
 */
package com.torrator.qingyan.bean.voicecall

import androidx.annotation.Keep

@Keep
data class LiveQuestionSplitData(
    val coordinates: List<Int>,
    val relatecoords:List<Double>,
    val height: Int,
    val width: Int
)
