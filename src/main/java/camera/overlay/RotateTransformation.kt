/*
 * Glide transformation that rotates a bitmap by a fixed angle into a new bitmap, without using the
 * pool or the requested output size.
 */
package camera.overlay

import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class RotateTransformation(private val angle: Float) : BitmapTransformation() {
    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(
            toTransform, 0, 0, toTransform.width, toTransform.height, matrix, true
        )
    }

    /**
     * The angle is part of the cache key, so 90f writes "rotate90.0" and each angle is cached
     * separately.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(("rotate$angle").toByteArray())
    }
}
