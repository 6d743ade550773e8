/*
 * Handles TextView touches: a release over a ClickableSpan runs its click and consumes the event;
 * a release elsewhere first moves the selection, then LinkMovementMethod handling runs.
 * getInstance creates the shared instance lazily.
 */
package app.markdown;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableLinkMovementMethod extends LinkMovementMethod {

    public static ClickableLinkMovementMethod instance;

    public static ClickableLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickableLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates are view-relative; removing padding and adding scroll converts
            // them to layout coordinates for the line and offset lookups.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // 尝试点击 ClickableSpan
            ClickableSpan[] linkSpans = buffer.getSpans(off, off, ClickableSpan.class);
            // Only the first span at the offset is clicked. On a miss the cursor goes one past the
            // tapped offset unless that is the last character: in a 10-character buffer offset 3
            // gives 4, offset 9 stays 9.
            if (linkSpans.length != 0) {
                linkSpans[0].onClick(widget);
                return true;
            } else {
                // 未到倒数第一个字符前时，将光标后移一个字符
                Selection.setSelection(buffer, off < buffer.length() - 1 ? off + 1 : off);
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

}
