/*
 * Keeps the captured-page strip in step with each new list of capture outputs, uploading the list
 * first in multi-page correction mode. An empty list resets the preview, hides the list,
 * re-enables pager swiping and clears pendingRotation. Otherwise it updates the count and first
 * image and locks swiping. When the list has grown, it either reveals the list directly or loads
 * the first page through Glide.
 */
package com.torrator.qingyan

import android.net.Uri
import android.view.View
import app.util.invisible
import app.util.show
import com.bumptech.glide.Glide
import com.torrator.qingyan.bean.OnceCaptureOutputData
import capture.CaptureStore

internal class CapturedOutputCollector(
    private val activity: CustomCameraActivity
) : suspend (List<OnceCaptureOutputData>) -> Unit {
    override suspend fun invoke(outputs: List<OnceCaptureOutputData>) {
        if (activity.viewModel.modeState.value.mode.isMultiPageCorrection()) {
            CaptureStore.upload(outputs)
        }
        if (outputs.isEmpty()) {
            activity.updateCapturedPreview(0, null)
            activity.hideCapturedList()
            activity.binding.viewPager.isUserInputEnabled = true
            activity.pendingRotation = 0
        } else {
            val first = outputs.first()
            // Prefers the local file and falls back to parsing the page URL; if both are null, the
            // preview update and the image load are skipped.
            val uri = first.localUri ?: first.pageUrl?.let { Uri.parse(it) }
            if (uri != null) {
                activity.updateCapturedPreview(outputs.size, uri)
            }
            with(activity) {
                binding.capturedList.run {
                    if (visibility == View.GONE) {
                        // INVISIBLE, unlike GONE, keeps the list in layout so it can be measured
                        // before it is shown.
                        invisible()
                    }
                    translationY = 0f
                    alpha = 1f
                }
            }
            activity.binding.viewPager.isUserInputEnabled = false
            // pendingRotation holds the previous size, so going from 2 to 3 outputs loads, while 3
            // to 3 or a removal does not.
            if (outputs.size > activity.pendingRotation && uri != null) {
                // The flag is consumed here, and the list is shown without reloading the image.
                if (activity.dataChanged) {
                    activity.dataChanged = false
                    if (activity.binding.capturedList.visibility != View.VISIBLE) {
                        activity.binding.capturedList.show()
                    }
                } else {
                    Glide.with(activity)
                        .load(uri)
                        .listener(CapturedPreviewRequestListener(activity))
                        .into(activity.binding.ivCapturedPic)
                }
            }
            activity.pendingRotation = outputs.size

        }
    }
}
