/*
 * Keeps 80% of the previous amplitude plus 20% of the new one, so 10 and 20 give 8 + 4 = 12.
 */
package com.torrator.qingyan.llj

import to.Volume

/** 平滑处理音频振幅 */
fun runSmoothing(lastAmp: Float, amp: Volume): Float {
    val smoothingCoefficient = 0.2f
    return lastAmp * (1 - smoothingCoefficient) + amp.amplitude * smoothingCoefficient
}
