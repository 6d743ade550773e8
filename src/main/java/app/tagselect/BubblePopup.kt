/*
 * Shows a short-lived image bubble above an anchor view. Each show call inflates a new popup,
 * loads the image into it with Glide, and places it using its measured size and the anchor's
 * screen position. It then posts an auto-dismiss to the shared main-thread handler. Tapping the
 * bubble dismisses it and then runs the select callback, and the show callback runs after the
 * popup is displayed.
 */
package app.tagselect

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import app.home.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.torrator.qingyan.R

class BubblePopup {
    private var popupWindow: PopupWindow? = null
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Time in milliseconds before the bubble dismisses itself if it was not tapped.
     */
    private val delayMillis = 3000L

    /**
     * Exposes the same main-looper handler that holds the auto-dismiss runnable, so callers post
     * to or clear the same queue.
     */
    val handler: Handler
        get() = mainHandler

    /**
     * False before the first show call, since no popup exists yet.
     */
    val isShowing: Boolean
        get() = popupWindow?.isShowing ?: false

    fun show(
        context: Context,
        anchorView: View,
        imageUri: Uri,
        showCallback: () -> Unit,
        selectCallback: () -> Unit
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.pop_bubble, null)
        // Replaces the previous popup reference; the true flag makes the window focusable.
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow?.run {
            isOutsideTouchable = true
            isTouchable = true
            setBackgroundDrawable(view.resources.getDrawable(R.color.transparent))

            val ivBubble = view.findViewById<ImageView>(R.id.iv_bubble)
            Glide.with(ivBubble).load(imageUri).transform(
                CenterCrop(),
                RoundedCorners(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics).toInt()
                )
            ).into(ivBubble)
            animationStyle = R.style.BubblePopupAnimation

            // Dismissing first fires the dismiss listener below, which cancels the pending
            // auto-dismiss before the selection is handled.
            val dismissAndSelect = {
                this.dismiss()
                selectCallback.invoke()
            }
            view.setOnClickListener { dismissAndSelect() }
            // The view is not laid out yet, so it is measured without constraints here to get the
            // popup size the offsets need.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val popupHeight = view.measuredHeight
            val popupWidth = view.measuredWidth
            val location = IntArray(2)
            anchorView.getLocationOnScreen(location)
            // Centered horizontally on the screen, shifted 3dp; placed above the anchor, overlapping it by 10dp
            val xOffset = -((ScreenUtils.getScreenWidth(context) - popupWidth) / 2 -
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics).toInt());
            // Equals anchor top minus popup height plus 10dp: anchor top 1500, height 300 and 10dp
            // = 30px give 1230, so the bubble's bottom sits 30px below the anchor's top.
            val yOffset = -(popupHeight - location[1] -
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics).toInt())
            // For a 1080px screen, a 400px popup and 3dp = 9px, xOffset is -(340 - 9) = -331.
            showAtLocation(anchorView, Gravity.TOP, xOffset.toInt(), yOffset.toInt())
            val dismissRunnable = Runnable { dismiss() }
            handler.postDelayed(dismissRunnable, delayMillis)
            // Whether the popup is dismissed by a tap, an outside touch or the timeout, the
            // pending runnable is removed so it cannot fire later.
            setOnDismissListener {
                handler.removeCallbacks(dismissRunnable)
            }
        }
        showCallback.invoke()
    }
}
