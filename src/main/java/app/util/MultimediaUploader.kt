/*
 * Uploads images and videos to the chat upload endpoint as multipart form posts carrying a file
 * part, an assistant id and a fixed "from" field, plus helpers that turn a content Uri into a
 * cache file or a video thumbnail first. The main path runs copyUriToTempFile (using a transcoded
 * stream for videos on Android 12+) and then uploadMultimedia, which builds its body from
 * compressImage's JPEG bytes for images or from StreamingFileRequestBody for videos.
 * uploadMultimedia posts through the lazily built long-timeout httpClient and retries with
 * backoff. The other upload entry points send the same form through the shared HttpUtils client.
 * Every request goes to uploadUrl with a bearer token fetched fresh from AppConfig for each
 * request.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ApplicationMediaCapabilities
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.annotation.RequiresApi
import com.torrator.qingyan.bean.UploadResponseData
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import logging.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import okhttp3.Response
import okio.BufferedSink
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.SocketTimeoutException
import java.util.Locale
import java.util.concurrent.TimeUnit

private const val TAG = "UploadUtilKt"

object MultimediaUploader {

    /**
     * Computed once, when the object is first accessed, by appending the endpoint path directly to
     * the configured base URL; later changes to the base URL are not seen.
     */
    private val uploadUrl = AppConfig.getInstance().baseUrl + "productivity-api/file/chat_upload"

    /**
     * Streams the file from disk into the sink in chunks instead of loading it into memory.
     */
    class StreamingFileRequestBody(
        private val file: File,
        private val contentType: MediaType?
    ) : RequestBody() {

        override fun contentType(): MediaType? = contentType
        /**
         * With an unknown length, OkHttp sends the body chunked, and the enclosing MultipartBody
         * also reports an unknown length, so the request carries no Content-Length.
         */
        override fun contentLength(): Long = -1 // -1 means unknown, chunked transfer
        /**
         * The body can be written more than once, because each writeTo call reopens the file from
         * the start; OkHttp relies on this when it re-sends after a connection failure.
         */
        override fun isOneShot(): Boolean = false

        /**
         * Copies the file in 32 KiB reads and flushes after each one, so sent counts bytes handed
         * to the socket rather than bytes held in a buffer. Progress is logged at each 20 MB
         * crossing: a 45 MB file logs at about 20 MB and 40 MB, then once more on completion.
         */
        override fun writeTo(sink: BufferedSink) {
            val total = file.length()
            val start = System.currentTimeMillis()
            var sent = 0L
            var nextLogByte = 20 * 1024 * 1024L // 每 20MB 打一次日志
            try {
                file.inputStream().use { inputStream ->
                    val buffer = ByteArray(32 * 1024)
                    var bytesRead: Int
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        sink.write(buffer, 0, bytesRead)
                        sink.flush()
                        sent += bytesRead
                        if (sent >= nextLogByte) {
                            val elapsed = System.currentTimeMillis() - start
                            Logger2.info(TAG,
                                "StreamingFileRequestBody.writeTo progress=${sent / (1024 * 1024)}MB / " +
                                "${total / (1024 * 1024)}MB elapsed=${elapsed}ms"
                            )
                            // A single 32 KiB read can cross at most one 20 MB boundary, so
                            // advancing by one step keeps the log in step with sent.
                            nextLogByte += 20 * 1024 * 1024L
                        }
                    }
                }
                Logger2.info(TAG,
                    "StreamingFileRequestBody.writeTo done bytes=$sent elapsed=${System.currentTimeMillis() - start}ms"
                )
            } catch (e: Throwable) {
                val elapsed = System.currentTimeMillis() - start
                Logger2.warn(TAG,
                    "StreamingFileRequestBody.writeTo failed after " +
                    "wrote=${sent}B (${sent / (1024 * 1024)}MB) of ${total}B, " +
                    "elapsed=${elapsed}ms, cause=${e.javaClass.simpleName}: ${e.message}"
                )
                // The failure is only logged here; rethrowing lets OkHttp fail the call, and
                // uploadMultimedia then sees an IOException and decides whether to retry.
                throw e
            }
        }
    }

    /** 多媒体上传专用 client：分钟级超时，连接池不保留空闲连接。 */
    private val httpClient: OkHttpClient by lazy {
        // Starts from the shared client's builder, so it keeps that client's other settings. The
        // keep-alive pool of zero idle connections, together with the Connection: close header
        // added per request, gives each upload attempt a fresh connection instead of a possibly
        // stale pooled one.
        HttpUtils.getClient().newBuilder()
            .writeTimeout(10, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .callTimeout(15, TimeUnit.MINUTES)
            .connectionPool(ConnectionPool(0, 1, TimeUnit.SECONDS))
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * uploadedBytes is the size of what was prepared for sending (the compressed length for
     * images, the file length for videos), not a count confirmed by the server.
     */
    data class MultimediaUploadResult(val fileUrl: String, val uploadedBytes: Long)

    /** Enqueues the call and suspends until it completes; cancelling the coroutine cancels the call. */
    private suspend fun Call.executeAwait(): Response = suspendCancellableCoroutine { continuation ->
        enqueue(object : Callback {
            // If the coroutine was already cancelled, it has already been resumed with the
            // cancellation, so resuming it again here is skipped.
            override fun onFailure(call: Call, e: IOException) {
                if (!continuation.isCancelled) {
                    continuation.resumeWithException(e)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // If cancellation wins the race after the response arrives, the onCancellation
                // handler closes the response so its connection is not leaked.
                continuation.resume(response) { response.close() }
            }
        })
        /**
         * Cancelling the coroutine cancels the OkHttp call, which aborts the network exchange in
         * progress.
         */
        continuation.invokeOnCancellation { cancel() }
    }

    /**
     * 压缩图片（超过 [maxBytes] 时）后上传，返回服务端响应；图片无法解码时返回 null。
     */
    suspend fun uploadCompressedImage(
        activity: Activity,
        file: File,
        maxBytes: Long,
        uri: Uri,
    ): Response? = withContext(Dispatchers.IO) {
        // The file is decoded before the size check, so a file that cannot be decoded returns null
        // without any upload, even if it is small. bitmap is reassigned to the rotated copy on the
        // compression path.
        var bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return@withContext null
        // Files under maxBytes (strictly less) are sent as their raw bytes, in their original
        // format and without EXIF rotation; a file of exactly maxBytes goes through the JPEG path.
        val bytes: ByteArray?
        if (file.length() < maxBytes) {
            bytes = ImageCompressor.readFileBytes(file)
        } else {
            try {
                val ei = ExifInterface(file.absolutePath)
                // EXIF orientation is applied to the pixels before re-encoding, because the JPEG
                // written by compress carries no orientation tag.
                val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                bitmap = ImageCompressor.rotateBitmap(bitmap, orientation)
            } catch (e: IOException) {
                Logger2.error(TAG, "failed to init ExifInterface.", e)
            }
            val format = Bitmap.CompressFormat.JPEG
            val baos = ByteArrayOutputStream()
            // Quality steps down 100, 90, …, 0 for at most 11 encodes. The loop stops at 0 even if
            // the output is still over maxBytes, so this method can send more than maxBytes.
            var quality = 100
            bitmap.compress(format, quality, baos)
            try {
                while (baos.toByteArray().size > maxBytes && quality > 0) {
                    baos.reset()
                    quality -= 10
                    bitmap.compress(format, quality, baos)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger2.error(TAG, "failed to compressImage.", e)
            } finally {
                if (!bitmap.isRecycled) bitmap.recycle()
                baos.close()
            }
            bytes = baos.toByteArray()
        }

        val okHttpClient = HttpUtils.getClient()
        // The content type comes from the Uri's resolver type, falling back to the extension of
        // the Uri path. It is used as the part's media type whether or not the bytes were
        // re-encoded as JPEG.
        var type = activity.contentResolver.getType(uri)
        if (type == null) {
            val fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(uri.path)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                fileExtensionFromUrl!!.lowercase(Locale.getDefault()),
            )
        }
        val fileBody = bytes!!.toRequestBody(type?.toMediaTypeOrNull())

        val multiPartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, fileBody)
            .addFormDataPart("assistant_id", "65a232c082ff90a2ad2f15e2")
            .addFormDataPart("from", "chat")
            .build()

        val headers = HashMap<String, String>()
        headers["authorization"] = "Bearer ${AppConfig.getInstance().getToken(AppContext.getInstance().context)}"

        val request = Request.Builder()
            .url(uploadUrl)
            .post(multiPartBody)
            .headers(headers.toHeaders())
            .build()

        // This is a blocking call on the IO dispatcher. The caller receives the open Response and
        // is responsible for reading and closing it.
        okHttpClient.newCall(request).execute()
    }

    /**
     * 将 [uri] 的内容复制到缓存目录下的临时文件；视频在 Android 12 及以上尝试以 AVC 转码方式读取。
     */
    suspend fun copyUriToTempFile(context: Context, uri: Uri): File? = withContext(Dispatchers.IO) {
        try {
            val type = context.contentResolver.getType(uri)
            val isVideo = type != null && type.startsWith("video/")
            // The extension is chosen from the MIME type, then the Uri path's extension, then
            // "tmp"; for example, "video/mp4" yields "upload_<millis>_<n>.mp4".
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
                ?: MimeTypeMap.getFileExtensionFromUrl(uri.path)?.takeIf { it.isNotEmpty() }
                ?: "tmp"
            // A millisecond timestamp plus a random number from 0 to 9999 keeps names distinct
            // when several copies are made close together.
            val fileName = "upload_${System.currentTimeMillis()}_${(0..9999).random()}.$extension"
            val file = File(context.cacheDir, fileName)
            // Only videos on API 31 and above take the transcoding path. Images, other types and
            // older devices read the Uri as stored.
            val input = if (isVideo && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                openVideoWithAvcTranscoding(context, uri)
            } else {
                context.contentResolver.openInputStream(uri)
            } ?: return@withContext null
            input.use { inputStream ->
                FileOutputStream(file).use { inputStream.copyTo(it) }
            }
            file
        } catch (e: Exception) {
            Logger2.error(TAG, "copyUriToTempFile error", e)
            null
        }
    }

    /**
     * 取视频首帧（最近的同步帧）保存为缓存目录下的 JPEG 文件。
     */
    suspend fun extractVideoThumbnailToFile(context: Context, uri: Uri): File? = withContext(Dispatchers.IO) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            // Time 0 with OPTION_CLOSEST_SYNC returns the sync frame nearest the start, which is
            // usually the first keyframe.
            val frameAtTime = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                ?: return@withContext null
            val file = File(
                context.cacheDir,
                "thumb_${System.currentTimeMillis()}_${(0..9999).random()}.jpg",
            )
            // The frame is written as JPEG at quality 85 and recycled once written; an exception
            // in between is caught below and returns null.
            FileOutputStream(file).use { frameAtTime.compress(Bitmap.CompressFormat.JPEG, 85, it) }
            frameAtTime.recycle()
            file
        } catch (e: Exception) {
            Logger2.error(TAG, "extractVideoThumbnailToFile error", e)
            null
        } finally {
            // The retriever is released on every path, including the early null return, and any
            // failure during release is ignored.
            try {
                retriever.release()
            } catch (e: Exception) {
                // release failures are ignored
            }
        }
    }

    /**
     * 声明不支持 HEVC 与 HDR，请求系统提供转码后的视频流；失败时退回普通 openInputStream。
     */
    @RequiresApi(Build.VERSION_CODES.S)
    private fun openVideoWithAvcTranscoding(context: Context, uri: Uri): InputStream? {
        return try {
            // Declaring HEVC and these four HDR formats as unsupported lets the media provider
            // hand back a transcoded stream (for example, AVC) instead of the stored encoding.
            val capabilities: ApplicationMediaCapabilities = ApplicationMediaCapabilities.Builder()
                .addUnsupportedVideoMimeType("video/hevc")
                .addUnsupportedHdrType("android.media.feature.hdr.dolby_vision")
                .addUnsupportedHdrType("android.media.feature.hdr.hdr10")
                .addUnsupportedHdrType("android.media.feature.hdr.hdr10_plus")
                .addUnsupportedHdrType("android.media.feature.hdr.hlg")
                .build()
            val bundle = Bundle()
            // This is the extra key that MediaStore reads for the caller's media capabilities when
            // opening a typed asset descriptor.
            bundle.putParcelable("android.provider.extra.MEDIA_CAPABILITIES", capabilities)
            // If the provider returns no descriptor, the method falls back to the untranscoded
            // stream. The same fallback on an exception may itself throw, which copyUriToTempFile
            // catches.
            context.contentResolver.openTypedAssetFileDescriptor(uri, "video/*", bundle)?.createInputStream()
                ?: context.contentResolver.openInputStream(uri)
        } catch (e: Throwable) {
            Logger2.error(TAG, "openVideoWithAvcTranscoding failed, fallback to plain openInputStream", e)
            context.contentResolver.openInputStream(uri)
        }
    }

    /**
     * 多媒体上传入口（image + video）。
     *
     * - image: 按大小压缩到 [maxBytes] 以内后以字节数组上传
     * - video: 用 [StreamingFileRequestBody] 流式上传，file.length() > maxBytes 直接拒绝
     * - 最多尝试 3 次：IO 错误与 5xx 响应按指数退避重试
     */
    suspend fun uploadMultimedia(
        file: File,
        mimeType: String?,
        assistantId: String = "65a232c082ff90a2ad2f15e2",
        maxBytes: Long = 500L * 1024 * 1024, // 500 MB default
    ): MultimediaUploadResult? = withContext(Dispatchers.IO) {
        try {
            // An explicit mimeType takes precedence; otherwise the type is guessed from the file's
            // extension. If neither yields a type, the method returns null without uploading.
            val actualMime = mimeType
                ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(file.absolutePath)!!.lowercase(Locale.getDefault()),
                )
                ?: return@withContext null

            val isImage = actualMime.startsWith("image/")
            val isVideo = actualMime.startsWith("video/")
            // An unparsable MIME string becomes null here, and the file part is then sent without
            // a Content-Type.
            val mediaType = actualMime.toMediaTypeOrNull()

            // The body is created through a lambda so each attempt gets a new RequestBody; for
            // images, the same compressed byte array is wrapped again each time.
            val bodyProvider: () -> RequestBody
            val uploadSize: Long
            if (isImage) {
                val bytes = compressImage(file, maxBytes) ?: return@withContext null
                uploadSize = bytes.size.toLong()
                bodyProvider = { bytes.toRequestBody(mediaType) }
            } else if (isVideo) {
                // 超过 maxBytes 直接拒绝
                if (file.length() > maxBytes) return@withContext null
                uploadSize = file.length()
                bodyProvider = { StreamingFileRequestBody(file, mediaType) }
            } else {
                return@withContext null
            }

            // 最多尝试 3 次，指数退避 500ms/1s；5xx 可重试，其他错误不重试
            for (i in 0..2) {
                try {
                    val multi = MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.name, bodyProvider())
                        .addFormDataPart("assistant_id", assistantId)
                        .addFormDataPart("from", "chat")
                        .build()

                    val headers = mapOf(
                        "authorization" to "Bearer ${AppConfig.getInstance().getToken(AppContext.getInstance().context)}",
                    )
                    val request = Request.Builder()
                        .url(uploadUrl)
                        .post(multi)
                        .headers(headers.toHeaders())
                        // Ask the server to close the connection after this request.
                        .header("Connection", "close")
                        .build()

                    // The call suspends instead of blocking, and cancelling the coroutine cancels
                    // the upload in flight.
                    val response = httpClient.newCall(request).executeAwait()
                    val statusCode = response.code
                    // string() reads the whole body and closes it, so the response needs no
                    // separate close afterwards.
                    val body = response.body?.string()
                    // Success needs a 2xx code, a non-empty body, and JSON with status 0 and a
                    // non-null result. A 2xx without these falls through as non-retriable and
                    // returns null.
                    if (response.isSuccessful && !body.isNullOrEmpty()) {
                        val uploadResponse = JsonUtils.fromJson(body, UploadResponseData::class.java)
                        // 成功分支：status==0 且 result 非空
                        if (uploadResponse != null && uploadResponse.status == 0 && uploadResponse.result != null) {
                            return@withContext MultimediaUploadResult(uploadResponse.result.file_url, uploadSize)
                        }
                    }
                    // 5xx 视为可重试；其他视为永久错误直接停
                    val shouldRetry = statusCode in 500..599
                    Logger2.warn(
                        TAG,
                        "uploadMultimediaFile server rejected. attempt=$i code=$statusCode retriable=$shouldRetry last=${i == 2} body=${body?.take(256)}",
                    )
                    if (!shouldRetry || i == 2) return@withContext null
                    // 指数退避
                    delay(500L * (1L shl i))
                } catch (e: IOException) {
                    Logger2.error(TAG, "uploadMultimediaFile IO failed. attempt=$i last=${i == 2}", e)
                    if (i == 2) return@withContext null
                    delay(500L * (1L shl i))
                }
            }
            null
        } catch (e: Exception) {
            Logger2.error(TAG, "uploadMultimediaFile error", e)
            null
        }
    }

    private suspend fun compressImage(file: File, maxBytes: Long): ByteArray? =
        withContext(Dispatchers.IO) {
            // Files at or under maxBytes (inclusive) are returned as their raw bytes. Only larger
            // files are decoded and re-encoded, as JPEG.
            if (file.length() <= maxBytes) return@withContext ImageCompressor.readFileBytes(file)
            val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return@withContext null
            var orientedBitmap = bitmap
            try {
                val ei = ExifInterface(file.absolutePath)
                val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                // If the EXIF data cannot be read, the bitmap is compressed without rotation
                // rather than failing.
                orientedBitmap = ImageCompressor.rotateBitmap(bitmap, orientation)
            } catch (e: IOException) {
                Logger2.error(TAG, "failed to init ExifInterface.", e)
            }
            val baos = ByteArrayOutputStream()
            var quality = 100
            orientedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
            try {
                // size() checks the length without copying the buffer. For example, with a 1 MB
                // limit and outputs of 3 MB at q100, 1.8 MB at q90 and 0.9 MB at q80, the loop
                // stops at quality 80.
                while (baos.size() > maxBytes && quality > 0) {
                    baos.reset()
                    quality -= 10
                    orientedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
                }
            } catch (e: Exception) {
                Logger2.error(TAG, "failed to compressImage.", e)
                return@withContext null
            } finally {
                if (!orientedBitmap.isRecycled) orientedBitmap.recycle()
                baos.close()
            }
            // If even quality 0 exceeds maxBytes, the method returns null, so uploadMultimedia
            // never sends an image larger than its limit.
            return@withContext if (baos.size() <= maxBytes) baos.toByteArray() else null
        }

    /**
     * Reads the whole file into memory and sends it labelled image/png, without checking the
     * bytes. The request is a single blocking attempt, and the caller gets the open Response to
     * read and close.
     */
    suspend fun uploadPngFile(file: File): okhttp3.Response = withContext(Dispatchers.IO) {
        val okHttpClient = HttpUtils.getClient()
        val content = readAllBytes(FileInputStream(file))
        val fileBody = content!!.toRequestBody("image/png".toMediaType())

        val multiPartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, fileBody)
            .addFormDataPart("assistant_id", "65a232c082ff90a2ad2f15e2")
            .addFormDataPart("from", "chat")
            .build()

        val headers = mapOf("authorization" to "Bearer ${AppConfig.getInstance().getToken(AppContext.getInstance().context)}")

        val request = Request.Builder()
            .url(uploadUrl)
            .post(multiPartBody)
            .headers(headers.toHeaders())
            .build()

        okHttpClient.newCall(request).execute()
    }

    /**
     * 上传图片文件，并返回文件链接
     * @param file 图片文件 xxx.jpg  xxx.png
     * @param assistantId 助手 id
     */
    fun uploadChatFile(
        file: File,
        assistantId: String,
    ): String? {
        // Makes up to three attempts back to back with no delay, on the caller's thread, since
        // this is not a suspend function. Any exception, or any response without a usable file_url
        // (including a 2xx with an unexpected payload), moves on to the next attempt.
        var i = 0
        while (i < 3) {
            try {
                val okHttpClient = HttpUtils.getClient()
                val content = readAllBytes(FileInputStream(file))
                // The part is always labelled image/jpeg, whatever format the file holds.
                val fileBody = content!!.toRequestBody("image/jpeg".toMediaType())

                val multiPartBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.name, fileBody)
                    .addFormDataPart("assistant_id", assistantId)
                    .addFormDataPart("from", "chat")
                    .build()

                val headers = mapOf("authorization" to "Bearer ${AppConfig.getInstance().getToken(AppContext.getInstance().context)}")
                val okRequest = Request.Builder()
                    .url(uploadUrl)
                    .post(multiPartBody)
                    .headers(headers.toHeaders())
                    .build()

                val response = okHttpClient.newCall(okRequest).execute()
                // Failed responses are closed here because their body is never read; successful
                // ones are closed by string() below.
                if (!response.isSuccessful) response.close()
                if (response.isSuccessful) {
                    val responseBody = response.body?.string()
                    if(!responseBody.isNullOrEmpty()){
                        Logger2.info(TAG, responseBody)
                        // 尝试解析JSON数据
                        val uploadResponse = JsonUtils.fromJson(responseBody, UploadResponseData::class.java)
                        // A parsed response with a non-zero status or a null result counts as a
                        // failed attempt and leads to another try.
                        if (uploadResponse != null && uploadResponse.status == 0 && uploadResponse.result != null) {
                            return uploadResponse.result.file_url
                        }
                    }
                }
            } catch (t: SocketTimeoutException) {
                Logger2.error(TAG, "Upload timeout on attempt=$i", t)
            } catch (t: IOException) {
                Logger2.error(TAG, "Upload IO error on attempt=$i", t)
            } catch (t: Exception) {
                Logger2.error(TAG, "Unexpected error on attempt=$i", t)
            }
            i++
        }
        return null
    }


    /**
     * 上传图片文件，并返回文件链接
     * @param file 图片文件 xxx.jpg  xxx.png
     * @param assistantId 助手 id
     */
    private suspend fun uploadFileWithRetry(
        file: File,
        assistantId: String,
    ): String? {
        // 定义重试次数
        val maxRetries = 3
        // Runs the same three attempts without delay as uploadChatFile, but suspends on the
        // network call instead of blocking. It does not switch dispatchers, so reading the file
        // runs on the caller's context.
        var i = 0
        while (i < maxRetries) {
            try {
                val okHttpClient = HttpUtils.getClient()
                val content = readAllBytes(FileInputStream(file))
                val fileBody = content!!.toRequestBody("image/jpeg".toMediaType())

                val multiPartBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.name, fileBody)
                    .addFormDataPart("assistant_id", assistantId)
                    .addFormDataPart("from", "chat")
                    .build()

                val headers = mapOf("authorization" to "Bearer ${AppConfig.getInstance().getToken(AppContext.getInstance().context)}")
                val okRequest = Request.Builder()
                    .url(uploadUrl)
                    .post(multiPartBody)
                    .headers(headers.toHeaders())
                    .build()

                // Cancelling the coroutine cancels the call. The resulting exception is caught
                // below like any other failure, and the loop moves on to the next attempt.
                val response = okHttpClient.newCall(okRequest).executeAwait()
                if (response.isSuccessful) {
                    val responseBody = response.body?.string()
                    if (!responseBody.isNullOrEmpty()) {
                        Logger2.info(TAG, responseBody)
                        val uploadResponse = JsonUtils.fromJson(responseBody, UploadResponseData::class.java)
                        // A 2xx response is returned only when the JSON has status 0 and a result;
                        // otherwise the loop makes another attempt.
                        if (uploadResponse != null && uploadResponse.status == 0 && uploadResponse.result != null) {
                            return uploadResponse.result.file_url
                        }
                    }
                }
            } catch (t: SocketTimeoutException) {
                Logger2.error(TAG, "Upload timeout on attempt=$i", t)
            } catch (t: IOException) {
                Logger2.error(TAG, "Upload IO error on attempt=$i", t)
            } catch (t: Exception) {
                Logger2.error(TAG, "Unexpected error on attempt=$i", t)
            }
            i++
        }
        return null
    }



}
