/*
 * Connects view-model flows to the call screen. Smoothed volume drives the playback-speed
 * animation in a separate collection, while this call suspends handling listening states.
 */
package com.torrator.qingyan.llj

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.flow.sample

/** 启动识别相关的 Flow 收集 */
suspend fun CoroutineScope.collectRecognition(activity: LLJCallActivity) {
    // Takes at most one volume every 100 ms and folds it into a running smoothed value that starts
    // at 0.
    val smoothedVolume = activity.viewModel.volumeFlow
        .sample(100L)
        .runningFold(0f) { lastAmp, amp ->
            runSmoothing(lastAmp, amp)
        }
    // launchIn starts this collection without suspending, so the state collection below still
    // runs; repeated values are skipped.
    smoothedVolume.distinctUntilChanged()
        .onEach { runScaleUpdate(activity, it) }
        .launchIn(this)

    activity.viewModel.listeningStateFlow.collectLatest { runStateUpdate(activity, it) }
    }
