/*
 * Helpers that move images between content URIs, bitmaps, Base64 text and files.
 * decodeBitmapWithCorrectOrientation reads pixels and the EXIF orientation tag, turns the tag into
 * a Matrix through createOrientationMatrix, and applies it. Both Base64 encoders build on that
 * decode on Dispatchers.IO. Going the other way, saveBase64ImageToCacheDir writes decoded bytes to
 * a cache file, and getUriByImageBase64 times that call. The other functions stack two images,
 * detect animated WebP, load bitmaps with a callback, or write bitmaps to public, app-private or
 * given files, mostly logging failures and returning null or false.
 */
@file:JvmName("FileUtil")

package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.util.Base64
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import logging.Logger2
import androidx.exifinterface.media.ExifInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 解码图片，并按 EXIF orientation 校正方向
fun decodeBitmapWithCorrectOrientation(context: Context, uri: Uri): Bitmap? {
    // The URI is opened twice, once for pixels and once for EXIF, because decodeStream consumes
    // its stream. A null stream from the resolver makes !! throw NullPointerException rather than
    // return null.
    val inputStream = context.contentResolver.openInputStream(uri)!!
    val bitmap = BitmapFactory.decodeStream(inputStream)
    inputStream.close()
    // decodeStream returns null for undecodable data, and EXIF is then never read.
    if (bitmap == null) return null

    val exifStream = context.contentResolver.openInputStream(uri)!!
    val exif = ExifInterface(exifStream)
    exifStream.close()
    // A missing tag falls back to ORIENTATION_NORMAL, which yields an identity matrix.
    val orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL)
    val matrix = createOrientationMatrix(orientation)

    // With a 90° matrix, a 4000x3000 source comes out 3000x4000, and filter = true smooths the
    // resampling.
    return Bitmap.createBitmap(
        bitmap,
        0,
        0,
        bitmap.width,
        bitmap.height,
        matrix,
        true
    )
}

suspend fun encodeBitmapFromUriToBase64(
    context: Context,
    uri: Uri
): String? = withContext(Dispatchers.IO) {
    // This also catches the NullPointerException thrown by the decode helper's !! and turns it
    // into a logged null.
    try {
        // 使用已有的正确方向解码方法
        val bitmap = decodeBitmapWithCorrectOrientation(context, uri)

        if (bitmap == null) {
            Logger2.d("FileUtil", "decodeBitmapWithCorrectOrientation got null")
            return@withContext null
        }

        // 将 Bitmap 转换为 Base64
        val outputStream = ByteArrayOutputStream()
        // This is a single pass at fixed quality 20 with no size target, unlike the looping
        // variant below.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 20, outputStream) // 使用 JPEG 格式压缩
        val byteArray = outputStream.toByteArray()
        // NO_WRAP gives one line with no newlines, while uriToBase64 uses DEFAULT, which inserts
        // line breaks.
        return@withContext Base64.encodeToString(byteArray, Base64.NO_WRAP)
    } catch (e: Exception) {
        Logger2.e("FileUtil", "encodeBitmapFromUriToBase64 error", e)
        null
    }
}

/**
 * 带压缩的 Base64 编码方法，尽量使大小不超过 1MB
 */
suspend fun encodeBitmapFromUriToBase64WithCompression(
    context: Context,
    uri: Uri
): String? = withContext(Dispatchers.IO) {
    try {
        // 使用已有的正确方向解码方法
        val bitmap = decodeBitmapWithCorrectOrientation(context, uri)

        if (bitmap == null) {
            Logger2.d("FileUtil", "decodeBitmapWithCorrectOrientation got null")
            return@withContext null
        }

        // 压缩到小于 1MB
        val outputStream = ByteArrayOutputStream()
        // Quality steps 100, 95, …, 15. After the pass at 15 it drops to 10, which ends the loop,
        // so the output can still exceed 1 MiB.
        var quality = 100
        var byteArray: ByteArray
        do {
            // reset makes the buffer hold only the current attempt's bytes.
            outputStream.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            byteArray = outputStream.toByteArray()
            quality -= 5 // 每次减少 5 的质量
        } while (byteArray.size > 1024 * 1024 && quality > 10) // 直到 <= 1MB 或者质量不大于 10

        // The 1 MiB limit applies to the JPEG bytes, and the Base64 text is about 4/3 as long.
        return@withContext Base64.encodeToString(byteArray, Base64.NO_WRAP)
    } catch (e: Exception) {
        Logger2.e("FileUtil", "encodeBitmapFromUriToBase64WithCompression error", e)
        null
    }
}

