package com.torrator.qingyan.core.widget.selecttext

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.torrator.qingyan.core.widget.R
import app.home.ClipboardUtils

/**
 * Lets the user select part of a TextView's text: the selection is highlighted, two handles move its
 * ends and a menu above it offers select all, copy, share, search and the builder's own items.
 * Only one selection is open at a time ([current]).
 */
class SelectTextHelper private constructor(private val builder: Builder) {

    /** A tap on the text while the selection is open. */
    fun interface OnSelectListener {
        fun onClick(v: View, originalContent: CharSequence)
    }

    private val textView: TextView = builder.textView
    private val context: Context = textView.context
    private val highlight = BackgroundColorSpan(builder.selectedBackgroundColor)
    private var selectListener: OnSelectListener? = null
    private var menuWindow: PopupWindow? = null
    private var startHandle: Handle? = null
    private var endHandle: Handle? = null
    var selectionStart = 0
        private set
    var selectionEnd = 0
        private set

    val selectedText: String
        get() = textView.text.subSequence(selectionStart, selectionEnd).toString()

    fun setSelectListener(listener: OnSelectListener?) {
        selectListener = listener
    }

    /**
     * Opens the selection (the whole text) with its handles and menu; x and y are the touch point
     * in the text view, where the menu is shown.
     */
    fun showSelectView(x: Int, y: Int) {
        current?.takeIf { it !== this }?.dismiss()
        current = this
        if (textView.text !is Spannable) {
            textView.setText(SpannableString(textView.text), TextView.BufferType.SPANNABLE)
        }
        if (selectListener != null) {
            textView.setOnClickListener { v -> selectListener?.onClick(v, textView.text) }
        }
        select(0, textView.text.length)
        showMenu(x, y)
    }

    /** Closes the selection, its handles and menu. */
    fun dismiss() {
        (textView.text as? Spannable)?.removeSpan(highlight)
        menuWindow?.dismiss()
        menuWindow = null
        startHandle?.dismiss()
        endHandle?.dismiss()
        startHandle = null
        endHandle = null
        if (current === this) {
            current = null
        }
    }

    fun isShowing(): Boolean = current === this

    private fun select(start: Int, end: Int) {
        val length = textView.text.length
        selectionStart = start.coerceIn(0, length)
        selectionEnd = end.coerceIn(selectionStart, length)
        (textView.text as? Spannable)?.let {
            it.removeSpan(highlight)
            it.setSpan(highlight, selectionStart, selectionEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        showHandles()
    }

    private fun showHandles() {
        val layout = textView.layout ?: return
        if (textView.windowToken == null) return
        if (startHandle == null) startHandle = Handle(true)
        if (endHandle == null) endHandle = Handle(false)
        startHandle?.showAt(layout, selectionStart)
        endHandle?.showAt(layout, selectionEnd)
    }

    private fun menuItems(): List<Triple<Int, String, (String) -> Unit>> {
        val items = ArrayList<Triple<Int, String, (String) -> Unit>>()
        if (builder.selectAllEnabled) {
            items.add(Triple(0, context.getString(R.string.select_all), { _: String -> select(0, textView.text.length) }))
        }
        if (builder.copyEnabled) {
            items.add(Triple(0, context.getString(R.string.copy), { s: String ->
                ClipboardUtils.copyToClipboard(context, s)
                dismiss()
            }))
        }
        if (builder.shareEnabled) {
            items.add(Triple(0, "分享", { s: String ->
                val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, s)
                context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                dismiss()
            }))
        }
        if (builder.searchEnabled) {
            items.add(Triple(0, "搜索", { s: String ->
                val intent = Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", s)
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                dismiss()
            }))
        }
        for (item in builder.menuItems) {
            items.add(Triple(item.iconRes, item.title, { s: String ->
                item.listener.onClick(s)
                dismiss()
            }))
        }
        return items
    }

    @SuppressLint("InflateParams")
    private fun showMenu(x: Int, y: Int) {
        if (textView.windowToken == null) return
        val root = LayoutInflater.from(context).inflate(R.layout.pop_operate, null) as LinearLayout
        for ((icon, title, action) in menuItems()) {
            val item = LayoutInflater.from(context).inflate(R.layout.item_select_text_pop, root, false)
            val iconView = item.findViewById<ImageView>(R.id.iv_pop_icon)
            if (icon != 0) iconView.setImageResource(icon) else iconView.visibility = View.GONE
            item.findViewById<TextView>(R.id.tv_pop_func).apply {
                text = title
                maxLines = builder.maxLines
                if (builder.textSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize.toFloat())
            }
            item.setOnClickListener { action(selectedText) }
            root.addView(item)
        }
        menuWindow = PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isClippingEnabled = true
            val location = IntArray(2)
            textView.getLocationInWindow(location)
            root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            showAtLocation(textView, Gravity.NO_GRAVITY, location[0] + x - root.measuredWidth / 2,
                location[1] + y - root.measuredHeight - 16)
        }
    }

