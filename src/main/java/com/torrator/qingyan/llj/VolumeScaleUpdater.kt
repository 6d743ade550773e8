/*
 * Maps smoothed volume to a playback speed, so 0 gives 1 and 30 gives 2.
 */
package com.torrator.qingyan.llj

/** 根据平滑后的音量计算系数并交给 animatePlaybackSpeed */
fun runScaleUpdate(activity: LLJCallActivity, smoothedVolume: Float) {
    // y = 1 + (x / 30)
    val scale = 1 + smoothedVolume / 30
    activity.animatePlaybackSpeed(scale)
}
