/*
 * Uploads a batch of content URIs (images and videos) in parallel from a lifecycle-bound coroutine
 * and reports each item's result on the main thread. launchUploads starts one IO task per URI and
 * counts successes and finished items with atomic counters. Each task runs uploadOne, which copies
 * the URI to a temp file and routes it by MIME type. A shared Mutex makes video compression and
 * upload run one at a time, while images upload concurrently. Each task deletes its own temp files
 * before it finishes, and the batch ends with a single onProgress summary.
 */
package app.upload2

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import logging.Logger2
import app.util.MultimediaUploader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * 上传 orchestrator。
 *
 * 不持有 Binding / ViewModel，只负责业务逻辑 + 回调主线程事件。
 *
 * 视频超过 200 MiB 时先压缩再上传，视频还会额外上传一张封面图。
 */
object UploadOrchestrator {

    interface UploadCallback {
        fun onUploadResult(
            fileUrl: String,
            kind: String,
            thumbnailUrl: String,
            displayName: String,
            uploadedBytes: Long
        )
        /**
         * Called once per URI in completion order, not input order, with finished in the range
         * 1..total.
         */
        fun onItemFinished(finished: Int, total: Int)
        /**
         * Called once after every item has finished; failCount is total minus successes, so an
         * item that fails for any reason counts as a failure.
         */
        fun onProgress(successCount: Int, failCount: Int)
    }

    @JvmStatic
    fun cancelJob(job: Job?) {
        // Accepts null, so callers can pass a job that was never started.
        job?.cancel()
    }

    @JvmStatic
    fun launchUploads(
        owner: LifecycleOwner,
        context: Context,
        uris: List<Uri>,
        nativeMaxBytes: Long,
        callback: UploadCallback
    ): Job {
        val appContext = context.applicationContext
        // Because the job runs in lifecycleScope, it is cancelled when the owner is destroyed; an
        // empty uris list reaches onProgress(0, 0) at once.
        return owner.lifecycleScope.launch {
            val total = uris.size
            // Atomic counters are needed because the async bodies run concurrently on IO threads.
            val successCount = AtomicInteger(0)
            val finishedCount = AtomicInteger(0)
            // One mutex per batch, so only videos within the same launchUploads call are
            // serialized against each other.
            val transcodeMutex = Mutex()
            uris.map { uri ->
                async(Dispatchers.IO) {
                    val ok = uploadOne(appContext, uri, nativeMaxBytes, transcodeMutex, callback)
                    if (ok) successCount.incrementAndGet()
                    val done = finishedCount.incrementAndGet()
                    withContext(Dispatchers.Main) {
                        callback.onItemFinished(done, total)
                    }
                }
            }.awaitAll()
            val ok = successCount.get()
            val fail = total - ok
            withContext(Dispatchers.Main) {
                callback.onProgress(ok, fail)
            }
        }
    }

