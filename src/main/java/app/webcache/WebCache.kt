/*
 * Serves web resources to a WebView from a disk cache and provides helpers to measure and wipe
 * that cache. loadResponse returns null when offline and fetches image URLs through Glide. Other
 * URLs are downloaded once with OkHttp into a file under the app cache directory, named by the MD5
 * hex of the URL, and later calls stream that file back. A download is written to a plain-named
 * file and renamed with a success- prefix only when it is complete, and only the prefixed file is
 * served on that path. cacheSizeMb and clearDirectory walk the same webCache folder recursively on
 * the IO dispatcher, while requestCacheSize and clearCache wrap them for callback-based callers.
 */
package app.webcache

import android.content.Context
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.home.NetworkUtils
import logging.Logger2
import app.util.Analytics
import app.util.HttpClientManager
import com.bumptech.glide.Glide
import okhttp3.Headers
import okhttp3.Request
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest

object WebCache {
    /**
     * Blocks the calling thread during both the Glide fetch and the OkHttp download, so it must
     * not run on the main thread. Every response it returns carries a wildcard
     * access-control-allow-origin header.
     */
    fun loadResponse(
        context: Context,
        webRequest: WebResourceRequest,
        path: String,
    ): WebResourceResponse? {
        // The connectivity check comes first, so offline calls return null even when a cached
        // success file already exists.
        if (!NetworkUtils.isNetworkConnected(context)) {
            return null
        }
        val activeUrl = webRequest.url.toString()
        val mimeType = getMimeType(activeUrl)
        // Content type reported by the server; stays empty when the resource was already cached
        var encoding = ""
        if (webRequest.isImageRequest()) {
            return try {

                // submit().get() waits synchronously for Glide to place the image in its own
                // cache. The returned file is streamed directly, so images never go through the
                // success-file path below.
                val downloadedFile = Glide.with(context).download(activeUrl).submit().get()
                val inputStream: InputStream = FileInputStream(downloadedFile)
                val webResponse = WebResourceResponse(mimeType, "UTF-8", inputStream)
                webResponse.responseHeaders =
                    mapOf<String, String>("access-control-allow-origin" to "*")
                webResponse
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        // The cache subdirectory comes from the caller's path, so resources requested under
        // different paths are cached separately, even for the same URL.
        val dirName = lastPathSegment(path)
        val dirPath = if (dirName != null) getCachePath(context, dirName) else null

        // The file name is the 32-character MD5 hex of the URL with a success- prefix; its
        // presence means a complete earlier download and skips the network entirely.
        val successFile: File = File(
            dirPath + File.separator + ("success-" + activeUrl.toUtf8Bytes().md5().toHexString())
        )

        if (!successFile.exists() || !successFile.isFile) {

            val cacheFile: File =
                File(dirPath + File.separator + activeUrl.toUtf8Bytes().md5().toHexString())
            if (!cacheFile.parentFile.exists()) {
                try {
                    cacheFile.parentFile.mkdirs()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (!cacheFile.exists()) {
                try {
                    cacheFile.createNewFile()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            runBlocking {
                try {
                    val client = HttpClientManager.getClient()


                    // The WebView's request headers are copied onto the OkHttp request unchanged.
                    val headers = Headers.Builder().apply {
                        webRequest.requestHeaders.forEach { (key, value) ->
                            add(key, value)
                        }
                    }.build()

                    val request = Request.Builder().url(activeUrl).headers(headers).build()

                    val response = try {
                        client.newCall(request).execute()  // Execute the request
                    } catch (e: Exception) {
                        cacheFile.deleteOnExit()
                        successFile.deleteOnExit()
                        null
                    }


                    val responseBody = response?.body

                    // A null response (the call threw) leaves runBlocking at once. A non-2xx
                    // response skips the body, so no success file appears and the method returns
                    // null.
                    if (response?.isSuccessful ?: return@runBlocking) {
                        responseBody?.let {
                            // Takes the server's Content-Type header, or the extension-derived
                            // mimeType when the header is absent.
                            encoding = it.let {
                                response.header("Content-Type", mimeType)
                            }.toString()
                            val inputStream = it.byteStream()
                            inputStream.use {
                                FileOutputStream(cacheFile).use { outputStream ->
                                    val buffer = ByteArray(4096)
                                    var bytesRead: Int
                                    while (inputStream.read(buffer).also { bytes -> bytesRead = bytes } != -1) {
                                        outputStream.write(buffer, 0, bytesRead)
                                    }
                                }
                                // The rename happens after the output stream has closed, so the
                                // success file holds the whole body.
                                cacheFile.renameTo(successFile)
                            }
                        }
                    }
                    response?.close()

                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Logger2.debug("WebUtil", "cacheResourceRequest: $ex")
                    cacheFile.deleteOnExit()
                    successFile.deleteOnExit()
                }
            }

        }

        if (successFile.exists() && successFile.isFile) {
            try {
                val stream: InputStream = successFile.inputStream()
                // On a cache hit the server type was never read, so the type guessed from the URL
                // extension is used.
                val webResponse = WebResourceResponse(encoding.ifEmpty { mimeType }, "UTF-8", stream)
                webResponse.responseHeaders =
                    mapOf<String, String>("access-control-allow-origin" to "*")
                return webResponse
            } catch (e: Exception) {
                Logger2.e("CacheFile", "File not found when trying to open input stream", e)
                return null
            }
        }
        return null
    }

    interface SizeCallback {
        fun onSizeResult(size: Double)
    }

    /**
     * Converts bytes to megabytes; for example, 3,145,728 bytes gives 3.0.
     */
    suspend fun cacheSizeMb(context: Context): Double = withContext(Dispatchers.IO) {
        val folderCache = File(context.cacheDir, "webCache")
        folderCache.calculateSize() / (1024.0 * 1024.0)
    }

    /**
     * Sums file lengths depth-first. A plain file contributes its length, and a directory whose
     * listing fails counts as 0.
     */
    suspend fun File.calculateSize(): Long {
        return withContext(Dispatchers.IO) {
            if (!this@calculateSize.isDirectory) return@withContext this@calculateSize.length()

            this@calculateSize.listFiles()?.fold(0.toLong()) { acc, file ->
                acc + file.calculateSize()
            } ?: 0L
        }
    }

    /**
     * Deletes children before their parent because File.delete only removes empty directories. If
     * the listing fails, it still tries to delete the directory itself.
     */
    suspend fun clearDirectory(dir: File) {
        withContext(Dispatchers.IO) {
            if (!dir.exists()) {
                return@withContext
            }
            if (dir.isDirectory) {
                val children = dir.listFiles() ?: run {
                    dir.delete()
                    return@withContext
                }
                for (child in children) {
                    clearDirectory(child)
                }
                dir.delete()
            } else {
                dir.delete()
            }
        }
    }

    fun clearCache(context: Context, callback: () -> Unit) {
        val cacheDir = context.cacheDir.absolutePath + "/webCache"
        val cacheFolder = File(cacheDir)

        // clearDirectory switches to IO internally, so the callback runs back on the main thread
        // after the deletion finishes.
        CoroutineScope(Dispatchers.Main).launch {
            clearDirectory(cacheFolder)
            callback.invoke()
        }
    }

    fun requestCacheSize(context: Context, callback: SizeCallback) {
        // The callback is invoked on the main thread once the IO-bound size walk completes.
        CoroutineScope(Dispatchers.Main).launch {
            val size = cacheSizeMb(context)  // Wait for actual file size

            callback.onSizeResult(size)
        }
    }


    /**
     * Extension function to convert a string to UTF-8 byte array.
     */
    fun String.toUtf8Bytes(): ByteArray {
        return this.toByteArray(Charsets.UTF_8)
    }

    /**
     * Splits on "/", drops trailing empty pieces and returns the element at index 1. For example,
     * "cache/site/page/" gives ["cache", "site", "page"], which returns "site".
     */
    fun lastPathSegment(url: String): String? {
        val parts = url.split("/".toRegex()).dropLastWhile { it.isEmpty() }
        Logger2.debug("WebCache", "getLastPart: " + parts[1])
        return parts[1]
    }

    fun getMimeType(url: String): String {
        val defaultMime = "*/*"

        return try {
            val extension = url
                .substringAfterLast("/")
                .substringBefore("?")
                .substringAfterLast(".")

            if (extension.isBlank() || extension == "null") {
                defaultMime
            } else if (extension == "json") {
                "application/json"
            } else {
                extension.let { webRes ->
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(webRes) ?: defaultMime
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            defaultMime
        }
    }

    /**
     * Retrieves the cache path for a specific directory within the app's cache directory.
     * @param context The application context.
     * @param path The name of the subdirectory within the cache directory.
     * @return The cache directory path for the specified directory.
     */
    fun getCachePath(context: Context, path: String): String {
        // Including the app version code in the path gives each app version its own cache tree.
        return context.cacheDir.absolutePath + "/webCache/" + Analytics.getInstance().appVersionCode + "/" + path
    }

    fun ByteArray.toHexString(): String {
        // BigInteger drops leading zero bytes, so the result is left-padded to two characters per
        // byte. For example, bytes 0x00 0x0f give "f", which is padded with 3 zeros to "000f".
        var result = BigInteger(1, this).toString(16)
        val padding = 2 * this.size - result.length
        if (padding > 0) {
            val zeros = CharArray(padding) { '0' }
            result = String(zeros) + result
        }
        return result
    }

    /**
     * Checks if the given WebResourceRequest is for an image by examining its file extension.
     * @return True if the request URL ends with a known image file extension, otherwise false.
     */
    fun WebResourceRequest.isImageRequest(): Boolean {
        val url: String = this.url.toString()
        // Membership in the fixed list is checked case-sensitively, so any extension outside it
        // makes loadResponse take the OkHttp path.
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(url)

        return when (fileExtension) {
            "ico", "bmp", "gif", "jpeg", "jpg", "png", "svg", "webp" -> true
            else -> false
        }
    }

    /**
     * Computes the MD5 hash for the byte array.
     */
    fun ByteArray.md5(): ByteArray {
        val md = MessageDigest.getInstance("MD5")
        return md.digest(this)
    }

}
