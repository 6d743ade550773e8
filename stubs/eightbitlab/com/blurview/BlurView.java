// Stand-in for BlurView's view class (eightbitlab.com.blurview.BlurView; the library is served by
// JitPack only, not Maven Central). The blur itself is the app's copy of the library's controller,
// blur.BlurView2: this FrameLayout hands it its size and lets it draw the blurred root behind the
// children.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import blur.BlurController;
import blur.BlurOptions;
import blur.BlurView2;
import blur.NoOpBlurController;

public class BlurView extends FrameLayout {
    private BlurController controller = new NoOpBlurController();

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Blurs what rootView draws behind this view. */
    public BlurOptions setupWith(ViewGroup rootView) {
        controller.destroy();
        BlurView2 blur = new BlurView2(this, rootView, 0);
        controller = blur;
        return blur;
    }

    @Override
    public void draw(Canvas canvas) {
        if (controller.draw(canvas)) {
            super.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        controller.updateSize();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        controller.setBlurEnabled(false);
    }
}
