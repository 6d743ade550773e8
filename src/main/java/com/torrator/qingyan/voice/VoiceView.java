/*
 * Draws a rounded background box with a row of small rounded bars used as the volume display.
 * initPaints turns base sizes into pixels using the screen density from AppConfig. onSizeChanged
 * works out how many bars fit and rebuilds them through resetBars. onDraw paints the background
 * and then steps across the bars from left to right.
 */
package com.torrator.qingyan.voice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.util.AppConfig;
import java.util.ArrayList;
import java.util.List;

public class VoiceView extends View {
    // 输入语音时的音量展示框
    public Paint activePaint, backgroundPaint;

    public int cornerRadius = 0;
    public String tag = "VoiceView";
    public final int baseBarWidth = 4;
    public final int baseGap = 4;
    public final int baseBarHeight = 30;
    public final int baseMaxHeight = 30;
    public final int baseCornerRadius = 7;
    public final int baseOffset = 50;
    public int barCount = 0;
    public int barWidth = 0;
    public int barHeight = 0;
    public int barSpacing = 0;
    public int startOffset = 0;
    public int endOffset = 0;
    public List<VoiceBar> bars = new ArrayList<>();

    public static class VoiceBar {
        public RectF rect;
        public float offset = 0;
    }

    public final void resetBars() {
        bars.clear();
        for (int i = 0; i < barCount; i++) {
            bars.add(createBar(barHeight));
        }
    }

    public VoiceView(Context context) {
        super(context);
        initPaints(context);
    }

    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public VoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public void initPaints(Context context) {
        activePaint = new Paint();
        activePaint.setColor(Color.parseColor("#2454FF")); // 长方形颜色
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setStrokeCap(Paint.Cap.ROUND);  // 设置线条端点为圆形
        activePaint.setStrokeJoin(Paint.Join.ROUND); // 设置线条连接为圆形

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#F8F8F8")); // 背景颜色
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);  // 设置线条端点为圆形
        backgroundPaint.setStrokeJoin(Paint.Join.ROUND); // 设置线条连接为圆形
        backgroundPaint.setAntiAlias(true);

        float ratio = AppConfig.getInstance().getDensity();
        // Each size is rounded by adding 0.5 before truncating. Example at density 3: cornerRadius
        // 45, barWidth and barSpacing 12, barHeight 21, and start and end offsets 90 pixels each.
        cornerRadius = (int) ((baseMaxHeight/2) * ratio + 0.5);
        barWidth = (int) (baseBarWidth * ratio + 0.5);
        barSpacing = barWidth;
        barHeight = (int) (baseCornerRadius * ratio + 0.5);
        startOffset = (int) (baseBarHeight * ratio + 0.5);
        endOffset = startOffset;
    }

    public final VoiceBar createBar(int height) {
        // The rectangle is centred on the origin, so onDraw positions each bar only by translating
        // the canvas.
        RectF rect = new RectF(-barWidth / 2, -height / 2, barWidth / 2, height / 2);
        VoiceBar bar = new VoiceBar();
        bar.rect = rect;
        return bar;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // The origin moves to the view's centre for the background, then to the left edge plus
        // startOffset. The canvas then shifts right by barWidth plus barSpacing after each bar;
        // save and restore undo all the shifts.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        canvas.drawRoundRect(-getWidth() / 2, -getHeight() / 2, getWidth() / 2, getHeight() / 2, cornerRadius, cornerRadius, backgroundPaint);
        canvas.translate(-getWidth() / 2 + startOffset, 0);
        for (VoiceBar bar : bars) {
            // 绘制条形
            canvas.drawRoundRect(bar.rect, 5, 5, activePaint);
            // 移动下一个条形的位置
            canvas.translate(barWidth + barSpacing, 0);
        }
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example at density 3 with width 1080: (1080 - 90 - 90) / (12 + 12) = 37 bars. A view
        // narrower than both offsets gives zero or a negative count, and resetBars then adds none.
        barCount = (w - startOffset - endOffset) / (barWidth + barSpacing);
        resetBars();
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
