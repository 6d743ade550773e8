/*
 * Turns an image at a Uri into recognized text and exposes progress as a state flow.
 * recognizeImageText emits Loading and encodes the image to Base64 on the IO dispatcher. It then
 * either emits Failed at once or sends the image to LiveCallDataSource.image2text, whose callback
 * later emits Failed or Success from new coroutines in viewModelScope. Observers read state, which
 * starts at Idle and holds the latest result.
 */
package app.camera

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera3.ImageToTextResult
import logging.Logger2
import app.util.encodeBitmapFromUriToBase64
import com.torrator.qingyan.bean.haipai.ImageToTextData
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.datasource.LiveCallDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RectCropImageViewModel(private val application: Application) : ViewModel() {
    /**
     * Private mutable source, exposed read-only through state so only this class emits. As a
     * StateFlow it keeps just the newest value, so a slow collector may never see Loading.
     */
    private val mutableState =
        MutableStateFlow<ImageToTextResult>(ImageToTextResult.ImageToTextIdle)
    val state: Flow<ImageToTextResult> = mutableState

    private var isProcessing: Boolean = true

    /**
     * Each call starts an independent request, so overlapping calls race and whichever emits last
     * decides the state.
     */
    fun recognizeImageText(context: Context, uri: Uri, source: String) {
        Logger2.info(TAG, "imageToText uri: $uri")
        viewModelScope.launch {
            mutableState.emit(ImageToTextResult.ImageToTextLoading)
            // Decoding and encoding the image file is blocking work, so it runs off the main
            // thread.
            withContext(Dispatchers.IO) {
                val base64 = encodeBitmapFromUriToBase64(context, uri)
                // A null encoding ends the request here with code -1 and no network call.
                if (base64 == null) {
                    mutableState.emit(
                        ImageToTextResult.ImageToTextFailed(
                            "encodeBitmapFromUriToBase64 error",
                            -1
                        )
                    )
                } else {
                    val startTime = System.currentTimeMillis()
                    // The Base64 text is sent as a JPEG data URI together with the caller's source
                    // string, and the result arrives only through the callback below.
                    LiveCallDataSource.image2text(
                        "data:image/jpeg;base64,$base64",
                        source,
                        object : AMRetrofitCallback<ImageToTextData>() {
                            // The callback methods are not suspending, so each one launches a
                            // coroutine in viewModelScope in order to emit. Those coroutines are
                            // cancelled if the ViewModel is cleared first.
                            override fun success(data: ImageToTextData) {
                                Logger2.info(
                                    TAG,
                                    "ocr image2text success consume: " + (System.currentTimeMillis() - startTime)
                                )
                                viewModelScope.launch {
                                    handleData(data)
                                }
                            }

                            override fun failed(errorCode: Int, errorMsg: String?) {
                                Logger2.info(
                                    TAG,
                                    "ocr image2text failed consume: "
                                            + (System.currentTimeMillis() - startTime)
                                )
                                viewModelScope.launch {
                                    // A null errorMsg becomes the text "null" through toString.
                                    mutableState
                                        .emit(ImageToTextResult.ImageToTextFailed(errorMsg.toString(), errorCode))
                                    Logger2.error(
                                        TAG,
                                        "image2text failed errorCode: $errorCode, errorMsg: $errorMsg"
                                    )
                                    isProcessing = false
                                }
                            }

                            private suspend fun handleData(data: ImageToTextData) {
                                // A response without text counts as a failure with code -1 rather
                                // than a success.
                                if (data.text == null) {
                                    mutableState
                                        .emit(
                                            ImageToTextResult.ImageToTextFailed(
                                                "image2text error text is null",
                                                -1
                                            )
                                        )
                                    isProcessing = false
                                } else {
                                    mutableState.emit(ImageToTextResult.ImageToTextSuccess(data))
                                    isProcessing = true
                                }
                            }
                        })
                }
            }
        }
    }



    companion object {
        private const val TAG = "RectCropImageViewModel"
    }
}