    /**
     * Returns true only after onUploadResult has been delivered; a null copy, a null upload result
     * or any caught exception gives false.
     */
    private suspend fun uploadOne(
        context: Context,
        uri: Uri,
        nativeMaxBytes: Long,
        transcodeMutex: Mutex,
        callback: UploadCallback
    ): Boolean {
        // These are held outside the try block so that finally can delete whatever was created,
        // whichever path exits.
        var tempFile: File? = null
        var transcodedTempFile: File? = null
        var thumbnailFile: File? = null
        try {
            // An unknown type becomes an empty string, which does not start with "video/", so it
            // is uploaded as an image.
            val mime = context.contentResolver.getType(uri).orEmpty()
            val isVideo = mime.startsWith("video/")
            val kind = if (isVideo) "video" else "image"
            val displayName = queryDisplayName(context, uri)

            tempFile = MultimediaUploader.copyUriToTempFile(context, uri)
            if (tempFile == null) {
                Logger2.warn("UploadImgVideoOrchestrator", "copyUriToTempFile null for uri=$uri")
                return false
            }

            Logger2.info(
                "UploadUtilKt",
                "uploadOne routing: mime=$mime isVideo=$isVideo tempSize=${tempFile.length()}B threshold=209715200B"
            )

            val result = if (!isVideo) {
                MultimediaUploader.uploadMultimedia(tempFile, mime, maxBytes = nativeMaxBytes)
            } else {
                // 视频的压缩与上传都在锁内串行执行
                transcodeMutex.withLock {
                    // 阈值 209715200 = 200 MiB
                    val fileToUpload: File = if (tempFile.length() <= 209715200L) {
                        Logger2.info("UploadUtilKt", "video under threshold, upload as-is: ${tempFile.length()}B")
                        tempFile
                    } else {
                        val sourceSize = tempFile.length()
                        Logger2.info(
                            "UploadUtilKt",
                            "video needs compression: ${sourceSize}B > threshold, start Media3Transcoder"
                        )
                        // transcode reads from the original URI, not from tempFile; the result is
                        // recorded before it is checked, so an empty output file is also deleted
                        // in finally.
                        val transcoded = VideoTranscoder.transcode(context, uri)
                        transcodedTempFile = transcoded
                        if (transcoded != null && transcoded.length() > 0L) {
                            transcodedTempFile = transcoded
                            val outSize = transcoded.length()
                            // Output size as a percentage of the source size, for example a 300
                            // MiB source compressed to 120 MiB logs ratio=40.0%.
                            val ratio = if (sourceSize > 0L) outSize * 100.0 / sourceSize else 0.0
                            Logger2.info(
                                "UploadUtilKt",
                                String.format(
                                    Locale.US,
                                    "Media3Transcoder OK: %d bytes (%.2f MB) -> %d bytes (%.2f MB), ratio=%.1f%%",
                                    sourceSize,
                                    sourceSize / 1024.0 / 1024.0,
                                    outSize,
                                    outSize / 1024.0 / 1024.0,
                                    ratio
                                )
                            )
                            transcoded
                        } else {
                            Logger2.warn(
                                "UploadUtilKt",
                                "Media3Transcoder failed for uri=$uri, upload original (may fail server-side)"
                            )
                            // On transcode failure the uncompressed copy is uploaded, and
                            // uploadMime below keeps the source MIME because of the identity
                            // check.
                            tempFile
                        }
                    }

                    // 转码成功时输出为 video/mp4；未转码时沿用源 mime
                    val uploadMime = if (fileToUpload === tempFile) mime else "video/mp4"
                    MultimediaUploader.uploadMultimedia(fileToUpload, uploadMime, maxBytes = nativeMaxBytes)
                }
            }
            // For videos this is reached only after the mutex has been released, so thumbnail work
            // runs outside the lock.
            if (result == null) {
                return false
            }

            // 视频额外生成封面图并上传，取其 URL
            var thumbnailUrl = ""
            if (isVideo) {
                thumbnailFile = MultimediaUploader.extractVideoThumbnailToFile(context, uri)
                // The thumbnail is optional: if extraction or its upload fails, thumbnailUrl stays
                // empty and the item still succeeds.
                if (thumbnailFile != null) {
                    thumbnailUrl = MultimediaUploader.uploadMultimedia(
                        thumbnailFile,
                        "image/jpeg",
                        maxBytes = nativeMaxBytes
                    )?.fileUrl ?: ""
                }
            }

            withContext(Dispatchers.Main) {
                callback.onUploadResult(result.fileUrl, kind, thumbnailUrl, displayName, result.uploadedBytes)
            }
            return true
        } catch (e: Exception) {
            Logger2.error("UploadImgVideoOrchestrator", "uploadOne error for uri=$uri", e)
            return false
        } finally {
            // Runs on success, failure and exception alike, so temp files do not pile up in cache.
            tempFile?.takeIf { it.exists() }?.delete()
            transcodedTempFile?.takeIf { it.exists() }?.delete()
            thumbnailFile?.takeIf { it.exists() }?.delete()
        }
    }

    /**
     * Prefers the provider's DISPLAY_NAME and falls back to the URI's last path segment when the
     * query returns null, has no rows, lacks the column, yields an empty name or throws; the
     * result may itself be empty.
     */
    private fun queryDisplayName(context: Context, uri: Uri): String {
        return try {
            // use closes the cursor even when reading it throws.
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val col = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (col >= 0) {
                            cursor.getString(col).orEmpty().takeIf { it.isNotEmpty() }
                        } else null
                    } else null
                }
                ?: uri.lastPathSegment.orEmpty()
        } catch (e: Exception) {
            Logger2.error("UploadImgVideoOrchestrator", "queryDisplayName error for uri=$uri", e)
            uri.lastPathSegment.orEmpty()
        }
    }

}
