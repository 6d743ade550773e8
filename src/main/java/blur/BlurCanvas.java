/*
 * Plain Canvas drawing into a bitmap, told apart from other canvases only by its type.
 */
package blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BlurCanvas extends Canvas {

    public BlurCanvas(Bitmap bitmap) {
        super(bitmap);
    }
}
