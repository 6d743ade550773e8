/*
 * Implements every BlurController operation as a no-op: each setter returns this without storing
 * anything, draw returns true, and updateSize and destroy do nothing.
 */
package blur;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class NoOpBlurController implements BlurController {

    @Override
    public BlurOptions setOverlayColor(int overlayColor) {
        return this;
    }

    @Override
    public BlurOptions setBlurAlgorithm(BlurAlgorithm algorithm) {
        return this;
    }

    @Override
    public BlurOptions setBlurEnabled(boolean enabled) {
        return this;
    }

    @Override
    public BlurOptions setBackground(Drawable drawable) {
        return this;
    }

    @Override
    public void updateSize() {

    }

    @Override
    public boolean draw(Canvas canvas) {
        // Returning true matches what BlurView2 returns when blur is disabled or not ready.
        return true;
    }

    @Override
    public BlurOptions setBlurRadius(float radius) {
        return this;
    }

    @Override
    public void destroy() {

    }

    @Override
    public BlurOptions setFullScreen(boolean fullScreen) {
        return this;
    }
}
