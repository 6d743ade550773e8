/*
 * Glide listener for capture outputs. On success it puts the drawable into ivCapturedPic and
 * schedules the captured list to appear with the drop animation. It waits one turn of the
 * RecyclerView's message queue through post, then 60 ms more, rather than waiting for a layout
 * pass.
 */
package com.torrator.qingyan

import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import app.util.show
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.torrator.qingyan.camera.R

internal class CapturedPreviewRequestListener constructor(
    private val activity: CustomCameraActivity
) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        with(activity) {
            binding.ivCapturedPic.show()
            binding.ivCapturedPic.setImageDrawable(resource)
            // If rcvList is not found, the image still shows but the list is not revealed from
            // here.
            binding.capturedList.findViewById<RecyclerView?>(R.id.rcvList)?.let {
                it.post { postShowCapturedList(it, activity) }
            }
        }
        // Returning true marks the resource as handled, so Glide skips setting it on the target;
        // returning false on failure keeps Glide's default handling.
        return true
    }

    companion object {
        private fun showCapturedList(activity: CustomCameraActivity) {
            activity.binding.capturedList.show()
            activity.performDropAnimation()
        }

        private fun postShowCapturedList(view: RecyclerView, activity: CustomCameraActivity) {
            view.postDelayed({
                showCapturedList(activity)
            }, 60)
        }
    }

}
