/*
 * A WebView subclass that takes a vertical drag away from its parent once the finger has moved at
 * least the system touch slop. This stops an enclosing scrollable container from intercepting the
 * gesture. The claim is released on finger up or cancel, and every event is still passed to the
 * WebView's own handling.
 */
package com.torrator.qingyan.home

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.torrator.qingyan.core.webview.AMWebview
import logging.Logger2

class ScrollWebView : AMWebview {

    private var lastTouchY = 0f
    private var touchSlop = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The scaled touch slop is a pixel distance from the system's ViewConfiguration, so the
        // threshold follows screen density.
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Example: a press at y=500 and a move to y=480 give deltaY = 20, which is
                // positive when the finger moves up. The absolute value below treats both
                // directions alike.
                val deltaY = lastTouchY - event.y // 计算手指在Y轴上的滑动距离
                Logger2.debug("ScrollWebView", "onTouchEvent: ")
                // Only vertical distance is measured; horizontal movement never triggers the
                // request.
                if (Math.abs(deltaY) >= touchSlop) { // 如果滑动距离大于最小滑动距离
                    Logger2.debug("ScrollWebView", "onTouchEvent1: ")
                    // 请求父布局不要拦截触摸事件
                    parent.requestDisallowInterceptTouchEvent(true)
                }
                Logger2.debug("ScrollWebView", "onTouchEvent2: ")
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 手指抬起或触摸事件被取消时，允许父布局重新拦截
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // The result of the WebView's own handling is returned in every case, so the page still
        // scrolls and receives taps.
        return super.onTouchEvent(event)
    }
}