    /** One end of the selection, dragged to move it. */
    private inner class Handle(private val isStart: Boolean) : View(context) {
        private val size = (builder.handleSize * resources.displayMetrics.density).toInt()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = builder.handleColor }
        private val window = PopupWindow(this, size, size).apply { isClippingEnabled = false }
        private val location = IntArray(2)

        override fun onDraw(canvas: Canvas) {
            val r = size / 2f
            canvas.drawCircle(r, r, r, paint)
            if (isStart) canvas.drawRect(r, 0f, size.toFloat(), r, paint) else canvas.drawRect(0f, 0f, r, r, paint)
        }

        fun showAt(layout: android.text.Layout, offset: Int) {
            val line = layout.getLineForOffset(offset)
            val x = layout.getPrimaryHorizontal(offset).toInt() + textView.paddingLeft - if (isStart) size else 0
            val y = layout.getLineBottom(line) + textView.paddingTop
            textView.getLocationInWindow(location)
            if (window.isShowing) {
                window.update(location[0] + x, location[1] + y, -1, -1)
            } else {
                window.showAtLocation(textView, Gravity.NO_GRAVITY, location[0] + x, location[1] + y)
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.actionMasked == MotionEvent.ACTION_MOVE) {
                textView.getLocationOnScreen(location)
                val offset = textView.getOffsetForPosition(event.rawX - location[0], event.rawY - location[1] - size)
                if (isStart) {
                    select(minOf(offset, selectionEnd), selectionEnd)
                } else {
                    select(selectionStart, maxOf(offset, selectionStart))
                }
            }
            return true
        }

        fun dismiss() = window.dismiss()
    }

    class Builder(val textView: TextView) {
        /** A menu item of the caller; gets the selected text. */
        interface MenuClickListener {
            fun onClick(selectedStr: String)
        }

        internal class MenuItem(val iconRes: Int, val title: String, val listener: MenuClickListener)

        internal var handleColor = Color.parseColor("#39A6FF")
        internal var handleSize = 22
        internal var textSize = 0
        internal var selectedBackgroundColor = Color.parseColor("#4D39A6FF")
        internal var selectAllEnabled = true
        internal var copyEnabled = true
        internal var searchEnabled = false
        internal var shareEnabled = false
        internal var maxLines = 2
        internal var maxLength = Int.MAX_VALUE
        internal val menuItems = ArrayList<MenuItem>()

        fun setHandleColor(color: Int) = apply { handleColor = color }

        /** Text size (sp) of the menu items. */
        fun setTextSize(size: Int) = apply { textSize = size }

        fun setSelectedBackgroundColor(color: Int) = apply { selectedBackgroundColor = color }

        fun setSelectAllEnabled(enabled: Boolean) = apply { selectAllEnabled = enabled }

        fun setCopyEnabled(enabled: Boolean) = apply { copyEnabled = enabled }

        fun setSearchEnabled(enabled: Boolean) = apply { searchEnabled = enabled }

        fun setShareEnabled(enabled: Boolean) = apply { shareEnabled = enabled }

        /** Lines of a menu item's title. */
        fun setMaxLines(lines: Int) = apply { maxLines = lines }

        /** Characters of a menu item's title. */
        fun setMaxLength(length: Int) = apply { maxLength = length }

        fun addMenuItem(iconRes: Int, title: String, listener: MenuClickListener) = apply {
            menuItems.add(MenuItem(iconRes, if (title.length > maxLength) title.substring(0, maxLength) else title, listener))
        }

        fun build() = SelectTextHelper(this)
    }

    companion object {
        /** The selection that is open, if any. */
        @JvmStatic
        var current: SelectTextHelper? = null
            private set
    }
}
