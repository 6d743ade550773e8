package blur;

import android.graphics.drawable.Drawable;

/**
 * Every setter returns the receiver so that calls can be chained.
 */
public interface BlurOptions {

    BlurOptions setOverlayColor(int overlayColor);

    BlurOptions setBlurAlgorithm(BlurAlgorithm algorithm);

    BlurOptions setBlurEnabled(boolean enabled);

    BlurOptions setBackground(Drawable drawable);

    BlurOptions setFullScreen(boolean fullScreen);

    /**
     * Sets the radius of the blur.
     *
     * @param radius blur radius
     * @return this
     */
    BlurOptions setBlurRadius(float radius);
}
