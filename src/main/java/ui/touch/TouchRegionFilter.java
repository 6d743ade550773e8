/*
 * Decides whether a touch falls inside or outside a view. When delegate is set, both questions go
 * to it; otherwise ViewBounds tests the anchor point.
 */
package ui.touch;

import android.graphics.PointF;
import android.view.View;

import hittest.TouchHitTester;

import geometry.ViewBounds;

/**
 * 触摸区域判断：设置了 delegate 时交给 delegate 判断，否则按 anchor 坐标点判断
 */
public class TouchRegionFilter implements TouchHitTester {
    /**
     * 外部检测命中判断的委托对象
     */
    public TouchHitTester delegate;
    /**
     * 判断位置 坐标点
     */
    public PointF anchor;
    /**
     * Passed to ViewBounds.isOutside only when no delegate is set.
     */
    public boolean outsideEnabled = true;

    @Override
    public boolean isTouchInside(View target) {
        if (delegate != null) {
            return delegate.isTouchInside(target);
        }
        return ViewBounds.containsPoint(target, anchor);
    }

    @Override
    public boolean isTouchOutside(View target) {
        if (delegate != null) {
            return delegate.isTouchOutside(target);
        }
        return ViewBounds.isOutside(target, anchor, outsideEnabled);
    }
}
