package geometry;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

/**
 * Tests of a screen point against a view's bounds on screen.
 */
public final class ViewBounds {

    private ViewBounds() {
    }

    public static boolean containsPoint(View target, PointF point) {
        if (target == null || point == null) {
            return false;
        }
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        Rect bounds = new Rect(location[0], location[1],
                location[0] + target.getWidth(), location[1] + target.getHeight());
        return bounds.contains((int) point.x, (int) point.y);
    }

    /**
     * @param enabled false makes every point count as not outside
     */
    public static boolean isOutside(View target, PointF point, boolean enabled) {
        return enabled && target != null && point != null && !containsPoint(target, point);
    }
}
