/*
 * Runs a voice-call session: an iFlytek recognizer turns speech into text, and a server-sent-event
 * stream carries chat replies, each exposed to the UI as a flow. Speech goes startListening, then
 * recognizerListener, then printResult, which merges partial segments and emits the final
 * transcript on listeningStateFlow and uploads the recorded audio. sendStreamRequest posts text
 * against conversationId and pushes each parsed event to resultFlow. That request returns early
 * until fetchLatestConversation or updateConversationId has set an id. Only the newest stream call
 * is kept, and exitDigitalHuman can report retry progress on eventFlow.
 */
package com.torrator.qingyan.llj

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.SpeechUtility
import com.torrator.qingyan.bean.agent.LLJHistoryResponse
import com.torrator.qingyan.bean.agent.LLJStreamResponse
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.AMServer
import com.torrator.qingyan.network.HeaderUtil.addCommonHeader
import app.util.Analytics
import app.util.AppConfig
import app.util.AppContext
import app.util.HttpClientManager
import app.util.JsonUtils
import app.voice.VoiceCloudUploader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger2
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import app.events.ResultFormatter
import to.ChatRequestBuilder
import to.Volume

class LLJCallViewModel : ViewModel() {

    /**
     * Holds the latest recognizer phase. Init, listening, final result and error states all pass
     * through here.
     */
    private val listeningState = MutableStateFlow<SpeechState>(SpeechState.SpeechRecognizeInit)
    val listeningStateFlow: Flow<SpeechState> = listeningState
    private val volumeState = MutableStateFlow<Volume>(Volume(0))
    val volumeFlow: Flow<Volume> = volumeState
    private val modeState = MutableStateFlow(1)
    val modeFlow: Flow<Int> = modeState
    private val resultState = MutableStateFlow<LLJStreamResponse?>(null)
    val resultFlow: Flow<LLJStreamResponse?> = resultState
    /**
     * Has no replay or buffer, so an event emitted while nothing collects is dropped rather than
     * queued.
     */
    private val eventChannel = MutableSharedFlow<RetryState>()
    val eventFlow: Flow<RetryState> = eventChannel

    private var conversationId: String? = null

    /**
     * Holds transcript segments keyed by their "sn" segment number. Insertion order decides the
     * order in which printResult joins them.
     */
    private val resultMap = LinkedHashMap<String, String>()
    private var audioFilePath: String? = null
    /**
     * Set in onBeginOfSpeech and read once the final result arrives, to measure how long the user
     * spoke.
     */
    private var speechStartTime = 0L
    /**
     * Set by stopListening and reset by startListening. Its value travels with the final result so
     * the UI can tell a user-requested stop from an automatic end.
     */
    private var stopRequested = false

    private var currentCall: Call? = null
    private var speechRecognizer: SpeechRecognizer? = null

    /**
     * A null or empty room sends no request. With emitExitState, success reports RetryBeginState
     * and then reopens the stream, while a failed close reports RetryFailedState.
     */
    fun exitDigitalHuman(roomId: String?, emitExitState: Boolean = false) {
        if (roomId.isNullOrEmpty()) return
        val json = JSONObject()
        try {
            json.put("room_id", roomId)
        } catch (e: Exception) {
            Logger2.error(TAG, "digitalHumanExitRoom json error", e)
        }
        // The request body is a single JSON object of the form {"room_id": roomId}.
        AMServer.closeDigitalHuman(json.toString(), object : AMRetrofitCallback<Any>() {
            override fun success(`object`: Any?) {
                Logger2.info(TAG, "digitalHumanExitRoom success")
                if (emitExitState) {
                    viewModelScope.launch {
                        eventChannel.emit(RetryState.RetryBeginState)
                        // Runs only after RetryState.RetryBeginState is emitted. emitStreamError makes a
                        // failed stream report RetryState.RetryFailedState on this same channel.
                        sendStreamRequest("", isVoice = true, emitStreamError = true)
                    }
                }
            }

            override fun failed(errorCode: Int, errorMsg: String) {
                if (emitExitState) {
                    viewModelScope.launch {
                        eventChannel.emit(RetryState.RetryFailedState)
                    }
                }
                Logger2.debug(TAG, "digitalHumanExitRoom failed errorCode:$errorCode" + "errorMsg:$errorMsg")
            }
        })
    }

    fun conversationIdValue(): String? {
        return conversationId
    }

    fun updateConversationId(id: String?) {
        conversationId = id
    }

