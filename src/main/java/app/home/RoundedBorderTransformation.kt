package app.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * 自定义图片变换类，继承自 BitmapTransformation
 * 用于给图片添加圆角边框
 * @param borderRadius 圆角半径
 * @param borderSize 边框宽度
 * @param borderColor 边框颜色
 */
class RoundedBorderTransformation(
    private val borderRadius: Int, private val borderSize: Int, private val borderColor: Int
) : BitmapTransformation() {

    // 重写 transform 方法，实现对 Bitmap 的变换
    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // 创建一个带有透明背景的 Bitmap，尺寸在原始图片基础上加上边框大小
        val resultBitmap = Bitmap.createBitmap(
            toTransform.width + borderSize * 2,
            toTransform.height + borderSize * 2,
            Bitmap.Config.ARGB_8888
        )
        // 创建 Canvas 对象，用于在 resultBitmap 上绘制
        val canvas = Canvas(resultBitmap)
        // The whole canvas is filled as one rounded rect; the image drawn on top covers the
        // centre, leaving a borderSize-wide ring.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = borderColor
            style = Paint.Style.FILL
        }

        // 绘制一个圆角矩形，作为边框
        // 这里的坐标是画布的坐标：左上角为(0,0)，水平向右为x轴递增
        // 垂直向下为y轴递增
        // 矩形的坐标范围是 (0, 0) 到 (resultBitmap.width.toFloat(), resultBitmap.height.toFloat())
        // 圆角半径为borderRadius
        canvas.drawRoundRect(
            0f,
            0f,
            resultBitmap.width.toFloat(),
            resultBitmap.height.toFloat(),
            borderRadius.toFloat(),
            borderRadius.toFloat(),
            paint
        )

        // 在边框内部绘制原始图片
        canvas.drawBitmap(
            toTransform,
            borderSize.toFloat(),
            borderSize.toFloat(), // 使用 borderSize 作为 y 偏移
            null
        )

        // Output grows by borderSize on each side and ignores outWidth/outHeight: 100x80 with
        // borderSize 4 becomes 108x88.
        return resultBitmap
    }

    // 重写 updateDiskCacheKey 方法，用于在磁盘缓存中区分不同的变换
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Built from borderSize, borderColor and borderRadius, e.g. size 4 with color 0xFFFFFFFF
        // and radius 8 gives "border:4:-1:8".
        val data = "border:$borderSize:$borderColor:$borderRadius".toByteArray()
        messageDigest.update(data)
    }
}
