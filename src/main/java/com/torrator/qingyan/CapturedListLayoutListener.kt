/*
 * One-shot global layout listener: on the first layout pass it unregisters itself, then after 60
 * ms shows the captured list and runs the activity's drop animation.
 */
package com.torrator.qingyan

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import app.util.show
internal class CapturedListLayoutListener constructor(
    private val view: RecyclerView,
    private val activity: CustomCameraActivity
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // It is removed first so later layout passes do not schedule the reveal again.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        activity.binding.ivCapturedPic.postDelayed({
            showCapturedList(activity)
        }, 60)
    }

    companion object {
        private fun showCapturedList(activity: CustomCameraActivity) {
            activity.binding.capturedList.show()
            activity.performDropAnimation()
        }
    }

}