/**
 * Values other than the seven handled ones, including ORIENTATION_NORMAL, leave the identity
 * matrix. createBitmap re-positions the mapped bounds, so rotating or flipping about the origin
 * needs no translate.
 */
private fun createOrientationMatrix(orientation: Int): Matrix {
    val matrix = Matrix()
    when (orientation) {
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> // 水平翻转
            matrix.setScale(-1f, 1f)

        ExifInterface.ORIENTATION_ROTATE_180 -> // 旋转 180°
            matrix.setRotate(180f)

        ExifInterface.ORIENTATION_FLIP_VERTICAL -> // 垂直翻转
            matrix.setScale(1f, -1f)

        ExifInterface.ORIENTATION_TRANSPOSE -> {// 旋转 90° 后水平翻转
            matrix.setRotate(90f)
            // postScale applies the mirror after the rotation, so the combined transform is rotate
            // first, then mirror horizontally.
            matrix.postScale(-1f, 1f)
        }

        ExifInterface.ORIENTATION_ROTATE_90 -> // 旋转 90°
            matrix.setRotate(90f)

        ExifInterface.ORIENTATION_TRANSVERSE -> {// 旋转 270° 后水平翻转
            matrix.setRotate(270f)
            matrix.postScale(-1f, 1f)
        }

        ExifInterface.ORIENTATION_ROTATE_270 -> // 旋转 270°
            matrix.setRotate(270f)

        else -> {}
    }

    return matrix
}

fun loadBitmapFromUri(
    context: Context,
    uri: Uri,
    callback: (Bitmap?) -> Unit
) {
    val uriString = uri.toString()
    // The prefix test also matches "https" URIs, which go to Glide. Everything else is decoded
    // from the content resolver.
    if (uriString.startsWith("http")) {
        // Glide is given AppContext's context here, not the context parameter. CustomTarget
        // delivers its callbacks on the main thread.
        Glide.with(AppContext.getInstance().context)
            .asBitmap()
            .load(uriString)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {}
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback(null)
                }
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    callback(resource)
                }
            })
    } else {
        // In this branch the callback runs on whatever thread the executor uses. If the resolver
        // returns a null stream, use is skipped and the callback is never invoked.
        ThreadPool.getExecutor().execute {
            try {
                context.contentResolver.openInputStream(uri)?.use {
                    val bitmap = BitmapFactory.decodeStream(it)
                    // The callback gets null when decodeStream cannot decode the data.
                    callback(bitmap)
                }
            } catch (e: Exception) {
                Logger2.e("FileUtil", "getBitmapFromUri error", e)
                callback(null)
            }
        }
    }
}

/**
 * Copies the stream in 1 KiB chunks until read returns -1, and returns an empty array for an empty
 * stream. The caller keeps ownership of the stream and must close it.
 */
@Throws(IOException::class)
fun readAllBytes(inputStream: InputStream): ByteArray {
    val buffer = ByteArrayOutputStream()
    val data = ByteArray(1024)
    var nRead: Int
    while ((inputStream.read(data).also { nRead = it }) != -1) {
        buffer.write(data, 0, nRead)
    }
    return buffer.toByteArray()
}

