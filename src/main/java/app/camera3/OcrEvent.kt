/*
 * Reports an OCR request on a picture: Start; Success with question-position data, the image Uri
 * and its orientation; Failed with a message, a code and Uris; and Ask.
 */
package app.camera3

import android.net.Uri
import com.torrator.qingyan.bean.QuestionPositionData

sealed class OcrEvent {
    /**
     * 开始OCR
     * */
    object Start: OcrEvent()

    /**
     * OCR成功
     * */
    data class Success(val data: QuestionPositionData, val uri: Uri, val orientation: Int) : OcrEvent(){
        override fun toString(): String {
            return "OCRSuccess(data=$data, uri=$uri, orientation=$orientation)"
        }
    }

    /**
     * OCR失败，originalUri默认与uri相同
     * */
    data class Failed(val error: String, val errorCode: Int, val uri: Uri, val originalUri: Uri = uri) : OcrEvent(){
        /**
         * originalUri falls back to uri when omitted, so both print the same value unless a
         * separate original is passed.
         */
        override fun toString(): String {
            return "OCRFailed(error=$error, errorCode=$errorCode, uri=$uri, originalUri=$originalUri)"
        }
    }

    /**
     * Unlike the data objects elsewhere, this is a plain object, so its default toString shows a
     * class name with a hash code.
     */
    object Ask: OcrEvent()
}
