/*
 * Turns a photo URI into an OCR question request and publishes its progress as OcrEvent values on
 * a state flow. requestOcrQuestion emits Start, encodes the image to base64 on the IO dispatcher,
 * calls LiveCallDataSource under a timeout, then emits Success, or Failed through reportOcrError.
 * Replies shape later calls: conversationId and questionFlag from one response are sent with the
 * next request, and photoType is replaced.
 */
package app.camera

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera3.OcrEvent
import app.session.SessionIdGenerator
import logging.Logger2
import app.util.AppConfig
import app.util.encodeBitmapFromUriToBase64
import com.torrator.qingyan.network.AMServerException
import com.torrator.qingyan.network.awaitWithAMCallback
import com.torrator.qingyan.network.datasource.LiveCallDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class PhotoRequestViewModel : ViewModel() {

    /**
     * Starts at Ask; being a state flow, it keeps only the latest event, so a slow collector may
     * miss Start when Success or Failed follows quickly.
     */
    private val requests = MutableStateFlow<OcrEvent>(OcrEvent.Ask)
    val requestFlow: Flow<OcrEvent> = requests

    /**
     * Sent as the question flag on the next request; starts true and is replaced by is_question
     * after each successful reply.
     */
    private var questionFlag = true
    /**
     * Volatile because the IO-dispatcher coroutine writes it and later requests read it; it keeps
     * the generated id until a reply brings a non-empty conversation_id.
     */
    @Volatile
    private var conversationId = SessionIdGenerator.generate()
    var photoType = "multi"

    fun requestOcrQuestion(context: Context, uri: Uri, publicParam: String?, agentId: String, eduSource: String) {
        Logger2.info(TAG, "ocrQuestion uri: $uri")
        viewModelScope.launch{
            requests.emit(OcrEvent.Start)

            withContext(Dispatchers.IO){
                val base64 = encodeBitmapFromUriToBase64(context, uri)
                if (base64 == null) {
                    requests.emit(OcrEvent.Failed("encodeBitmapFromUriToBase64 error", ERROR_CODE_NO_IMAGE, uri))
                } else {
                    val time = System.currentTimeMillis()
                    try {
                        // On expiry after 15000 ms this throws TimeoutCancellationException, which
                        // is itself an Exception, so its catch must stay above the general one.
                        val data = withTimeout(OCR_TIMEOUT_MS) {
                            LiveCallDataSource.getStudySupportQuestionSplitCall(
                                "data:image/jpeg;base64,$base64",
                                questionFlag,
                                AppConfig.getInstance().userId,
                                publicParam,
                                "generate",
                                0,
                                agentId,
                                eduSource,
                                conversationId
                            ).awaitWithAMCallback()
                        }
                        Logger2.info(TAG, "ocr question success consume: ${System.currentTimeMillis() - time}")
                        photoType = data.photo_type
                        val newConversationId = data.conversation_id
                        if(!newConversationId.isNullOrEmpty()){
                            conversationId = newConversationId
                        }
                        // questionFlag changes only after Success has been emitted, and a failed
                        // request leaves both it and conversationId unchanged.
                        viewModelScope.launch{
                            requests.emit(OcrEvent.Success(data, uri, 0))
                            questionFlag = data.is_question
                        }
                    } catch (e: TimeoutCancellationException) {
                        Logger2.info(TAG, "ocr question failed consume: ${System.currentTimeMillis() - time}")
                        reportOcrError(uri, ERROR_CODE_TIMEOUT, "timeout")
                    } catch (e: AMServerException) {
                        Logger2.info(TAG, "ocr question failed consume: ${System.currentTimeMillis() - time}")
                        // A null server message is sent on as an empty string.
                        reportOcrError(uri, e.errorCode, e.msg ?: "")
                    } catch (e: Exception) {
                        Logger2.info(TAG, "ocr question failed consume: ${System.currentTimeMillis() - time}")
                        reportOcrError(uri, ERROR_CODE_EXCEPTION, e.message ?: "")
                    }
                }
            }
        }
    }

    /**
     * Failed carries the uri, so collectors can match the error to its photo.
     */
    private fun reportOcrError(uri: Uri, error: Int, message: String) {
            viewModelScope.launch {
                requests.emit(OcrEvent.Failed(message, error, uri))
                Logger2.error(TAG, "getQuestionOCRResult failed errorCode: $error, errorMsg: $message")
            }
        }

    companion object {
        private const val TAG: String = "PhotoRequestViewModel"

        private const val OCR_TIMEOUT_MS = 15000L

        /**
         * These negative codes mark errors raised locally rather than server codes passed through.
         */
        private const val ERROR_CODE_TIMEOUT = -666
        private const val ERROR_CODE_EXCEPTION = -777
        private const val ERROR_CODE_NO_IMAGE = -1
    }

}
