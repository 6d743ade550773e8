/*
 * States of an image-to-text request: loading, idle, success carrying the returned data, or
 * failure with a message and a code.
 */
package app.camera3

import com.torrator.qingyan.bean.haipai.ImageToTextData

sealed class ImageToTextResult {
    object ImageToTextLoading : ImageToTextResult()
    object ImageToTextIdle : ImageToTextResult()
    data class ImageToTextSuccess(val data: ImageToTextData) : ImageToTextResult()
    data class ImageToTextFailed(val error: String, val errorCode: Int) : ImageToTextResult()
}
