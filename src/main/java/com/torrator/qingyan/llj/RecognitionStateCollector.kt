/*
 * Updates the call screen for each speech state. Listening restarts the voice animation from 0,
 * and an error logs and resets it. A final result may show a toast, sends non-empty text, and
 * resets the controls.
 */
package com.torrator.qingyan.llj

import logging.Logger2
import app.util.show
/** 处理识别状态变化 */
fun runStateUpdate(activity: LLJCallActivity, state: SpeechState) {
    when (state) {
        SpeechState.SpeechListening -> {
            activity.binding.voiceAnim.setProgress(0f)
            activity.binding.voiceAnim.playAnimation()
        }
        is SpeechState.RecognizeError -> {
            Logger2.error("LLJCallActivity", "recognize error: ${state.errorMessage}, code: ${state.errorCode}")
            activity.binding.voiceAnim.cancelAnimation()
            activity.binding.voiceAnim.setProgress(0f)
        }
        is SpeechState.SpeechRecognizeResult -> {
            val text = state.result
            // Empty text shows the nothing-heard toast and sends no request.
            if (text.isEmpty()) {
                activity.binding.tvToast.show()
                activity.binding.tvToast.text = "我没听到你声儿啊"
            } else {
                // A toast is shown only when input ended without the user stopping it. It explains
                // whether the 60 s limit or silence ended it.
                if (!state.userStopInput) {
                    activity.binding.tvToast.show()
                    if (state.recordLimitTrigger) activity.binding.tvToast.text = "60s啦，说太长我记不住"
                    else activity.binding.tvToast.text = "空气突然安静，我就当你说完啦"
                }
                Logger2.info("LLJCallActivity", "send msg time: ${System.currentTimeMillis()}")
                activity.viewModel.sendStreamRequest(text, false)
                activity.setRecording(false)
            }
            // Runs for every result, empty or not: the toast is scheduled to hide, the animation
            // is reset, and the record area is made fully opaque.
            activity.hideToastLater()
            activity.binding.voiceAnim.cancelAnimation()
            activity.binding.voiceAnim.setProgress(0f)
            activity.binding.llRecord.alpha = 1.0f
        }
        else -> {}
    }
}
