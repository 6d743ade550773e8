package app.util;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import androidx.core.util.Pair;

import logging.Logger2;
public abstract class ImageUtils {
    /**
     * Returns "999" when either side is under 300 px. It returns "0" when the aspect ratio is
     * within 2:1 either way, "2" for wider images and "1" for taller ones. For example, 1200x400
     * has a ratio of 3 and gives "2", 400x1000 gives "1", and 600x1200 sits exactly at 2 and gives
     * "0". A file BitmapFactory cannot read reports -1 for both sides and so lands in "999".
     */
    public static String classifyImage(String path) {
        Pair<Integer, Integer> size = readImageSize(path);
        if (size == null) {
            return "0";
        }
        float w = size.first;
        float h = size.second;

        if (w < 300 || h < 300) {
            return "999";
        }

        float ratio = w / h;
        if (ratio <= 2 && (h / w) <= 2) {
            return "0";
        }

        if (isWider(w, h)) return "2";
        if (isTaller(w, h)) return "1";

        return "0";
    }

    /**
     * Only the three pure rotation tags map to degrees. Any other orientation, and any failure to
     * read the file, gives 0.
     */
    public static int getExifRotation(String filePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Logger2.debug("ImageUtils", "getExifRotation image's orientation: " + orientation);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        } catch (Exception e) {
            Logger2.error("ImageUtils", "failed to getExifRotation.", e);
        }
        return degree;
    }

    public static Pair<Integer, Integer> readImageSize(String path) {
        int rotation = getExifRotation(path);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;

        int width;
        int height;
        // A 4000x3000 file tagged 90 degrees is reported as 3000x4000.
        if(rotation == 90 || rotation == 270){
            width = originalHeight;
            height = originalWidth;
        } else {
            width = originalWidth;
            height = originalHeight;
        }

        Logger2.debug("ImageUtils", "gotoEditPage image's Width: " + width + ", Height: " + height + ", rotation:" + rotation);
        return new Pair<>(width, height);
    }

    public static boolean isWider(float w, float h) {
        return w > h;
    }

    public static boolean isTaller(float w, float h) {
        return w < h;
    }

    // 获取在ImageView控件中的展示尺寸
    public static Pair<Float, Float> getDisplaySize(ImageView imageView) {
        if (imageView == null || imageView.getDrawable() == null) {
            return null;
        }
        Drawable drawable = imageView.getDrawable();
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        RectF bounds = new RectF(0, 0, intrinsicWidth, intrinsicHeight);
        Matrix matrix = imageView.getImageMatrix();
        RectF trans = new RectF();
        matrix.mapRect(trans, bounds);
        float drawW = trans.width();
        float drawH = trans.height();
        return new Pair<>(drawW, drawH);
    }
}
