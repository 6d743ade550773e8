package blur;

import android.graphics.Bitmap;

/**
 * The algorithm a blur controller starts with until one is set: it leaves the bitmap as it is.
 */
public class DefaultBlurAlgorithm implements BlurAlgorithm {
    @Override
    public Bitmap blur(Bitmap bitmap, float radius) {
        return bitmap;
    }

    @Override
    public boolean isInPlace() {
        return true;
    }

    @Override
    public Bitmap.Config getConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    @Override
    public void destroy() {
    }
}
