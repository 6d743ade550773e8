/*
 * A Glide transformation that redraws a bitmap clipped to a rectangle with separate radii for each
 * corner, then optionally strokes a border along the same shape. The disk cache key covers all six
 * settings, so different settings produce different cache entries.
 */
package app.popup;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {

    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;
    public int strokeColor;
    public float strokeWidth;

    public RoundedCornersTransformation(float topLeftRadius, float topRightRadius,
                                        float bottomLeftRadius, float bottomRightRadius,
                                        int strokeColor, float strokeWidth) {
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.bottomRightRadius = bottomRightRadius;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output keeps the source bitmap's own size; outWidth and outHeight do not affect it.
        Bitmap roundedBitmap = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // CLAMP tiling with a rectangle exactly the size of the bitmap maps each source pixel one
        // to one onto the rounded shape.
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));

        Path path = new Path();
        // addRoundRect takes four x/y pairs in clockwise order starting at the top left, which is
        // why bottom right comes before bottom left. Equal x and y values give circular corners.
        float[] radii = {
                topLeftRadius, topLeftRadius, // Top left radius in pixels
                topRightRadius, topRightRadius, // Top right radius in pixels
                bottomRightRadius, bottomRightRadius, // Bottom right radius in pixels
                bottomLeftRadius, bottomLeftRadius  // Bottom left radius in pixels
        };
        path.addRoundRect(new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight()), radii, Path.Direction.CW);
        canvas.drawPath(path, paint);

        // The border is drawn only for a positive strokeWidth; zero or negative leaves just the
        // clipped image.
        if (strokeWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(strokeColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(strokeWidth);

            // A stroke is centred on its path, so insetting by half the width keeps it inside the
            // bitmap. Example: strokeWidth 4 gives inset 2, so the stroke covers pixels 0 to 4
            // from each edge.
            float inset = strokeWidth / 2;
            RectF insetRect = new RectF(inset, inset, toTransform.getWidth() - inset, toTransform.getHeight() - inset);
            path.reset();
            path.addRoundRect(insetRect, radii, Path.Direction.CW); // Use radii array again
            canvas.drawPath(path, borderPaint);
        }

        return roundedBitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Every field goes into the key string, so changing any radius, the colour or the width
        // produces a new disk cache entry.
        messageDigest.update(("CustomRoundedCornersTransformation" + topLeftRadius + topRightRadius + bottomLeftRadius + bottomRightRadius + strokeColor + strokeWidth).getBytes(Key.CHARSET));

    }
}
