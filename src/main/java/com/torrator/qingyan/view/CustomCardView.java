/*
 * A CardView whose four corners can each have their own radius, read from the RadiusCardView
 * attributes. It clips drawing to a rounded path instead of using CardView's uniform radius. The
 * constructors funnel into the three-argument form, which loads the radii once, and onDraw
 * rebuilds the path from the current bounds on each pass.
 */
package com.torrator.qingyan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.torrator.qingyan.R;

public class CustomCardView  extends CardView {

    public float topLeftRadius;    // 左上角圆角半径
    public float topRightRadius;   // 右上角圆角半径
    public float bottomRightRadius;  // 右下角圆角半径
    public float bottomLeftRadius;   // 左下角圆角半径
    public CustomCardView(Context context) {
        this(context,null);
    }

    public CustomCardView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The built-in radius is zeroed so that only the per-corner clip shapes the corners.
        setRadius(0);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadiusCardView);
        // Each corner defaults to 0, a square corner, when its attribute is absent.
        topLeftRadius = typedArray.getDimension(R.styleable.RadiusCardView_rcv_topLeftRadiu, 0);
        topRightRadius = typedArray.getDimension(R.styleable.RadiusCardView_rcv_topRightRadiu, 0);
        bottomRightRadius = typedArray.getDimension(R.styleable.RadiusCardView_rcv_bottomRightRadiu, 0);
        bottomLeftRadius = typedArray.getDimension(R.styleable.RadiusCardView_rcv_bottomLeftRadiu, 0);
        typedArray.recycle();
        setBackground(new ColorDrawable());
    }

    /**
     * The drawing rect includes the scroll offset, so the clip follows the visible area.
     */
    private RectF getRectF() {
        Rect rect = new Rect();
        getDrawingRect(rect);
        return new RectF(rect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 创建圆角Path
        Path path = new Path();
        RectF rectF = getRectF();
        // Path.addRoundRect takes an x and a y radius per corner, in the order top-left,
        // top-right, bottom-right, bottom-left, so each radius fills both of its slots.
        float[] radii = new float[8];
        radii[0] = radii[1] =topLeftRadius;
        radii[2] = radii[3] =topRightRadius;
        radii[4] = radii[5] =bottomRightRadius;
        radii[6] = radii[7] =bottomLeftRadius;
        // 设置圆角矩形的圆角半径
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        // 只在圆角区域内绘制
        canvas.clipPath(path, Region.Op.INTERSECT);
        super.onDraw(canvas);
    }
}