suspend fun getUriByImageBase64(context: Context, text: String): Uri? {
    val start = System.currentTimeMillis()
    val uri = saveBase64ImageToCacheDir(context, text)
    Logger2.info(
        "FileUtil",
        "getUriByImageBase64 consume time: " + (System.currentTimeMillis() - start)
    )
    return uri
}

/**
 * The header layout is "RIFF" (0–3), size (4–7), "WEBP" (8–11), the first chunk name (12–15), its
 * size (16–19) and the first VP8X flag byte (20).
 */
fun isAnimatedWebP(context: Context, uri: Uri): Boolean {
    try {
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            // 读取前 21 字节来判断文件头
            val header = ByteArray(21)
            val readBytes = inputStream.read(header)
            if (readBytes != 21) {
                return false // 文件太小，不可能是有效的 WEBP
            }

            // 检查格式是否为 WEBP
            if (!header.copyOfRange(8, 12).contentEquals("WEBP".toByteArray())) {
                return false
            }

            // 检查是否是 VP8X chunk（包含动画标志）
            if (!header.copyOfRange(12, 16).contentEquals("VP8X".toByteArray())) {
                // 简单 WEBP 不包含动画信息
                return false
            }

            // 偏移 20 处是 VP8X 的标志字节：bit1 是动画标志
            val vp8xFlags = header[20].toInt()
            // For example, flag byte 0x12 has bit 0x02 set, so the result is true, and 0x10 gives
            // false.
            return (vp8xFlags and 0x02) != 0
        }
    } catch (e: Exception) {
        Logger2.e("FileUtil", "isAnimatedWebP error", e)
    }

    // This is reached when the stream is null or an exception was logged.
    return false
}

suspend fun mergeBitmapsFromUris(
    context: Context,
    topUri: Uri,
    bottomUri: Uri,
): Bitmap? = withContext(Dispatchers.IO) {
    // If either stream is null or fails to decode, the function returns null.
    val topBitmap = context.contentResolver.openInputStream(topUri)?.use {
        BitmapFactory.decodeStream(it)
    }
    val bottomBitmap = context.contentResolver.openInputStream(bottomUri)?.use {
        BitmapFactory.decodeStream(it)
    }

    if (topBitmap == null || bottomBitmap == null) {
        return@withContext null
    }

    // 合并两张图
    val width = maxOf(topBitmap.width, bottomBitmap.width)
    val height = topBitmap.height + bottomBitmap.height

    val mergedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(mergedBitmap)

    canvas.drawBitmap(topBitmap, 0f, 0f, null)
    // The bottom image starts exactly where the top image ends.
    canvas.drawBitmap(bottomBitmap, 0f, topBitmap.height.toFloat(), null)

    return@withContext mergedBitmap
}

fun isNormalOrientation(context: Context, uri: Uri): Boolean {
    // 获取方向值
    val inputStream = context.contentResolver.openInputStream(uri)!!
    val exif = ExifInterface(inputStream)
    inputStream.close()

    val orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL)
    // A missing tag counts as normal, but ORIENTATION_UNDEFINED (0) returns false.
    return orientation == ExifInterface.ORIENTATION_NORMAL
}

suspend fun saveBase64ImageToCacheDir(
    context: Context,
    base64: String,
    fileName: String = "image_${System.currentTimeMillis()}.jpg"
): Uri? = withContext(Dispatchers.IO) {
    val imageBytes = try {
        // DEFAULT decoding accepts input with or without line breaks. Malformed input throws
        // IllegalArgumentException and yields null.
        Base64.decode(base64, Base64.DEFAULT)
    } catch (e: IllegalArgumentException) {
        Logger2.e("FileUtil", "Invalid base64 string", e)
        return@withContext null
    }

    try {
        // 创建缓存目录
        val imageDir = File(context.cacheDir, "ocr_generate")
        if (!imageDir.exists()) {
            // The result of mkdirs is not checked. A missing directory then surfaces as
            // FileNotFoundException, an IOException caught below.
            imageDir.mkdirs()
        }

        // The default name has millisecond resolution, so two calls in the same millisecond write
        // to the same file.
        val file = File(imageDir, fileName)

        FileOutputStream(file).use { fos ->
            fos.write(imageBytes)
            fos.flush()
        }

        return@withContext Uri.fromFile(file) // 使用 file:// 路径直接返回

    } catch (e: IOException) {
        Logger2.e("FileUtil", "saveBase64ImageToCacheDir error", e)
        return@withContext null
    }
}

