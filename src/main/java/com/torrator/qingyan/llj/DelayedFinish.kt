package com.torrator.qingyan.llj

import kotlinx.coroutines.delay

/** 延迟后取消语音输入任务并调用 startAudioInputIfReady */
suspend fun delayedFinish(activity: LLJCallActivity) {
    delay(500)
    // The previous job is cancelled before startAudioInputIfReady runs; a null job means nothing to
    // cancel.
    activity.voiceInputJob?.cancel()
    activity.startAudioInputIfReady()
}
