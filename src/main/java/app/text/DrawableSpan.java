package app.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

public class DrawableSpan extends ReplacementSpan {

    public final Drawable drawable;

    public DrawableSpan(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int baseline,
                     int bottom, Paint paint) {
        // Align with the middle of text line
        Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
        // Centres the drawable on the line's midpoint. E.g. top -30, bottom 8, height 20: (8 +
        // -30) / 2 - 10 = -21, so it spans baseline-21 to baseline-1.
        int offset = (metricsInt.bottom + metricsInt.top) / 2 - drawable.getIntrinsicHeight() / 2;

        canvas.save();
        canvas.translate(x, baseline + offset);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Simply set the drawable size to its intrinsic size. If you need the drawable to be
        // resized, just set a different size.
        drawable.setBounds(0, 0, width, height);
        return width;
    }
}