    /**
     * Adopts the id of the first history entry and keeps the current id when the list is empty.
     * Both branches then open a stream, which does nothing if the id is still missing. A failed
     * history call opens no stream.
     */
    fun fetchLatestConversation() {
        AMServer.getLLJHistory(object : AMRetrofitCallback<LLJHistoryResponse>() {
            override fun success(response: LLJHistoryResponse?) {
                val list = response?.list
                if (!list.isNullOrEmpty()) {
                    updateConversationId(list[0].conversation_id)
                    Logger2.info(TAG, "getLatestConversation success conversationId is ${conversationIdValue()}")
                } else {
                    Logger2.info(TAG, "getLatestConversation success but no conversationId")
                }
                sendStreamRequest("", isVoice = true)
            }

            override fun failed(errorCode: Int, errorMsg: String) {
                Logger2.debug(TAG, "getLatestConversation failed errorCode:$errorCode" + "errorMsg:$errorMsg")
            }
        })
    }

    /**
     * Called at the start of every startListening, so the avatar stops while the user speaks.
     * Failures are only logged.
     */
    fun interruptDigitalHuman(roomId: String?) {
        if (roomId.isNullOrEmpty()) return
        val json = JSONObject()
        try {
            json.put("room_id", roomId)
        } catch (e: Exception) {
            Logger2.error(TAG, "interruptDigitalHuman json error", e)
        }
        AMServer.interruptDigitalHuman(json.toString(), object : AMRetrofitCallback<Any>() {
            override fun success(`object`: Any?) {
                Logger2.info(TAG, "interruptDigitalHuman success")
            }

            override fun failed(errorCode: Int, errorMsg: String) {
                Logger2.debug(TAG, "interruptDigitalHuman failed errorCode:$errorCode" + "errorMsg:$errorMsg")
            }
        })
    }

    /**
     * Runs on every recognizer callback and rebuilds the whole transcript from resultMap each
     * time. Example: sn=1 "A" gives {1:A}, then sn=2 "B" gives "AB". Then sn=3 "C" with pgs rpl
     * and rg [2,2] removes key 2, so the transcript becomes "AC".
     */
    fun printResult(results: RecognizerResult, isLast: Boolean) {
        val text = ResultFormatter.format(results.resultString)

        var sn: String? = null
        var pgs: String? = null
        var rg: String? = null
        try {
            // optString yields an empty string for a missing key, so sn stays null only when the
            // JSON fails to parse, and that result is then not stored.
            val resultJson = JSONObject(results.resultString)
            sn = resultJson.optString("sn")
            pgs = resultJson.optString("pgs")
            rg = resultJson.optString("rg")
        } catch (e: JSONException) {
            Analytics.getInstance().trackErrorWithCode("ifly", "result_parse", 0, e.toString())
            e.printStackTrace()
        }

        // "rpl" replaces the earlier segments whose numbers are given in "rg" as [start,end]
        if (pgs == "rpl") {
            // Strips the brackets so "[2,5]" becomes "2,5", which is then split into start 2 and
            // end 5.
            val replaceRange = rg?.replace("[", "")?.replace("]", "")
            val startEnd = replaceRange?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray() ?: arrayOf()
            val start = Integer.parseInt(startEnd[0])
            val end = Integer.parseInt(startEnd[1])
            // The range is inclusive, so [2,5] removes keys "2" through "5".
            for (i in start..end) {
                resultMap.remove("$i")
            }
        }
        if (sn != null) {
            resultMap[sn] = text!!
        }
        val content = StringBuffer()
        for (key in resultMap.keys) {
            content.append(resultMap[key])
        }

        Logger2.debug(TAG, "result content:$content, isLast: $isLast")

        // Only the final callback emits a result. Earlier callbacks just update resultMap.
        if (isLast) {
            // Example: speech began at time t and the last result came at t+60500 ms. The interval
            // is 60500, inside 59000..61000, so showLimitToast is true.
            val interval = System.currentTimeMillis() - speechStartTime
            // speech ended at about the 60 second mark
            val showLimitToast = interval in 59000..61000
            viewModelScope.launch {
                listeningState.emit(SpeechState.SpeechRecognizeResult(content.toString(), stopRequested, showLimitToast))
            }
        }

        // Called on every callback, but uploadAudioAndContent acts only when isLast is true.
        uploadAudioAndContent(isLast, content.toString())
    }

    /**
     * setupAudio runs first so the audio path is set along with the other parameters. "json"
     * results are needed by the JSONObject parsing in printResult.
     */
    fun setPara() {
        setupAudio()

        speechRecognizer?.let { recognizer ->
            recognizer.setParameter("cloud_grammar", null)
            recognizer.setParameter("subject", null)
            recognizer.setParameter("result_type", "json")
            recognizer.setParameter("engine_type", "cloud")
            recognizer.setParameter("language", "zh_cn")
            recognizer.setParameter("accent", "mandarin")
            recognizer.setParameter("vad_bos", "10000")
            recognizer.setParameter("vad_eos", "10000")
            recognizer.setParameter("asr_ptt", "1")
            recognizer.setParameter("dwa", "wpgs")
        }
    }

