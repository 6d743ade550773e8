/*
 * Paints maskColor over the whole view, leaving a circular hole when circular is set, by clipping
 * out maskPath with a difference clip. onDraw reads bounds, maskPath, circleBounds, radius and
 * maskColor without checks, so they must be assigned before the first draw. dispatchTouchEvent
 * remembers the last UP event and forgets it on DOWN.
 */
package com.torrator.qingyan.core.widget.floatlayer.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

public class MaskingView extends View {
    public Rect bounds;
    public Path maskPath;
    public boolean circular;
    public RectF circleBounds;
    public float radius;
    public int maskColor;
    public interface OnMaskViewClickListener {
    }
    public MotionEvent lastTouchEvent;

    public MaskingView(Context context) {
        super(context);
    }

    public void setOnMaskViewClick(OnMaskViewClickListener listener) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Keeps a reference to the UP event object itself, which stays set until the next DOWN
            // clears it.
            lastTouchEvent = event;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchEvent = null;
        }
        return super.dispatchTouchEvent(event);
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

            int translateY = bounds.top;
            int translateX = bounds.left;

            int saveCount = canvas.save();

            // The path is rebuilt on every draw; when circular is false it stays empty, the
            // difference clip removes nothing, and the mask covers the whole view.
            maskPath.reset();
        if (circular) {
            // The circle is centred on circleBounds, but its size comes from radius, not from the
            // rectangle.
            maskPath.addCircle(circleBounds.centerX(), circleBounds.centerY(), radius, Path.Direction.CCW);
        }

            // This inner save and the restore below limit both clips to the mask fill.
            int saveCount2 = canvas.save();

            // 在镂空区域之外绘制遮罩颜色
            canvas.clipRect(0, 0, getMeasuredWidth(), getMeasuredHeight());
            canvas.clipPath(maskPath, Region.Op.DIFFERENCE);
            canvas.drawColor(maskColor);


            canvas.restoreToCount(saveCount2);

            canvas.translate(translateX, translateY);

            canvas.restoreToCount(saveCount);


    }
    }
