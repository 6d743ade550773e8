package com.torrator.qingyan

class InitSessionCoroutine(
    private val activity: CustomCameraActivity,
) {
    suspend operator fun invoke() {
        with(CustomCameraActivity.getViewModel(activity)) {
            val agentId = CustomCameraActivity.getAgentId(activity)
            // A null agent id is passed on as an empty string.
            mergeAndUploadImages(activity,agentId ?: "")
        }
    }
}
