package com.torrator.qingyan.llj

import kotlinx.coroutines.flow.FlowCollector

class CallStateListener(private val activity: LLJCallActivity): FlowCollector<ChatInputHelper> {
    override suspend fun emit(value: ChatInputHelper) {
        handleCallState(value)
    }
    private fun handleCallState(state: ChatInputHelper) {
        // Only Connected and Disconnected reach handleStatus; other states are ignored.
        when (state) {
            ChatInputHelper.Connected -> {
                activity.handleStatus(1, "", "")
            }
            ChatInputHelper.Disconnected -> {
                // 99 with "16" matches the no-internet branch in showErrorTips.
                activity.handleStatus(99, "business", "16")
            }
            else -> {}
        }
    }
}
