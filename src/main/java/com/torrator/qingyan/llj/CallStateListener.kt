/*
 * Collects retry states and turns each into an activity status. Retry start becomes status 1, and
 * retry failure becomes 99 with "business" and sub-code "16". Other states are ignored.
 */
package com.torrator.qingyan.llj

import kotlinx.coroutines.flow.FlowCollector

class CallStateListener(private val activity: LLJCallActivity): FlowCollector<RetryState> {
    override suspend fun emit(value: RetryState) {
        handleCallState(value)
    }
    private fun handleCallState(state: RetryState) {
        when (state) {
            RetryState.RetryBeginState -> {
                activity.handleStatus(1, "", "")
            }
            RetryState.RetryFailedState -> {
                activity.handleStatus(99, "business", "16")
            }
            else -> {}
        }
    }
}
