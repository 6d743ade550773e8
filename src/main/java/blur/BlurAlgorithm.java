package blur;

import android.graphics.Bitmap;

/**
 * blur algorithm. give bitmap provided. return an blurred version of bitmap.
 *
 */
public interface BlurAlgorithm {
    /**
     * @param bitmap The bitmap to blur.
     * @param radius blur radius.
     * @return the blurred bitmap.
     */
    Bitmap blur(Bitmap bitmap, float radius);

    /**
     * @return true if the input bitmap is blurred in place, false otherwise.
     */
    boolean isInPlace();

    /**
     * @return type of pixels.
     */
    Bitmap.Config getConfig();

    /**
     * Release any held resources.
     */
    void destroy();
}
