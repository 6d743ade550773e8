/*
 * A LottieAnimationView subclass that adds a clip path and a rectangle field; its onDraw calls the
 * parent directly, so the animation draws without any clipping.
 */
package com.torrator.qingyan.core.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class LottieAnimationCircleView extends LottieAnimationView {

    public Path clipPath = new Path();
    public RectF rect;

    public LottieAnimationCircleView(Context context) {
        super(context);
        init(null);
    }

    public LottieAnimationCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LottieAnimationCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Creates an empty RectF; attrs is accepted but not read.
     */
    public final void init(AttributeSet attrs) {
        rect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