/**
 * 保存 Bitmap 到公共相册目录 DCIM/Camera，并通知媒体库扫描。
 *
 * @param context Context 上下文
 * @param bitmap 要保存的 Bitmap
 * @return 保存的文件，保存失败则返回 null
 */
fun saveBitmapToPublicCameraDir(context: Context, bitmap: Bitmap): File? {
    // The target is DCIM/Camera on shared external storage. Each save gets a PNG name built from
    // the current time.
    val cameraDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
    if (!cameraDir.exists()) {
        cameraDir.mkdirs()
    }

    val fileName = "zp_save_share_${System.currentTimeMillis()}.png"
    val file = File(cameraDir, fileName)

    try {
        FileOutputStream(file).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()

            // 让系统感知新文件
            MediaScannerConnection.scanFile(
                context,
                arrayOf(file.absolutePath),
                arrayOf("image/png"),
                null
            )
        }
        return file
    } catch (e: IOException) {
        Logger2.e("FileUtil", "saveBitmap To ExternalFilesDir catch exception", e)
        return null
    }
}

/**
 * 将 Bitmap 保存到应用私有目录，并返回可安全分享的 content:// Uri。
 * 存储路径：Android/data/包名/files/Pictures/xxx.jpg（无需权限，不跨应用）
 */
fun saveBitmapToExternalFilesDir(
    context: Context,
    bitmap: Bitmap,
    fileName: String = "image_${System.currentTimeMillis()}.jpg"
): Uri? {
    // getExternalFilesDir returns null when external storage is unavailable, and the file then
    // goes to cacheDir instead.
    val baseDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: run {
        Logger2.d("FileUtil", "无法获取图片目录")
        context.cacheDir
    }

    val file = File(baseDir, fileName)

    try {
        FileOutputStream(file).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
        }

        // The authority must match a FileProvider declared in the manifest whose paths cover both
        // baseDir choices. getUriForFile throws IllegalArgumentException for uncovered files, and
        // that is caught as null.
        return FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )
    } catch (e: Exception) {
        Logger2.e("FileUtil", "saveBitmapToExternalFilesDir catch exception", e)
        return null
    }
}

/**
 * 非协程保存 Bitmap 到指定文件
 *
 * @param bitmap  要保存的位图
 * @param file    目标文件
 * @param format  压缩格式（默认 JPEG）
 * @param quality 压缩质量（0 - 100，默认 100）
 * @return        保存是否成功
 */
fun saveBitmapToFile(
    bitmap: Bitmap,
    file: File,
    format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    quality: Int = 100
): Boolean {
    // use closes the stream. Any exception, such as a missing parent directory, gives false.
    return try {
        file.outputStream().use { output ->
            bitmap.compress(format, quality, output)
        }
        true
    } catch (e: Exception) {
        Logger2.e("FileUtil", "saveBitmapToFile error", e)
        false
    }
}

/**
 * 将 Uri 指向的文件内容转换为 base64 字符串
 */
fun uriToBase64(context: Context, uri: Uri?): String? {
    if (uri == null) return null
    return try {
        // A null stream yields null through ?.use. FileNotFoundException from openInputStream is
        // an IOException, so it is logged at debug level and also returns null.
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            Base64.encodeToString(readAllBytes(inputStream), Base64.DEFAULT)
        }
    } catch (e: IOException) {
        Logger2.d("FileUtil", "uriToBase64 e=" + e.message)
        null
    }
}
