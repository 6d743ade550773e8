/*
 * Glide transformation that redraws a bitmap with rounded corners and a stroked border. transform
 * paints the source through a clamped BitmapShader into a rounded rectangle inset by borderWidth,
 * then strokes the same rectangle with the border paint set up in the constructor.
 * updateDiskCacheKey puts those same parameters into Glide's cache key, so each combination of
 * settings is cached separately.
 */
package app.popup;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedCornersTransformation2 extends BitmapTransformation {
    public final int radius;
    public final int borderWidth;
    public final int diameter;
    public final Paint borderPaint;

    public RoundedCornersTransformation2(int radius, int borderWidth, int borderColor, float strokeWidth) {
        this.radius = radius;
        this.borderWidth = borderWidth;
        this.diameter = radius * 2;

        // 初始化边框画笔
        this.borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // 获取输出位图
        Bitmap output = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The canvas draws onto a pooled bitmap the size of the source; outWidth and outHeight are
        // not used, so any resizing has to happen in an earlier transformation.
        Canvas canvas = new Canvas(output);

        // 绘制圆角矩形
        RectF rectF = new RectF(borderWidth, borderWidth, toTransform.getWidth() - borderWidth, toTransform.getHeight() - borderWidth);
        // The rectangle is inset by borderWidth on every side: a 200x100 source with borderWidth 4
        // spans (4,4) to (196,96), leaving a transparent frame outside it. The border stroke drawn
        // next is centred on this same edge, so half of strokeWidth lies over the image and half
        // over the frame.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // 绘制边框
        canvas.drawRoundRect(rectF, radius, radius, borderPaint);

        return output;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Radius, borderWidth, border color and stroke width enter the cache key. Any other change
        // to the drawn output needs a key change too, or cached results are reused.
        String id = "com.example.glide.RoundedCornersTransformation" + radius + "," + borderWidth
                + "," + borderPaint.getColor() + "," + borderPaint.getStrokeWidth();
        messageDigest.update((id).getBytes(Key.CHARSET));
    }
}
