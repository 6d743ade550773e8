package com.torrator.qingyan.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.LinearLayout
import kotlin.math.abs

/**
 * Row of the camera's mode tabs (its children, in page order). The current tab is marked selected;
 * a horizontal drag across the row asks for the neighbouring tab through the tab-switch callback.
 */
class DraggableTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var currentIndex = 0
    private var onTabSwitch: ((Int) -> Unit)? = null
    private var downX = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun setCurrentIndex(index: Int) {
        currentIndex = index
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == index
        }
    }

    fun setOnTabSwitch(listener: (Int) -> Unit) {
        onTabSwitch = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = ev.x
            MotionEvent.ACTION_MOVE -> return abs(ev.x - downX) > touchSlop
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                if (abs(dx) > touchSlop) {
                    // Dragging to the left shows the tab on the right, as a pager does.
                    val target = (currentIndex + if (dx < 0) 1 else -1).coerceIn(0, childCount - 1)
                    if (target != currentIndex) {
                        onTabSwitch?.invoke(target)
                    }
                }
            }
        }
        return true
    }
}