    /**
     * Returns early when the uploader is not logged in or no recognizer exists. audioFilePath then
     * stays null, and startListening tries again on its next call.
     */
    fun setupAudio() {
        if (!VoiceCloudUploader.getInstance().isLoggedIn) {
            Logger2.info(TAG, "failed to setupAudio, cloud switch is off.")
            return
        }

        val recognizer = this.speechRecognizer
        if (recognizer == null) {
            Logger2.info(TAG, "failed to setupAudio, SpeechRecognizer is null.")
            return
        }

        recognizer.setParameter("audio_format", "wav")
        // externalCacheDir!! throws when external storage is unavailable.
        val cacheTempDir = File(AppContext.getInstance().context.externalCacheDir!!.absolutePath + "/chatglm/temp/")
        if (!cacheTempDir.exists()) {
            cacheTempDir.mkdirs()
        }

        // Uses one fixed file name, so each session overwrites the previous recording.
        audioFilePath = cacheTempDir.absolutePath + "/audio_temp.wav"
        val audioFile = File(audioFilePath)
        val parentFile = audioFile.parentFile
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs()
        }

        speechRecognizer?.setParameter("asr_audio_path", audioFilePath)
    }

    fun stopListening() {
        Logger2.info(TAG, "stopListening isListening : ${speechRecognizer?.isListening() == true}")
        // Set before stopping so that the final result produced by the stop carries stopRequested
        // = true.
        stopRequested = true
        if (speechRecognizer?.isListening() == true) {
            speechRecognizer?.stopListening()
        }
    }

    /**
     * Starts a streaming chat request for result. When emitStreamError is true, a non-cancel
     * failure, an error status or a read error emits RetryFailedState.
     */
    fun sendStreamRequest(
        result: String,
        isVoice: Boolean,
        emitStreamError: Boolean = false,
    ) {
        // Cancels before the id check, so a call without a conversation id still ends any running
        // stream.
        currentCall?.cancel()

        if (conversationId.isNullOrEmpty()) {
            Logger2.debug(TAG, "sendStreamRequest because conversationId is null or empty return")
            return
        }

        val requestParam = ChatRequestBuilder.buildRequest(result, conversationId, true, isVoice)
        val jsonBody = JsonUtils.toJson(requestParam)
        val requestBody = jsonBody.toRequestBody("application/json".toMediaType())
        val requestBuilder = Request.Builder()
            .url(AppConfig.getInstance().baseUrl + "llj-api/v1/stream")
            .header("Accept", "text/event-stream; charset=utf-8")
            .post(requestBody)

        requestBuilder.addCommonHeader()

        // Stored so the next request or onCleared can cancel it.
        currentCall = HttpClientManager.getClient().newCall(requestBuilder.build())
        Logger2.info(TAG, "real send msg time: ${System.currentTimeMillis()}")
        // OkHttp calls back on its own threads, so every flow update is launched in
        // viewModelScope.
        currentCall?.enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A stream cancelled by a newer sendStreamRequest ends up here and never emits
                // RetryState.RetryFailedState.
                if (call.isCanceled()) {
                    Logger2.error(TAG, "call is canceled", e)
                } else {
                    if (emitStreamError) {
                        viewModelScope.launch {
                            eventChannel.emit(RetryState.RetryFailedState)
                        }
                    }
                    Logger2.error(TAG, "common failure", e)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                Logger2.info(TAG, "onResponse time: ${System.currentTimeMillis()}")
                // use closes the response and its body on every path, including the early return.
                response.use {
                    if (!response.isSuccessful) {
                        Logger2.info(TAG, "stream response code: ${response.code}")
                        if (emitStreamError) {
                            viewModelScope.launch {
                                eventChannel.emit(RetryState.RetryFailedState)
                            }
                        }
                        // Leaves only the use block. An unsuccessful status never reaches the
                        // stream reader.
                        return@use
                    }
                    val reader = response.body?.source()
                    try {
                        // server-sent events: one JSON payload per "data: " line
                        while (reader?.exhausted() == false) {
                            val line = reader.readUtf8Line()
                            // Lines without the prefix, such as blank separators or "event:"
                            // fields, are skipped.
                            if (line?.startsWith("data: ") == true) {
                                val llmResponse = JsonUtils.fromJson(line.removePrefix("data: ").trim(), LLJStreamResponse::class.java) as LLJStreamResponse?
                                Logger2.info(TAG, llmResponse.toString())
                                viewModelScope.launch {
                                    Logger2.info(TAG, "emit time: ${System.currentTimeMillis()}")
                                    // resultState is a StateFlow, so an event equal to the current
                                    // value is not re-delivered. A slow collector may also miss
                                    // intermediate events and see only the latest.
                                    resultState.emit(llmResponse)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        println("SSE read error: $e")
                        // A read that fails because this call was cancelled is not reported as a
                        // retry failure.
                        if (emitStreamError && !call.isCanceled()) {
                            viewModelScope.launch {
                                eventChannel.emit(RetryState.RetryFailedState)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Uploads the recording and the final transcript only for the last result and only while the
     * uploader is logged in. Every other case returns without effect.
     */
    fun uploadAudioAndContent(isLast: Boolean, content: String) {
        if (isLast) {
            if (VoiceCloudUploader.getInstance().isLoggedIn) {
                Logger2.info(TAG, String.format("start to upload audio:%s and content:%s.", this.audioFilePath, content))
                VoiceCloudUploader.getInstance().uploadMicroPhoneAudio(this.audioFilePath, content)
            } else return
        } else {
            return
        }
    }

    /**
     * The steps run in a fixed order: reset the stop flag, interrupt the avatar, create the
     * recognizer if missing, make sure the audio path is set, and clear old segments. Only then
     * does listening start.
     */
    fun startListening(roomId: String?) {
        Logger2.info(TAG, "startListening")
        stopRequested = false
        interruptDigitalHuman(roomId)

        if (speechRecognizer == null) {
            SpeechUtility.createUtility(AppContext.getInstance().context, "appid=YOUR_IFLYTEK_APP_ID")
            // The init outcome arrives later through initListener, which reports a nonzero code as
            // RecognizeError.
            speechRecognizer = SpeechRecognizer.createRecognizer(AppContext.getInstance().context, initListener)
            setPara()
            Logger2.info(TAG, "startListening " + (if (speechRecognizer == null) " iat = null" else "iat != null"))
            if (null == speechRecognizer) {
                Analytics.getInstance().trackError("ifly", "init_error")
            }
        }

        if (audioFilePath == null) {
            setupAudio()
        }

        // Without clearing, segment numbers from the previous utterance would mix into the new
        // transcript.
        resultMap.clear()

        val code = speechRecognizer?.startListening(recognizerListener)
        // A missing recognizer gives a null code, which also takes this branch and is reported as
        // -1.
        if (code != 0) {
            Logger2.info(TAG, "startListening error: $code")
            Analytics.getInstance().trackErrorWithCode("ifly", "start_err", code ?: -1, "")
            viewModelScope.launch {
                listeningState.emit(SpeechState.RecognizeError(code ?: -1, "语音识别失败（$code）"))
            }
        }
    }

    private val initListener = InitListener { code ->
        onInitResult(code)
    }

    private fun onInitResult(code: Int) {
        Logger2.info(TAG, "SpeechRecognizer init() code = $code")
        if (code != 0) {
            Analytics.getInstance().trackErrorWithCode("ifly", "init_err", code, "")
            viewModelScope.launch {
                listeningState.emit(SpeechState.RecognizeError(code, "语音初始化异常（$code）"))
            }
        }
    }

    /**
     * Bridges recognizer events into the flows. Speech start sets speechStartTime, results go to
     * printResult, and volume and errors are emitted directly.
     */
    private val recognizerListener = object : RecognizerListener {
        override fun onBeginOfSpeech() {
            speechStartTime = System.currentTimeMillis()
            Logger2.info(TAG, "onBeginOfSpeech 开始说话")
            viewModelScope.launch {
                listeningState.emit(SpeechState.SpeechListening)
            }
        }

        override fun onEndOfSpeech() {
            Logger2.info(TAG, "onEndOfSpeech 结束说话")
        }

        override fun onResult(results: RecognizerResult, isLast: Boolean) {
            printResult(results, isLast)
        }

        // Fires many times per second while the user speaks. Because volumeState is a StateFlow,
        // repeated equal levels are conflated.
        override fun onVolumeChanged(volume: Int, data: ByteArray) {
            Logger2.info(TAG, "onVolumeChanged 当前正在说话，音量大小 = $volume 返回音频数据 = ${data.size}")
            viewModelScope.launch {
                volumeState.emit(Volume(volume))
            }
        }

        override fun onError(error: SpeechError) {
            val errorText = error.getPlainDescription(true)
            Logger2.info(TAG, "onError SpeechError: $errorText")
            Analytics.getInstance().trackErrorWithCode("ifly", "err", error.errorCode, errorText)
            viewModelScope.launch {
                listeningState.emit(SpeechState.RecognizeError(error.errorCode, errorText))
            }
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
            Logger2.debug(TAG, "onEvent eventType:$eventType, arg1: $arg1, arg2: $arg2, obj: $obj")
        }
    }

    /**
     * Cancels the running stream and releases the native recognizer. startListening would create a
     * new one if it were used again.
     */
    override fun onCleared() {
        currentCall?.cancel()
        speechRecognizer?.destroy()
        speechRecognizer = null
        super.onCleared()
    }

    companion object {
        private const val TAG = "LLJCallViewModel"
    }
}
