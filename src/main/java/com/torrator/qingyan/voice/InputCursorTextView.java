/*
 * Draws a thin blue bar after the last character and makes it blink while the view is visible.
 * onVisibilityChanged starts a self-reposting task on the main looper that flips blinkOn every 500
 * ms and requests a redraw, and onDraw paints the bar only while blinkOn is set. The task ends
 * once attached is false, which happens on becoming invisible or on detaching.
 */
package com.torrator.qingyan.voice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import app.home.ScreenUtils;

public class InputCursorTextView extends AppCompatTextView {
    public Paint cursorPaint;
    public int cursorWidth;
    public int cursorHeight;
    public int bottomOffset;
    public boolean blinkOn = false;
    public Handler handler;
    public View hostView;

    // 可见时为 true，控制闪烁任务是否继续
    public boolean attached = false;

    // 闪烁任务
    public final Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (!attached) return;
            blinkOn = !blinkOn;
            handler.postDelayed(this, 500);
            hostView.postInvalidate();
        }
    };

    public InputCursorTextView(Context context) {
        super(context);
        initCursor();
    }

    public InputCursorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCursor();
    }

    public InputCursorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCursor();
    }

    // 初始化光标
    public final void initCursor() {
        cursorWidth = ScreenUtils.dp2px(getContext(), 2);
        cursorHeight = ScreenUtils.dp2px(getContext(), 22);
        bottomOffset = ScreenUtils.dp2px(getContext(), 1);

        cursorPaint = new Paint();
        cursorPaint.setColor(Color.parseColor("#2454FF"));

        hostView = this;
        handler = new Handler(Looper.getMainLooper());
    }

    // 绘制光标
    public final void drawCursor(Canvas canvas) {
        if (cursorPaint == null) return;

        Layout layout = getLayout();
        if (layout == null) return;

        if (!blinkOn) return;

        int lineCount = layout.getLineCount();
        int lastLine = lineCount - 1;

        int lineBottom = layout.getLineBottom(lastLine);
        int lineEnd = layout.getLineEnd(lastLine);

        int x = (int) layout.getPrimaryHorizontal(lineEnd);
        // With lineBottom 100, bottom padding 10 and bottomOffset 2, y is 88 and the bar spans
        // from 88 minus cursorHeight down to 88.
        int y = lineBottom - getPaddingBottom() - bottomOffset;

        canvas.drawRect(
                x,
                y - cursorHeight,
                x + cursorWidth,
                y,
                cursorPaint
        );
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        drawCursor(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // 仅在可见时闪烁
        attached = (visibility == VISIBLE);

        // Removing pending runs first keeps repeated visibility changes from starting a second
        // chain.
        handler.removeCallbacks(blinkRunnable);

        // The run posted next flips this straight away, so a newly visible cursor starts hidden
        // and appears 500 ms later.
        blinkOn = attached;

        if (attached) {
            handler.post(blinkRunnable);
        }

        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onDetachedFromWindow() {
        // Reattaching calls onVisibilityChanged again, which restarts the blink when visible.
        attached = false;
        handler.removeCallbacks(blinkRunnable);
        super.onDetachedFromWindow();
    }
}
