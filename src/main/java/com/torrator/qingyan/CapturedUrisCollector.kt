/*
 * Keeps the captured-page preview in step with a list of image URIs, using rotation to remember
 * the last list size. Empty input resets the preview and re-enables pager swiping. Otherwise the
 * list is made measurable, the count and first URI are shown, swiping is locked, and the first
 * image is loaded only when the list grew.
 */
package com.torrator.qingyan

import android.net.Uri
import android.view.View
import app.util.invisible
import com.bumptech.glide.Glide

internal class CapturedUrisCollector(
    private val activity: CustomCameraActivity
) : suspend (List<Uri>) -> Unit {
    override suspend fun invoke(uris: List<Uri>) {
        if (uris.isEmpty()) {
            activity.updateCapturedPreview(0, null)
            activity.hideCapturedList()
            activity.binding.viewPager.isUserInputEnabled = true
            activity.rotation = 0
        } else {
            with(activity) {
                binding.capturedList.run {
                    if (visibility == View.GONE) {
                        invisible()
                    }
                    translationY = 0f
                    alpha = 1f
                }
                updateCapturedPreview(uris.size, uris.first())
                binding.viewPager.isUserInputEnabled = false
                // For example, rotation 1 with 2 URIs reloads; an equal or smaller list keeps the
                // current image.
                if (uris.size > rotation) {
                    Glide.with(this)
                        .load(uris.first())
                        .listener(CapturedImageRequestListener(activity))
                        .into(binding.ivCapturedPic)
                }
                rotation = uris.size

            }
        }
    }
}
