package app.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap scaling for sharing.
 */
public final class ImageUtils2 {
    private ImageUtils2() {
    }

    /** Scales the bitmap down to fit maxWidth x maxHeight (never up) and returns it as JPEG bytes. */
    public static byte[] compressToSampleSize(Bitmap bitmap, float maxWidth, float maxHeight) {
        float scale = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
        Bitmap scaled = scale < 1f
                ? Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true)
                : bitmap;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
