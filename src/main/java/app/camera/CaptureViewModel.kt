/*
 * Crops rectangular regions out of a captured bitmap, rotating each crop back when the capture was
 * rotated, saves the crops as JPEGs in the app cache's split_upload folder and uploads them,
 * reporting progress to the UI through flows. splitAndUpload, usually started through
 * runSplitUpload, emits Start on splitEvents and then Failed or Success with URLs ordered by
 * region index. uploadOriginPic reports on uploadEvents. imageToText moves imageToTextState to
 * Loading, and Image2TextCallback posts the final result later. cropRegionToUri crops only the
 * first region and returns a file Uri instead of emitting events.
 */
package app.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera3.HandleImageEvent
import app.camera3.ImageToTextResult
import app.camera3.UploadFileEvent
import app.util.encodeBitmapFromUriToBase64
import app.util.saveBitmapToFile
import app.util.MultimediaUploader
import com.torrator.qingyan.bean.haipai.ImageToTextData
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.datasource.LiveCallDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import logging.Logger2
import java.io.File

class CaptureViewModel : ViewModel() {
    /**
     * get view Bitmap
     */
    fun captureView(view: View): Bitmap {
        // RGB_565 drops alpha and uses 2 bytes per pixel, so a 1080x2400 view gives a bitmap of
        // about 5.2 MB. The view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(
            view.width,
            view.height,
            Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * 处理截图
     */
    suspend fun splitAndUpload(
        context: Context,
        bitmap: Bitmap?,
        resList: List<Rect>,
        characterId: String,
        captureDegree: Int,
        secondBitmap: Bitmap?
    ) {
        // Event emission, cropping and file I/O all run on the IO dispatcher. emit on a
        // MutableSharedFlow with no replay or buffer waits for every current collector, and the
        // value is dropped when nobody collects.
        withContext(Dispatchers.IO) {
            // Start goes out before any check, so each early return below follows it with Failed.
            _splitEvents.emit(HandleImageEvent.Start)
            if (bitmap == null) {
                Logger2.d(TAG, "originalBitmap is not bitmapDrawable ")
                _splitEvents.emit(HandleImageEvent.Failed)
                return@withContext
            }
            if (resList.isEmpty()) {
                Logger2.d(TAG, "resList is empty")
                _splitEvents.emit(HandleImageEvent.Failed)
                return@withContext
            }

            // The folder is shared with cropRegionToUri. mkdirs does nothing when the folder
            // already exists.
            val dir = File(context.cacheDir, "split_upload").also { it.mkdirs() }

            val fileList = mutableListOf<Pair<Int, File>>()
            var bitmapRegion: Bitmap?
            val matrix = if (captureDegree == 0) {
                null
            } else {
                Matrix().also {
                    it.postRotate(-captureDegree.toFloat())
                }
            }

            if (bitmap.isRecycled) {
                Logger2.d(TAG, "originalBitmap is isRecycled")
                _splitEvents.emit(HandleImageEvent.Failed)
                return@withContext
            }

            for (i in resList.indices) {
                val rect: Rect = resList[i]
                // Width and height are cut back when the rect runs past the bitmap's right or
                // bottom edge. For example, a rect spanning 900..1200 on a 1080-wide bitmap gives
                // width 1080-900=180 instead of 300.
                var width = rect.width()
                if (rect.right > bitmap.width) {
                    width = bitmap.width - rect.left
                }
                var height = rect.height()
                if (rect.bottom > bitmap.height) {
                    height = bitmap.height - rect.top
                }
                // A failed crop or save fails the whole split, so fileList never holds fewer
                // entries than resList.
                try {
                    if (matrix == null) {
                        bitmapRegion = Bitmap.createBitmap(
                            bitmap,
                            rect.left,
                            rect.top,
                            width,
                            height
                        )
                    } else {
                        bitmapRegion = Bitmap.createBitmap(
                            bitmap,
                            rect.left,
                            rect.top,
                            width,
                            height,
                            matrix,
                            true
                        )
                    }
                    // Each crop is saved, recorded with its region index and then recycled at
                    // once, so only one crop's pixels are held at a time. The name joins the
                    // current milliseconds with the index, so the third region becomes
                    // <millis>part_2.jpg.
                    bitmapRegion!!.let {
                        val file =
                            File(
                                dir,
                                "${System.currentTimeMillis()}part_$i.jpg"
                            )
                        saveBitmapToFile(it, file)
                        fileList.add(Pair(i, file))
                        it.recycle()
                    }
                } catch (e: Exception) {
                    Logger2.e(TAG, "failed to createBitmap", e)
                    _splitEvents.emit(HandleImageEvent.Failed)
                    return@withContext
                }
            }
            // 如果有第二张图，也加入上传列表
            secondBitmap?.let {
                // The second bitmap gets the next index, which equals resList.size because the
                // loop adds one entry per region, so its URL sorts last. It is saved without
                // rotation and is not recycled here.
                val file = File(dir, "${System.currentTimeMillis()}.jpg")
                saveBitmapToFile(it, file)
                fileList.add(Pair(fileList.size, file))
            }

            try {
                // 全部上传完成
                val uploadedList = withTimeout(15_000) {
                    fileList.map { fileInfo ->
                        async {
                            val url =
                                MultimediaUploader.uploadChatFile(fileInfo.second, characterId)
                            // Each result is kept as (url, index) so IndexComparator can put it
                            // back in region order.
                            Pair(url, fileInfo.first)
                        }
                    }.awaitAll()
                }

                // The folder is removed once every upload has returned, whether or not each
                // returned a URL, and this also deletes any files cropRegionToUri wrote there. On
                // timeout this line is skipped.
                dir.deleteRecursively()

                //检查返回的值是否为空
                val isAllSuccess = uploadedList.all { it.first != null }
                if (isAllSuccess) {
                    val sortedList = uploadedList.sortedWith(IndexComparator())
                    // After the all-check every first is non-null, so !! cannot throw here.
                    val urls = sortedList.map { it.first!! }
                    _splitEvents.emit(HandleImageEvent.Success(urls))
                } else {
                    Logger2.d(TAG, "some upload failed")
                    _splitEvents.emit(HandleImageEvent.Failed)
                }
            } catch (e: TimeoutCancellationException) {
                // Only the timeout is caught here. Any other exception thrown by an upload
                // propagates out of this function.
                Logger2.e(TAG, "upload timeout! trigger cancel", e)
                _splitEvents.emit(HandleImageEvent.Failed)
            }
        }
    }

    //图片描述状态
    private val _imageToTextStateFlow =
        MutableStateFlow<ImageToTextResult>(ImageToTextResult.ImageToTextIdle)
    /**
     * StateFlow keeps the latest value, so a collector that subscribes late still sees the current
     * description state. It starts at Idle.
     */
    val imageToTextState: StateFlow<ImageToTextResult> = _imageToTextStateFlow

    //处理图片描述截图
    fun imageToText(
        context: Context,
        uri: Uri,
        source: String
    ) {
        Logger2.d(TAG, "imageToText uri: $uri")
        // Loading is emitted from viewModelScope on the main dispatcher, and encoding then runs on
        // IO. After a successful encode the coroutine ends once the request is handed to
        // LiveCallDataSource, and the final state arrives later through Image2TextCallback.
        viewModelScope.launch {
            _imageToTextStateFlow.emit(ImageToTextResult.ImageToTextLoading)
            withContext(Dispatchers.IO) {
                val base64 = encodeBitmapFromUriToBase64(
                    context,
                    uri
                )
                if (base64 == null) {
                    // When encoding fails, no request is sent and the state becomes Failed with
                    // code -1.
                    _imageToTextStateFlow.emit(
                        ImageToTextResult.ImageToTextFailed(
                            "encodeBitmapFromUriToBase64 error",
                            -1
                        )
                    )
                } else {
                    val dataUri = "data:image/jpeg;base64,$base64"
                    // startTime lets the callback log how many milliseconds the request took.
                    val startTime = System.currentTimeMillis()
                    LiveCallDataSource.image2text(
                        dataUri,
                        source,
                        Image2TextCallback(startTime = startTime)
                    )
                }
            }
        }
    }

    /**
     * 处理截图
     */
    fun cropRegionToUri(
        context: Context,
        originalBitmap: Bitmap?,
        regions: List<Rect>,
        captureDegree: Int
    ): Uri? {
        // Runs synchronously on the calling thread and emits no events, so failures show up only
        // as a null return.
        if (originalBitmap == null) {
            Logger2.d(TAG, "originalBitmap is not bitmapDrawable ")
            return null
        }

        if (regions.isEmpty()) {
            Logger2.d(TAG, "resList is empty")
            return null
        }

        // Only the first rect is used, and any further regions are ignored.
        val rect: Rect = regions[0]
        val width = if (rect.right > originalBitmap.width) {
            originalBitmap.width - rect.left
        } else {
            rect.width()
        }
        // The same edge clamp as in splitAndUpload: bottom 2500 with top 2000 on a 2400-high
        // bitmap gives height 400.
        val height = if (rect.bottom > originalBitmap.height) {
            originalBitmap.height - rect.top
        } else {
            rect.height()
        }

        // Files written here sit in the folder that splitAndUpload deletes after its uploads.
        val dir = File(context.cacheDir, "split_upload").also { it.mkdirs() }
        var bitmap: Bitmap?
        val matrix = if (captureDegree == 0) {
            null
        } else {
            Matrix().also {
                it.postRotate(-captureDegree.toFloat())
            }
        }

        // Exceptions from createBitmap are not caught here and reach the caller.
        if (matrix == null) {
            bitmap = Bitmap.createBitmap(
                originalBitmap,
                rect.left,
                rect.top,
                width,
                height
            )
        } else {
            bitmap = Bitmap.createBitmap(
                originalBitmap,
                rect.left,
                rect.top,
                width,
                height,
                matrix,
                true
            )
        }

        Logger2.d(
            TAG, "originBmp width is ${originalBitmap.width}, height is ${originalBitmap.height}, rect is $rect"
        )

        val resFile =
            File(dir, "${System.currentTimeMillis().toString()}split.jpg")
        // The crop is saved as <millis>split.jpg and is not recycled after saving.
        saveBitmapToFile(bitmap!!, resFile)
        return Uri.fromFile(resFile)
    }


    companion object {

        private const val TAG = "HandleCaptureImageViewModel"

    }

    /**
     * There is no replay, so events emitted while nothing collects are lost, and collectors must
     * subscribe before runSplitUpload is called.
     */
    private val _splitEvents = MutableSharedFlow<HandleImageEvent>()
    val splitEvents: SharedFlow<HandleImageEvent> = _splitEvents

    /**
     * Sorts (url, index) pairs by index in ascending order, so URLs come back in region order with
     * the second bitmap last.
     */
    private class IndexComparator : Comparator<Pair<String?, Int>> {
        override fun compare(lhs: Pair<String?, Int>, rhs: Pair<String?, Int>): Int {
            return lhs.second compareTo rhs.second
        }
    }

    private val _uploadEvents = MutableSharedFlow<UploadFileEvent>()
    val uploadEvents: SharedFlow<UploadFileEvent> = _uploadEvents
    fun uploadOriginPic(
        uri: Uri?,
        agentId: String
    ) {
        // uploadChatFile is called directly in viewModelScope without switching dispatchers.
        viewModelScope.launch {
            _uploadEvents.emit(UploadFileEvent.Start)
            // uri.path is read as a filesystem path, which matches file Uris such as those
            // returned by cropRegionToUri.
            val path = uri?.path
            if (path == null) {
                Logger2.d(
                    TAG,
                    "uploadOriginPicToCDN failed reason is uri or path is null"
                )
                _uploadEvents.emit(UploadFileEvent.Failed)
                return@launch
            }

            val file = File(path)
            val url = MultimediaUploader.uploadChatFile(file, agentId)

            if (url == null) {
                Logger2.d(TAG, "uploadOriginPicToCDN failed got url is null")
                _uploadEvents.emit(UploadFileEvent.Failed)
            } else {
                _uploadEvents.emit(UploadFileEvent.Success(url))
            }
        }
    }

    /**
     * As an inner class it reaches this ViewModel's state flow and scope. Once the ViewModel is
     * cleared, its results are launched into a cancelled scope and never emitted.
     */
    inner class Image2TextCallback(private val startTime: Long) : AMRetrofitCallback<ImageToTextData>() {
        fun handleResult(data: ImageToTextData) {
            Logger2.d(
                TAG,
                "ocr image2text success consume: ${System.currentTimeMillis() - startTime}"
            )
            // Only the elapsed time is logged, and the data goes to the state flow unchanged.
            viewModelScope.launch {
                _imageToTextStateFlow.emit(ImageToTextResult.ImageToTextSuccess(data))
            }
        }

        override fun success(data: ImageToTextData) {
            handleResult(data)
        }

        override fun failed(errorCode: Int, errorMsg: String?) {
            Logger2.d(
                TAG,
                "ocr image2text failed consume: ${System.currentTimeMillis() - startTime}"
            )
            viewModelScope.launch {
                // errorMsg.toString() turns a null message into the text "null".
                _imageToTextStateFlow.emit(
                    ImageToTextResult.ImageToTextFailed(
                        errorMsg.toString(),
                        errorCode
                    )
                )
                Logger2.d(
                    TAG,
                    "image2text failed errorCode: $errorCode, errorMsg: $errorMsg"
                )
            }
        }
    }

    fun runSplitUpload(
        context: Context,
        bitmap: Bitmap?,
        regions: List<Rect>,
        agentId: String,
        secondBitmap: Bitmap?,
        degrees: Int,
    ) {

        // Launching in viewModelScope means that clearing the ViewModel cancels a split or upload
        // in progress. The outcome is reported only on splitEvents.
        viewModelScope.launch {
            // degrees is passed before secondBitmap to match the parameter order of splitAndUpload.
            splitAndUpload(
                context,
                bitmap,
                regions,
                agentId,
                degrees,
                secondBitmap
            )
        }
    }
}
