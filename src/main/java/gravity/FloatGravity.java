package gravity;

import android.view.Gravity;

/**
 * Where a floating window sits in its activity.
 */
public final class FloatGravity {
    public static final int LEFT = Gravity.START | Gravity.TOP;

    private FloatGravity() {
    }
}
