package slot;

import android.graphics.RectF;

/**
 * The rectangle of one row of a prompt slot, with the text range of the slot it belongs to.
 */
public class SlotRect extends RectF {
    public TextSpanRange range;

    public SlotRect(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }
}
