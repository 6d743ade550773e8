/*
 * Splits each touch gesture between two children found by id, previewView and viewPager, instead
 * of letting normal hit-testing choose one. A gesture that begins in the bottom 50dp stays with
 * the FrameLayout's own dispatch. Multi-finger events go only to previewView. Single-finger events
 * go to viewPager, and previewView also gets the down plus either the up or a synthetic cancel.
 * State set on ACTION_DOWN (start point, drag flag, edge flag) is read by every later event of the
 * same gesture.
 */
package com.torrator.qingyan.ui

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.torrator.qingyan.camera.R
import kotlin.math.abs

class CameraZoomDispatchLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var previewView: View? = null
    private var viewPager: View? = null

    /**
     * Movement of more than this many pixels from the down point on either axis counts as a drag.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    // 底部保留区域（50dp）：不做下层分发，由父布局自身处理
    private val edgeZone = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 50f, Resources.getSystem().displayMetrics
    )

    /**
     * These stay true until the next ACTION_DOWN, so the first decision holds for the rest of the
     * gesture.
     */
    private var dragging = false
    private var edgeGesture = false
    private var downX = 0f
    private var downY = 0f

    /**
     * Either lookup can return null. The null-safe calls below then fall back to super dispatch or
     * skip previewView.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        previewView = findViewById(R.id.previewView)
        viewPager = findViewById(R.id.viewPager)
    }

    /**
     * The order of the checks matters. The bottom zone is tested first, so gestures that start
     * there never reach previewView, even with several fingers down.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 底边区域不分发，保留父布局原有触摸处理
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) edgeGesture = ev.y >= height - edgeZone
        // Worked example: with a height of 2000px and a density of 3, edgeZone is 150px. A down at
        // y=1900 is at least 1850, so that gesture and all of its later events go through super
        // only.
        if (edgeGesture) {
            return super.dispatchTouchEvent(ev)
        }

        // 多指：全部直接分发给 previewView
        if (ev.pointerCount > 1) {
            // Every event that has a second finger down goes only here and skips the switch below,
            // so viewPager receives none of those events.
            return previewView?.dispatchTouchEvent(ev) ?: super.dispatchTouchEvent(ev)
        }

        // This uses ev.action rather than actionMasked. That works because only single-pointer
        // events reach this point, and for those the two values are equal.
        return when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                dragging = false
                downX = ev.x; downY = ev.y

                // 交给 previewView 处理，同时也交给下层处理，保证下层手势不遗漏
                previewView?.dispatchTouchEvent(ev)
                // previewView gets the down first so it can start tracking, but only viewPager's
                // answer (or super's) is returned to the parent.
                viewPager?.dispatchTouchEvent(ev) ?: super.dispatchTouchEvent(ev)
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.x - downX)
                val dy = abs(ev.y - downY)

                // Once the slop is exceeded, dragging is never cleared until the next down. With a
                // slop of 8px, moving by dx=10, dy=0 sets it.
                if (dx > touchSlop || dy > touchSlop) dragging = true

                // 移动事件只交给下层处理
                viewPager?.dispatchTouchEvent(ev) ?: super.dispatchTouchEvent(ev)
            }

            MotionEvent.ACTION_UP -> {
                // 如果没有形成拖动，UP 也发给 previewView，让点击完整收尾
                if (!dragging) {
                    previewView?.dispatchTouchEvent(ev)
                } else {
                    // A copy with the action changed to CANCEL tells previewView that the touch it
                    // saw begin will not end in an up, so it does not finish a click. The copy is
                    // recycled right after use.
                    val cancel = MotionEvent.obtain(ev)
                    cancel.action = MotionEvent.ACTION_CANCEL
                    previewView?.dispatchTouchEvent(cancel)
                    cancel.recycle()
                }
                // 最后给下层统一处理 UP
                viewPager?.dispatchTouchEvent(ev) ?: super.dispatchTouchEvent(ev)
            }

            else -> {
                // Cancels also reach previewView so it can drop its tracking. Other actions, such
                // as a single pointer going up, go only to viewPager.
                if (ev.actionMasked == MotionEvent.ACTION_CANCEL) previewView?.dispatchTouchEvent(ev)
                viewPager?.dispatchTouchEvent(ev) ?: super.dispatchTouchEvent(ev)
            }
        }
    }
}
