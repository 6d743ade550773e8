/*
 * Merges and uploads images through the activity's view model for the activity's agent id, passing
 * an empty string when that id is null.
 */
package com.torrator.qingyan

import kotlinx.coroutines.CoroutineScope

class InitSessionCoroutine(
    private val activity: CustomCameraActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        with(CustomCameraActivity.getViewModel(activity)) {
            val agentId = CustomCameraActivity.getAgentId(activity)
            mergeAndUploadImages(activity,agentId ?: "")
        }
    }
}
