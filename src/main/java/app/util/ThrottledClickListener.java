/*
 * Wraps a click callback so that any tap within one second of the last accepted tap is dropped.
 */
package app.util;

import android.view.View;

/**点击间隔大于指定值才响应*/
public class ThrottledClickListener implements View.OnClickListener {
    public ClickListener listener;
    public long lastClickTime = 0;

    public ThrottledClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // lastClickTime moves only on accepted clicks: taps 600 ms and 1100 ms after an accepted
        // one are dropped and fired, respectively.
        if (currentTime - lastClickTime > 1000) {
            if (listener != null) {
                listener.onClick(view);
            }
            lastClickTime = currentTime;
        }
    }

    public interface ClickListener {
        void onClick(View view);
    }
}
