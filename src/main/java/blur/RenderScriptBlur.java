/*
 * Blurs a bitmap in place with the RenderScript intrinsic blur over 8-bit RGBA elements. Each call
 * wraps the bitmap in a fresh input allocation. One output allocation is reused while the bitmap's
 * width and height match the cached size, and is recreated when they change. The result is copied
 * back into the given bitmap, so isInPlace returns true and getConfig requests ARGB_8888. destroy
 * releases the script, the context and any output allocation.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blur algorithm that uses RenderScript Blur.
 *
 */
public final class RenderScriptBlur implements BlurAlgorithm {

    /**
     * RenderScript context.
     */
    public final RenderScript renderScript;
    /**
     * Intrinsic blur script.
     */
    public final ScriptIntrinsicBlur blurScript;
    /**
     * Size of the cached output allocation.
     */
    public int cachedWidth = -1;
    /**
     * Starting at -1 makes the first sizeMatches call fail, so the first blur creates the output
     * allocation.
     */
    public int cachedHeight = -1;
    public Allocation outputAllocation;


    public RenderScriptBlur(Context context) {
        this.renderScript = RenderScript.create(context);
        this.blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    @Override
    public Bitmap.Config getConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    @Override
    public boolean isInPlace() {
        return true;
    }

    /**
     * Blur the given bitmap in place and return it.
     */
    @Override
    public final Bitmap blur(Bitmap bitmap, float radius) {
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
        /*
         * Recreate the output allocation as needed.
         */
        if (!sizeMatches(bitmap)) {
            if (outputAllocation != null) {
                outputAllocation.destroy();
            }
            // The output takes the input's type, so copyTo below writes back the same dimensions
            // and element layout.
            outputAllocation = Allocation.createTyped(renderScript, tmpIn.getType());
            cachedWidth = bitmap.getWidth();
            cachedHeight = bitmap.getHeight();
        }

        blurScript.setRadius(radius);
        blurScript.setInput(tmpIn);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(bitmap);
        // The input allocation is per call and released here, unlike the cached output.
        tmpIn.destroy();
        return bitmap;
    }

    public final boolean sizeMatches(Bitmap bitmap) {
        return bitmap.getHeight() == cachedHeight && bitmap.getWidth() == cachedWidth;
    }

    @Override
    public final void destroy() {
        blurScript.destroy();
        renderScript.destroy();
        if (outputAllocation != null) {
            outputAllocation.destroy();
        }
    }
}
