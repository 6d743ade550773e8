/*
 * A WebView that shares touch gestures with a scrolling ancestor and trims the text-selection
 * menu. On touch down it finds the nearest pager, list, scroll view or sliding pane above it and
 * tells that ancestor not to intercept. When a horizontal scroll is clamped at an edge, it lets
 * the ancestor intercept again, so a swipe past the page edge can move the outer container. Both
 * startActionMode overloads pass their result through keepOnlyCopyItem, which, while onlyCopy is
 * true, cuts the menu down to its copy entry.
 */
package com.torrator.qingyan.core.widget.webview

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.ActionMode
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import androidx.slidingpanelayout.widget.SlidingPaneLayout
import androidx.viewpager.widget.ViewPager
import logging.Logger2

open class GLMWebView : WebView {
    /**
     * Read each time an action mode starts, so a change affects only menus opened later.
     */
    var onlyCopy = true
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    )

    /**
     * Unwraps ContextWrapper layers until it finds an Activity; returns null if the chain reaches
     * a context that is not a wrapper first.
     */
    private fun getActivityFromContext(): Activity? {
        var context = context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    /**
     * Recursive walk up the parents: returns the first parent of a listed container type.
     * Otherwise it returns the first parent that is not a View, or null when the view has no
     * parent.
     */
    fun findNonScrollParent(view: View): ViewParent? {
        val parent = view.parent
        if (parent == null) {
            return null
        } else if (parent is ViewPager || parent is AbsListView || parent is ScrollView || parent is HorizontalScrollView || parent is GridView || parent is SlidingPaneLayout) {
            return parent
        }
        return if (parent is View) {
            findNonScrollParent(parent)
        } else {
            parent
        }
    }

    /**
     * Keeps one item whose title equals exactly "复制" or "Copy". If several match, the last one
     * wins; if none match, the menu is left as it is. The kept item is re-added with only its
     * group, id, order and title.
     */
    fun keepOnlyCopyItem(mode: ActionMode?): ActionMode? {
        if (mode != null && onlyCopy) {
            val menu = mode.menu
            val size = menu.size()
            if (size > 0) {
                var copy: MenuItem? = null
                // 只保留“复制”菜单项
                for (index in 0 until size) {
                    val menuItem = menu.getItem(index)
                    val title = menuItem?.title
                    if (title == "复制" || title == "Copy") {
                        copy = menuItem
                    }
                }
                copy?.let {
                    menu.clear()
                    menu.add(it.groupId, it.itemId, it.order, it.title)
                }
            }
        }
        // Runs for every non-null mode, whether or not the menu was changed.
        mode?.invalidateContentRect()
        return mode
    }

    override fun destroy() {
        super.destroy()
    }
    override fun onOverScrolled(
        scrollX: Int,
        scrollY: Int,
        clampedX: Boolean,
        clampedY: Boolean,
    ) {
        // Only a horizontal clamp releases the ancestor; a vertical clamp leaves the request made
        // on touch down in place.
        if (clampedX) {
            findNonScrollParent(this)?.requestDisallowInterceptTouchEvent(false)
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            // Set on each ACTION_DOWN before the WebView handles the event, so the ancestor cannot
            // take the gesture until a horizontal clamp releases it.
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                findNonScrollParent(this)?.requestDisallowInterceptTouchEvent(true)
            }
        }
        return super.onTouchEvent(event)
    }

    override fun setOverScrollMode(mode: Int) {
        super.setOverScrollMode(mode)
        getActivityFromContext()
    }

    override fun startActionMode(callback: ActionMode.Callback?): ActionMode? {
        var mode: ActionMode? = null
        // A framework exception is logged and mode stays null; keepOnlyCopyItem then returns null,
        // so the caller gets no action mode.
        try {
            mode = super.startActionMode(callback)
        } catch (e: Exception) {
            Logger2.e("GLMWebView", "failed to startActionMode.", e)
        }
        return keepOnlyCopyItem(mode)
    }

    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        var mode: ActionMode? = null
        try {
            mode = super.startActionMode(callback, type)
        } catch (e: Exception) {
            Logger2.e("GLMWebView", "failed to startActionMode.", e)
        }
        return keepOnlyCopyItem(mode)
    }
}
