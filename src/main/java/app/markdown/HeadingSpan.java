/*
 * Sets font size and weight by heading level, applied both when drawing and when measuring so line
 * heights match the drawn text. Level 1 gets 20sp bold, level 2 gets 18sp bold, and any other
 * level gets 15sp normal.
 */
package app.markdown;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;

public class HeadingSpan extends MetricAffectingSpan {
    public final Context context;
    public final int level;

    public HeadingSpan(Context context, int level) {
        this.context = context;
        this.level = level;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applyHeadingStyle(tp);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        applyHeadingStyle(tp);
    }

    public final void applyHeadingStyle(TextPaint tp) {
        if (level == 1) {  // H1
            // applyDimension turns sp into pixels using the display's scaled density; at a scaled
            // density of 2.0, 20sp becomes 40 pixels.
            tp.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    20f,
                    context.getResources().getDisplayMetrics()));
            tp.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        } else if (level == 2) {  // H2
            tp.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    18f, // Larger than default but smaller than H1
                    context.getResources().getDisplayMetrics()));
            tp.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        } else {  // Other levels
            // Levels above 2, zero and negative values all land here, and the weight is reset to
            // normal.
            tp.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    15f, // Default text size
                    context.getResources().getDisplayMetrics()));
            tp.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        }
    }
}
