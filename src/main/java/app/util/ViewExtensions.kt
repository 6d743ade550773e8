package app.util

import android.graphics.Outline
import android.net.Uri
import android.graphics.Rect
import android.os.SystemClock
import android.view.TouchDelegate
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Shows the view (VISIBLE). */
fun View.show() {
    visibility = View.VISIBLE
}

/** Hides the view and frees its space (GONE). */
fun View.hide() {
    visibility = View.GONE
}

/** Hides the view but keeps its space (INVISIBLE). */
fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Sets a click listener that ignores clicks coming sooner than throttleTime ms after the last one
 * it let through.
 */
@JvmOverloads
fun View.throttleClick(throttleTime: Long = 500L, block: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener { v ->
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= throttleTime) {
            lastClick = now
            block(v)
        }
    }
}

/**
 * Widens the area that takes this view's touches by the given pixels on each side; the parent
 * gets the touch delegate once it is laid out.
 */
@JvmOverloads
fun View.expandTouchArea(left: Float, top: Float = left, right: Float = left, bottom: Float = left) {
    val parentView = parent as? View ?: return
    parentView.post {
        val rect = Rect()
        getHitRect(rect)
        rect.left -= left.toInt()
        rect.top -= top.toInt()
        rect.right += right.toInt()
        rect.bottom += bottom.toInt()
        parentView.touchDelegate = TouchDelegate(rect, this)
    }
}

/**
 * Runs block now when the view is attached to a window and laid out, else after its next layout
 * (a camera preview gives its view port only once it has a size).
 */
fun View.runWhenAttached(block: () -> Unit) {
    if (isAttachedToWindow && isLaidOut && !isLayoutRequested) {
        block()
        return
    }
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            v.removeOnLayoutChangeListener(this)
            block()
        }
    })
}

/** Clips the view's drawing to a rounded rectangle with the given corner radius in pixels. */
fun View.clipToRoundedOutline(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
    clipToOutline = true
}

/** Loads the image (an animated webp too) at the uri into this view. */
fun ImageView.loadWebpInto(uri: Uri) {
    Glide.with(this).load(uri).into(this)
}
