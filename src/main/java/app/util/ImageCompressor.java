/*
 * Shrinks an image file to fit a byte budget and hands the bytes to a CompressCallback, posted
 * through MainHandler. compressImageAsync runs the work on ThreadPool's executor, while
 * compressImage and compressImageSync run it on the calling thread. The file is first decoded and
 * returned unchanged if it is already under the budget. Otherwise it is rotated according to its
 * EXIF orientation and re-encoded at falling quality until it fits. Every outcome is delivered
 * through a posted notify or deliver method, except a null callback, which makes the method return
 * silently.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import logging.Logger2;

public abstract class ImageCompressor {

    /**
     * onSuccess receives the encoded bytes; onError receives a message when the file is null or
     * cannot be decoded.
     */
    public interface CompressCallback {
        void onSuccess(byte[] compressedData);
        void onError(String message);
    }

    /**
     * Runs the whole compression on the caller's thread; only the callback is posted.
     */
    public static void compressImage(
            final File originFile,
            final long upLoadSize,
            final CompressCallback callback) {
        compressImageSync(originFile, upLoadSize, callback);
    }

    /**
     * 同步压缩方法
     */
    public static void compressImageSync(
            final File originFile,
            final long upLoadSize,
            final CompressCallback callback) {
        if (callback == null) {
            return;
        }
        if (originFile == null) {
            new MainHandler().post(() -> notifyNullFileError(callback));
            return;
        }

        // Decoding happens before the size check, so an undecodable file is rejected even when it
        // would fit the budget.
        Bitmap bitmap = BitmapFactory.decodeFile(originFile.getAbsolutePath());
        if (bitmap == null) {
            new MainHandler().post(() -> notifyDecodeError(callback));
            return;
        }

        Logger2.d("qingying_log", "origin size: " + originFile.length());
        // Files already under the budget skip rotation and re-encoding, so their original bytes
        // are delivered with any EXIF orientation tag intact.
        if (originFile.length() < upLoadSize) {
            byte[] imageData = readFileBytes(originFile);
            new MainHandler().post(() -> deliverOriginal(callback, imageData));
            return;
        }

        // An unreadable EXIF block is only logged, and the bitmap is then encoded as decoded.
        try {
            bitmap = rotateBitmap(bitmap, new ExifInterface(originFile.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED));
        } catch (IOException e) {
            Logger2.e("ImageCompressor", "failed to init ExifInterface.", e);
        }
        Bitmap.CompressFormat format = getCompressFormat(originFile);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(format, quality, baos);
        Logger2.d("qingying_log", "first compress after size: " + baos.toByteArray().length + ", path:" + originFile.getAbsolutePath());
        try {
            // Quality drops by 10 per pass from 100, and the loop stops at 0 even if the output is
            // still too large. For example, with a budget of 200000, sizes of 500000 at 100,
            // 320000 at 90 and 190000 at 80 end the loop at quality 80.
            while (baos.toByteArray().length > upLoadSize && quality > 0) {
                baos.reset();
                quality -= 10;
                bitmap.compress(format, quality, baos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.e("ImageCompressor", "failed to compressImage.", e);
        } finally {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        byte[] finalImageData = baos.toByteArray();
        Logger2.d("qingying_log", "final size: " + finalImageData.length);

        new MainHandler().post(() -> deliverResult(callback, finalImageData));
    }

    // 在后台线程中执行压缩
    public static void compressImageAsync(
            final File originFile,
            final long upLoadSize,
            final CompressCallback callback) {
        ThreadPool.getExecutor().execute(() -> ImageCompressor.compressImage(originFile, upLoadSize, callback));
    }

    public static void notifyNullFileError(CompressCallback callback) {
        callback.onError("failed to compressImage, origin file is null.");
    }

    public static void notifyDecodeError(CompressCallback callback) {
        callback.onError("failed to compressImage, decodeFile origin file is null.");
    }

    public static void deliverOriginal(CompressCallback callback, byte[] imageData) {
        callback.onSuccess(imageData);
    }

    /**
     * Copies the whole file through a 1 KB buffer. On IOException it returns null, which
     * deliverOriginal still passes to onSuccess.
     */
    public static byte[] readFileBytes(File file) {
        byte[] data = null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            data = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static void deliverResult(CompressCallback callback, byte[] imageData) {
        callback.onSuccess(imageData);
    }

    /**
     * Picks the format from the file name's extension, ignoring case. For example, photo.JPG gives
     * JPEG, and any unrecognised extension also falls back to JPEG.
     */
    public static Bitmap.CompressFormat getCompressFormat(File file) {
        String filePath = file.getName();
        String suffix = filePath.toLowerCase();
        if (suffix.endsWith(".jpg") || suffix.endsWith(".jpeg")) {
            return Bitmap.CompressFormat.JPEG;
        } else if (suffix.endsWith(".png")) {
            return Bitmap.CompressFormat.PNG;
        } else if (suffix.endsWith(".webp")) {
            // WEBP_LOSSLESS exists from API 30 (R); older releases use the WEBP constant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Bitmap.CompressFormat.WEBP_LOSSLESS;
            } else {
                return Bitmap.CompressFormat.WEBP;
            }
        } else {
            return Bitmap.CompressFormat.JPEG;
        }
    }

    /**
     * Only the 90, 180 and 270 rotation tags produce a new bitmap. Normal, undefined, mirrored and
     * transposed orientations return the input bitmap itself.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Logger2.d("ImageCompressor", "rotateBitmap called, orientation:" + orientation);
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return bitmap;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                break;
        }
        // The true flag turns on filtering for the resampled pixels. A 90 or 270 rotation swaps
        // width and height in the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
