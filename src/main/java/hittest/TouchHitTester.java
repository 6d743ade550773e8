package hittest;

import android.view.View;

/**
 * Decides whether the current touch lies inside or outside a view.
 */
public interface TouchHitTester {
    boolean isTouchInside(View target);

    boolean isTouchOutside(View target);
}
