/*
 * Shows the loading dialog when an upload starts and ignores other event types; every event, Start
 * included, then hides the captured image view.
 */
package com.torrator.qingyan

import app.camera3.UploadUriStateEvent
import app.dialog.LoadingDialogManager
import app.util.hide
internal class UploadStateHandler(
    private val activity: CustomCameraActivity
) : suspend (UploadUriStateEvent) -> Unit {
    override suspend fun invoke(uploadState: UploadUriStateEvent) {
        when(uploadState) {
            UploadUriStateEvent.Start -> {
                LoadingDialogManager.getInstance().show(activity.fragmentManager,"上传中...",false)
            }
            else -> {

            }
        }
        activity.binding.ivCapturedPic.hide()
    }
}
