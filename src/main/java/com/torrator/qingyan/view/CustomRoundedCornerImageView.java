/*
 * An ImageView that clips its image to a rectangle with the same radius on every corner. The
 * radius comes from the corner_radius attribute, and one path object is reused and rebuilt on
 * every draw from the current width and height.
 */
package com.torrator.qingyan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.torrator.qingyan.R;

import app.home.ScreenUtils;

/**
 * 全圆角图片
 */
public class CustomRoundedCornerImageView extends AppCompatImageView {

    public Path path;
    public float cornerRadius;

    public CustomRoundedCornerImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CustomRoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CustomRoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        path = new Path();
        // Without attributes, as with the one-argument constructor, cornerRadius stays 0 and the
        // corners are square.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomRoundedCornerImageView);
            try {
                // A layout that omits corner_radius gets 10dp.
                cornerRadius = typedArray.getDimension(R.styleable.CustomRoundedCornerImageView_corner_radius,ScreenUtils.dp2px(context, 10));
            } finally {
                typedArray.recycle();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // 矩形四个角的半径
        float[] radius = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        // Reset drops the previous frame's shape, so the rounded rectangle follows any size
        // change.
        path.reset();
        path.addRoundRect(new RectF(0, 0, w, h), radius, Path.Direction.CW);
        // Clipping before super.onDraw confines the image drawing to the rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
