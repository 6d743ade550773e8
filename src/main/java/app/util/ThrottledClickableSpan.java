/*
 * Forwards clicks on a text span to a SpanClickListener at most once per second, and lets the same
 * listener restyle the span's paint.
 */
package app.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 点击间隔大于指定值才响应
 */
public class ThrottledClickableSpan extends ClickableSpan {
    public SpanClickListener listener;
    public long lastClickTime = 0;

    public ThrottledClickableSpan(SpanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // A click fires only if more than 1000 ms have passed since the last one that fired;
        // lastClickTime updates even when listener is null.
        if (currentTime - lastClickTime > 1000) {
            if (listener != null) {
                listener.onClick(view);
            }
            lastClickTime = currentTime;
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The default link color and underline are applied first, so the listener's changes
        // override them.
        super.updateDrawState(ds);
        if (listener != null) listener.updateDrawState(ds);
    }

    /**
     * 点击与绘制样式回调
     **/
    public interface SpanClickListener {
        /** 具体的点击事件回调 */
        void onClick(View view);

        /** 用于改变 span 的样式，如颜色、下划线等 */
        void updateDrawState(TextPaint ds);
    }
}
