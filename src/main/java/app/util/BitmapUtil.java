/*
 * Static helpers for decoding, downscaling and rotating bitmaps. compressToSampleSize round-trips
 * a bitmap through JPEG bytes and asks calculateSampleSize for a decode sample size.
 * readRotationDegrees and correctOrientation map the three rotation values of the EXIF orientation
 * tag to 90, 180 or 270 degrees, and correctOrientation applies the result with rotateBitmap.
 * loadBitmapFromUri needs AppContext to be initialised first.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapUtil {

    /**
     * Returns the smaller of the two rounded size ratios, or 1 when the bounds already fit.
     * Example: a 4000x3000 image against a 1000x1000 limit gives ratios 4 and 3, so the result is
     * 3. A ratio can round to 0 (a width of 400 against 1000), and BitmapFactory treats that like
     * 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, float maxWidth, float maxHeight) {
        int i = 1;

        if (options.outHeight > maxHeight || options.outWidth > maxWidth) {
            int heightRatio = Math.round(options.outHeight / maxHeight);
            int widthRatio = Math.round(options.outWidth / maxWidth);
            if (heightRatio >= widthRatio) {
                heightRatio = widthRatio;
            }
            return heightRatio;
        }
        return i;
    }

    public static Bitmap compressToSampleSize(Bitmap bitmap, float maxWidth, float maxHeight) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The size check below counts whole KiB, so quality 50 is used only when the quality-100
        // output reaches 1025 KiB.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        // Recompressing at the same quality gives the same size, so a single retry is enough
        if (byteArrayOutputStream.toByteArray().length / 1024 > 1024) {
            byteArrayOutputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        }
        InputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This decode only fills outWidth and outHeight for calculateSampleSize and uses up its
        // stream. That is why the final decode reads a new stream over the same bytes.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(byteArrayInputStream, null, options);
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options, maxWidth, maxHeight);
        return BitmapFactory.decodeStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), null, options);
    }

    public static int readRotationDegrees(InputStream inputStream) throws IOException {
        int orientation;
        int degrees = 0;
        // Up to API 23 orientation stays 0, which matches no case below, so 0 is returned.
        // Mirrored and other tag values also give 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            orientation = ExifUtils.openExif(inputStream).getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
        } else {
            orientation = degrees;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        }
        return degrees;
    }

    public static Bitmap loadBitmapFromUri(Activity activity, Uri uri) {
        // Returns null for a null Uri, an empty path, a stream that cannot be opened or an
        // IOException. decodeStream also yields null for data it cannot decode.
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            return null;
        }
        try (InputStream in = AppContext.getInstance().getContext().getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isImageUri(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        String type = context.getContentResolver().getType(uri);
        return type != null && type.startsWith("image/");
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap correctOrientation(Context context, Bitmap bitmap, Uri uri) throws IOException {
        ExifInterface exifInterface;
        int orientation;
        // The tag is read and the stream closed before the bitmap null check, so an IOException
        // can surface even when bitmap is null. Up to API 23 the Uri's path is opened as a file
        // instead of the stream.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                exifInterface = ExifUtils.openExif(inputStream);
            } else {
                exifInterface = new ExifInterface(uri.getPath());
            }
            orientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
        }
        if (bitmap == null) {
            return null;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return rotateBitmap(bitmap, 180);
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return rotateBitmap(bitmap, 90);
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return rotateBitmap(bitmap, 270);
        }
        return bitmap;
    }
}
