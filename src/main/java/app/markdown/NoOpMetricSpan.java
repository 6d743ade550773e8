/*
 * Metric-affecting span that adds its shift, fixed at 0, to the paint's baseline shift, leaving
 * drawing and measuring unchanged.
 */
package app.markdown;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class NoOpMetricSpan extends MetricAffectingSpan {

    // 基线偏移量，为0
    public final float shift;

    public NoOpMetricSpan() {
        this.shift = 0.0f; // 偏移量为0
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.baselineShift += shift;
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        tp.baselineShift += shift;
    }
}
