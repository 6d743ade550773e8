package blur;

import android.graphics.Canvas;

/**
 * An interface for driving blur-related operations.
 * <p>
 * This interface is responsible for blurring a given View's contents
 * and should be able to capture its contents as a bitmap, and blur that
 * bitmap.
 *
 */
public interface BlurController extends BlurOptions {
    /**
     * resize and init bitmap caches
     */
    void updateSize();

    /**
     * Draws blurred content on the provided canvas.
     *
     * @param canvas - canvas where the blurred content is drawn.
     * @return false if the canvas is the internal blur canvas, true otherwise.
     */
    boolean draw(Canvas canvas);


    /**
     * Release surfaces and contexts that can still be held.
     */
    void destroy();

}
