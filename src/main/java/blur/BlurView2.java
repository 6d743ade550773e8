package blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Blur controller that draws the root view into a downscaled bitmap, blurs it with the
 * {@link BlurAlgorithm} and draws the result on the view's canvas, followed by the overlay color.
 * <p>
 * Call destroy() to stop capturing and release the blur algorithm.
 *
 */
public final class BlurView2 implements BlurController {

    public float blurRadius = 16.0F;
    /**
     * Rect used to obtain the Root location on the screen.
     */
    public final int[] rootLocation = new int[2];
    /**
     * Rect used to obtain the BlurView location on the screen.
     */
    public final int[] viewLocation = new int[2];

    public final ViewGroup rootView;

    public BlurAlgorithm algorithm;

    public BlurCanvas blurCanvas;

    public final View view;

    public final BlurSizer sizer = new BlurSizer(8.0F);

    public boolean ready;
    /**
     * The cached bitmap that will be blurred once {@link #captureAndBlur()} is called.
     */
    public Bitmap bitmap;
    /**
     * Background drawn into the blur canvas before the root view.
     */
    public Drawable background;
    /**
     * Paint used to scale the captured bitmap (downsampled) by the proper factor.
     */
    public final Paint paint;

    /**
     * whether the blur canvas is aligned once for full screen mode.
     */
    public boolean fullScreen;

    public float scaleFactor = 1f;

    public boolean enabled = true;

    public int overlayColor;

    /**
     * While registered, this captures and blurs before every frame. Returning true lets the frame
     * draw.
     */
    public final ViewTreeObserver.OnPreDrawListener preDrawListener =
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    captureAndBlur();
                    return true;
                }
            };

    public BlurView2(View view, ViewGroup rootView, int _overlayColor) {
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        this.rootView = rootView;
        this.view = view;
        this.overlayColor = _overlayColor;
        algorithm = new DefaultBlurAlgorithm();
        // An unmeasured view has zero size, so resize leaves ready false until updateSize runs
        // with real sizes.
        resize(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    public BlurOptions setOverlayColor(int color) {
        if (overlayColor != color) {
            overlayColor = color;
            view.invalidate();
        }
        return this;
    }

    @Override
    public BlurOptions setBlurAlgorithm(BlurAlgorithm blurAlgorithm) {
        algorithm = blurAlgorithm;
        return this;
    }

    @Override
    public BlurOptions setBlurEnabled(boolean _enabled) {
        enabled = _enabled;
        // Removing first means enabling twice never registers the listener twice.
        view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        if (_enabled) {
            view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
        return this;
    }

    @Override
    public BlurOptions setBackground(Drawable backgroundDrawable) {
        background = backgroundDrawable;
        return this;
    }

    @Override
    public void destroy() {
        //Stop capturing.
        setBlurEnabled(false);
        algorithm.destroy();
        // With ready false, draw and captureAndBlur return early.
        ready = false;
    }

    @Override
    public BlurOptions setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    @Override
    public void updateSize() {
        resize(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    public boolean draw(Canvas canvas) {
        if (!enabled || !ready) {
            return true;
        }
        // Returning false while rootView is being drawn into this controller's own canvas keeps
        // the view out of its own blur.
        if (canvas instanceof BlurCanvas) {
            return false;
        }
        captureAndBlur();
        canvas.save();
        // The bitmap is downscaled, so the canvas is scaled up to stretch it over the view. For
        // example, a 1080-wide view with a 192-wide bitmap scales by 5.625.
        canvas.scale(scaleFactor, scaleFactor);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
        // Drawn after restore, so the overlay covers the view at full size.
        if (overlayColor != 0) {
            canvas.drawColor(overlayColor);
        }
        return true;
    }

    @Override
    public BlurOptions setBlurRadius(float radius) {
        this.blurRadius = radius;
        return this;
    }

    /**
     * Allocates a new bitmap with the downscaled size of the View.
     *
     * @param measuredWidth  Width of blur view (not blurred).
     * @param measuredHeight Height of blur view (not blurred).
     */
    public final void allocateBitmap(int measuredWidth, int measuredHeight) {
        BlurSizer.Size size = sizer.computeSize(measuredWidth, measuredHeight);
        scaleFactor = size.scaleFactor;
        // A new bitmap is allocated on every call, in the pixel config the algorithm asks for.
        bitmap = Bitmap.createBitmap(size.width, size.height, algorithm.getConfig());
    }

    public final void applyBlur() {
        bitmap = algorithm.blur(bitmap, blurRadius);
        // An algorithm that returns a different bitmap would leave blurCanvas on the old one, so
        // the canvas is pointed at the result.
        if (!algorithm.isInPlace()) {
            blurCanvas.setBitmap(bitmap);
        }
    }

    public void resize(int measuredWidth, int measuredHeight) {
        // With a zero side there is no bitmap to allocate, and ready keeps its previous value.
        if (sizer.hasZeroDimension(measuredWidth, measuredHeight)) {
            //nothing to draw at this size
            view.setWillNotDraw(true);
            return;
        }
        view.setWillNotDraw(false);
        allocateBitmap(measuredWidth, measuredHeight);
        blurCanvas = new BlurCanvas(bitmap);
        ready = true;
        // In full-screen mode the offset is applied once here and stays on the canvas. Otherwise
        // captureAndBlur applies it on each frame inside save and restore.
        if (fullScreen) {
            alignCanvas();
        }
    }

    public final void alignCanvas() {
        rootView.getLocationOnScreen(rootLocation);
        view.getLocationOnScreen(viewLocation);
        int left = viewLocation[0] - rootLocation[0];
        int top = viewLocation[1] - rootLocation[1];
        //align Canvas relative along with contentView position.
        float dx = -left / scaleFactor;
        float dy = -top / scaleFactor;
        blurCanvas.translate(dx, dy);
        blurCanvas.scale(1 / scaleFactor, 1 / scaleFactor);
    }


    public void captureAndBlur() {
        if (!enabled || !ready) {
            return;
        }
        //Obtain background.
        if (background == null) {
            // Clears the previous frame when there is no background to paint over it.
            bitmap.eraseColor(Color.TRANSPARENT);
        } else {
            background.draw(blurCanvas);
        }
        if (fullScreen) {
            // The canvas already holds the alignment applied in resize.
            rootView.draw(blurCanvas);
        } else {
            blurCanvas.save();
            alignCanvas();
            rootView.draw(blurCanvas);
            blurCanvas.restore();
        }
        applyBlur();
    }

}
