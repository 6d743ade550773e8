/*
 * An AppCompatImageView that clips its drawing to the largest circle centred in the view, so the
 * image appears round.
 */
package com.torrator.qingyan.core.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {
    public Path clipPath = new Path();
    public RectF rect;
    public CircleImageView(Context context) {
        super(context);
        initRect(null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRect(attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRect(attrs);
    }

    /**
     * Creates an empty RectF; attrs is accepted but not read. Every constructor calls it.
     */
    public final void initRect(AttributeSet attrs) {
        rect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // For example, a 200x120 view gives radius 60 centred at (100, 60), so the left and right
        // edges are cut away.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // The clip is set before super.onDraw so the image drawing is confined to the circle.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
