/*
 * Glide listener for the first captured image. On success it puts the drawable into ivCapturedPic,
 * then waits for the list's RecyclerView to lay out and hands off to CapturedListLayoutListener,
 * which reveals the list with the drop animation.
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

internal class CapturedImageRequestListener constructor(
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
            binding.capturedList.findViewById<RecyclerView?>(R.id.rcvList)?.let { view ->
                view.viewTreeObserver
                    ?.addOnGlobalLayoutListener(CapturedListLayoutListener(view = view, activity = activity))
            }
        }
        // Returning true tells Glide the resource was handled, so Glide does not set it on the
        // target again; the failure path returns false and keeps Glide's default handling.
        return true
    }
}
