/*
 * Draws its own fixed text followed by a drawable icon in place of the spanned characters, using
 * its own color and text size. getSize reserves the text width plus padding plus icon width, and
 * draw paints the text at the baseline with the icon to its right.
 */
package app.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class IconTextSpan extends ReplacementSpan {
    public final String text;
    public final int color;
    public final float textSize;
    public final Drawable icon;
    public final int iconPadding; // px

    public IconTextSpan(Context context, String text, int color, float textSizePx, int iconResId, int iconPaddingDp) {
        this.text = text;
        this.color = color;
        this.textSize = textSizePx;
        this.icon = ContextCompat.getDrawable(context, iconResId);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        // The padding arrives in dp and is stored in pixels, so 4dp at density 2 becomes 8px.
        this.iconPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, iconPaddingDp, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(this.text);
        int iconWidth = icon != null ? icon.getBounds().width() : 0;
        // For example, a text 40px wide with 8px padding and a 24px icon reserves 72px, and a
        // missing icon adds no width. Both methods change the shared paint's text size.
        return (int) (textWidth + iconPadding + iconWidth);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        paint.setColor(color);
        paint.setTextSize(textSize);

        // Draw the text
        canvas.drawText(this.text, x, y, paint);

        if (icon != null) {
            // Draw the icon to the right of text
            float textWidth = paint.measureText(this.text);
            int align =  ScreenUtils.dp2px(2f);
            int iconLeft = (int) (x + textWidth + iconPadding);
            // Centers the icon on a point half the ascent above the baseline, then nudges it down
            // 2dp: with y 100, ascent -30, icon height 20 and a 4px nudge, the top is 100 - 15 -
            // 10 + 4 = 79.
            int iconTop = y + paint.getFontMetricsInt().ascent / 2 - icon.getBounds().height() / 2 +align ;
            canvas.save();
            canvas.translate(iconLeft, iconTop);
            icon.draw(canvas);
            canvas.restore();
        }
    }
}
