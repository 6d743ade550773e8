/*
 * Turns TTSData text into speech by sending JSON "transform" requests over a WebSocket and feeding
 * the returned base64 audio chunks into a TtsPlayManager. play() picks one action per call: toggle
 * pause, switch to another request, append a stream chunk, or start fresh. sendTTSRequest queues
 * requests, and sendNextMessage sends them one at a time under sendingFlag, which a last-sequence
 * reply clears. connect() has to run first, because it creates the socket manager, the player and
 * the focus listener. Player callbacks update currentTTSData's state and report clones to the
 * listener with the ":n" stream suffix removed.
 */
package tts

import android.content.Context
import android.media.AudioManager
import android.util.Base64
import app.util.AppConfig
import app.util.AppContext
import app.util.JsonUtils
import app.util.ToastUtils
import com.torrator.qingyan.bean.tts.CustomTTSData
import com.torrator.qingyan.bean.tts.TTSData
import com.torrator.qingyan.network.MessageListener
import com.torrator.qingyan.network.WebSocketManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger2
import okhttp3.WebSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONException
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers

class CustomLLJTTSManager : TtsManager {

    /**
     * connect() opens the WebSocket to this address.
     */
    private val ttsUrl = AppConfig.getInstance().baseUrl + "digital-human-api/v1/tts"
    private var stateListener: TtsStateListener? = null
    private var currentTTSData: TTSData? = null
    private var webSocketManager: WebSocketManager? = null
    private var audioPlayer: TtsPlayManager? = null
    /**
     * 1 is set by play(), 2 by playNormal() and 3 by stop(); a first audio chunk starts playback
     * only while the value is 1.
     */
    private val playState = AtomicInteger(1)
    /**
     * Source of the ":n" suffix for stream chunk ids; it is reset to 0 whenever a different
     * request stream begins.
     */
    private val sequenceCounter = AtomicInteger(0)
    private var playJob: Job? = null
    private var focusListener: AudioManager.OnAudioFocusChangeListener? = null
    private var audioManager: AudioManager? = null

    /**
     * Serialized JSON requests wait here until the socket is free.
     */
    private val messageQueue = LinkedBlockingQueue<String>()
    /**
     * True while one sent request still waits for its last-sequence reply.
     */
    private val sendingFlag = AtomicBoolean(false)
    /**
     * Time of the latest transform reply, read by the idle check.
     */
    private var lastMessageTime = AtomicLong(0L)

    private fun sendNextMessage() {
        // compareAndSet claims the single send slot, so a second caller returns while a request is
        // in flight.
        if (messageQueue.isEmpty() || !sendingFlag.compareAndSet(false, true)) return

        webSocketManager?.let {
            val message = messageQueue.poll()
            // The queue can be drained between the isEmpty check and poll, for example by stop(),
            // so the slot is released for later calls.
            if (message == null) {
                sendingFlag.set(false)
                return
            }
            it.sendMessage(message)
        }
    }

    /**
     * Returns after setting playState if nothing is current, so the queue and the player are then
     * left as they are.
     */
    override fun stop() {
        playState.set(3)
        currentTTSData?.state = TTSData.DONE
        val stoppedData = currentTTSData?.clone() ?: return
        notifyState(stoppedData)
        currentTTSData = null
        messageQueue.clear()
        sendingFlag.set(false)
        playJob?.cancel()
        playJob = null
        audioPlayer?.stop()
        abandonAudioFocus()
    }

    override fun play(newTTSData: TTSData, fromAuto: Boolean) {
        playState.set(1)
        Logger2.log(
            "CustomLLJTTSManager",
            "performTTS currentTTSData: $currentTTSData, newTTSData: $newTTSData"
        )
        // 处理中止操作
        if (newTTSData.voiceCallTtsData.isBreak()) {
            // The break data itself is reported. Queued requests are dropped so that no stale
            // audio follows.
            notifyState(newTTSData)
            currentTTSData = null
            messageQueue.clear()
            sendingFlag.set(false)
            audioPlayer?.stop()
            abandonAudioFocus()
            return
        }

        // 过滤非语音消息
        if (!newTTSData.voiceCallTtsData.isNormalPlay() && !newTTSData.voiceCallTtsData.isStreamPlay()) {
            return
        }

        // 处理当前任务存在的情况
        var performNewTask = true
        // currentTTSData holds the request being played, and for streams its id carries the ":n"
        // suffix.
        currentTTSData?.let { oldData ->

            if (oldData.voiceCallTtsData.isNormalPlay()) {
                if (newTTSData.voiceCallTtsData.isNormalPlay()) {
                    // 普通模式 -> 普通模式
                    if (oldData.id == newTTSData.id) {
                        // With no player, performNewTask stays true and the same id is requested
                        // again as a new task.
                        audioPlayer?.let {
                            it.togglePause() // 同一id切换暂停状态
                            performNewTask = false
                        }
                    } else {
                        // 不同id直接切换
                        switchPlayback(oldData, newTTSData)
                        performNewTask = false
                    }
                } else {
                    // 普通模式 -> 流式模式：直接切换
                    sequenceCounter.set(0)
                    switchPlayback(oldData, newTTSData)
                    performNewTask = false
                }
            } else {

                if (newTTSData.voiceCallTtsData.isNormalPlay()) {
                    // 流式模式 -> 普通模式：直接切换
                    switchPlayback(oldData, newTTSData)
                } else {
                    // 流式模式 -> 流式模式
                    if (oldData.id.split(":")[0] == newTTSData.id) {
                        // 同一请求流
                        newTTSData.state = oldData.state
                        // Stream chunks of one request share the base id. Each chunk gets the next
                        // counter value, so the third chunk of "abc" is sent as "abc:2". The
                        // base id check above works because the current id is "abc:n".
                        newTTSData.id = newTTSData.id + ":" + sequenceCounter.getAndIncrement()
                        // The chunk is queued behind earlier chunks, and the player is not
                        // stopped, so audio continues in order.
                        currentTTSData = newTTSData
                        sendTTSRequest(newTTSData)
                    } else {
                        // 不同请求流：直接切换
                        sequenceCounter.set(0)
                        switchPlayback(oldData, newTTSData)
                    }
                }
                // Every case with a stream as the current request ends here without starting a new
                // task.
                performNewTask = false
            }
        }

        // currentTTSData为空或播放器不存在的情况
        if (performNewTask) {
            // 新任务
            sequenceCounter.set(0)
            // A new stream's first chunk becomes "abc:0". A normal request keeps its plain id and
            // gets a time-based uniqueId instead, which isSequenceCurrent uses to tell repeated
            // requests of one id apart.
            if (newTTSData.isStreamPlay()) {
                newTTSData.id = newTTSData.id + ":" + sequenceCounter.getAndIncrement()
            }

            if (newTTSData.isNormalPlay()) {
                newTTSData.uniqueId = "id_" + System.currentTimeMillis()
            }
            currentTTSData = newTTSData
            newTTSData.state = TTSData.INIT
            sendTTSRequest(newTTSData)
            // Audio focus is requested only for a new task, not for a switch or a chunk.
            requestAudioFocus()
        }
        startIdleCheck()
    }

    /**
     * A stream is stopped completely, while a normal request is only paused and can be resumed
     * through play() with the same id.
     */
    override fun interrupt() {
        val currentData = currentTTSData?.voiceCallTtsData ?: return
        if (currentData.isStreamPlay()) {
            stop()
        } else if (currentData.isNormalPlay()) {
            playNormal()
        }
    }

    private fun sendTTSRequest(ttsData: TTSData) {
        val length = ttsData.voiceCallTtsData.playResult.length
        // Empty text is not queued, so the data stays in INIT and no reply will arrive for it.
        if (length == 0) {
            Logger2.log("CustomLLJTTSManager", "filter empty msg")
            return
        }

        val requestBody = JSONObject()
        try {
            requestBody.put("business_message_type", "transform")
            requestBody.put("pack_id", ttsData.id)
            requestBody.put("message_content", ttsData.voiceCallTtsData.playResult)
            requestBody.put("voice", "llj")
            requestBody.put("history_id", ttsData.voiceCallTtsData.historyId)
            if (ttsData.uniqueId.isNotEmpty()) {
                requestBody.put("unique_id", ttsData.uniqueId)
            }
            requestBody.put("server_name", "llj_server")
            // The queue is unbounded, and sending happens only if no other request is in flight.
            messageQueue.offer(requestBody.toString())
            sendNextMessage()
        } catch (e: JSONException) {
            Logger2.e("CustomLLJTTSManager", "construct websocket request params error", e)
        }
    }

    // The current id carries a ":n" suffix while streaming, so only the part before it is compared.
    private fun currentFor(id: String?): TTSData? =
        currentTTSData?.takeIf { id != null && it.id.split(":")[0] == id }

    /**
     * Matches by base id, so a caller can ask with the id it passed to play().
     */
    override fun isPlaying(id: String?): Boolean = currentFor(id)?.isPlaying == true

    override fun isPaused(id: String?): Boolean = currentFor(id)?.isPause == true

    // Stream chunks of the message being read go on through play(), so none counts as done here.
    override fun isCurrent(id: String?): Boolean = false

    override fun registerTTSStateListener(listener: TtsStateListener) {
        this.stateListener = listener
    }

    /**
     * Both the socket manager and the player are dropped, so connect() must run again before
     * further playback.
     */
    override fun release() {
        webSocketManager?.close()
        sendingFlag.set(false)
        audioPlayer?.stop()
        abandonAudioFocus()
        audioPlayer = null
        webSocketManager = null
    }

    private fun startIdleCheck() {
        // A one-shot check one second after each play() call. If no transform reply came in the
        // last three seconds (last at 10000, checked at 14000, gap 4000), the send slot is freed
        // so the queue is not blocked. It does not send the next message itself.
        playJob = CoroutineScope(Dispatchers.IO).launch {
            delay(1000)
            if (System.currentTimeMillis() - lastMessageTime.get() > 3000) {
                sendingFlag.set(false)
            }
        }
    }

    private fun switchPlayback(oldData: TTSData, newData: TTSData) {
        // The old request is reported done before the new one replaces it.
        oldData.state = TTSData.DONE
        notifyState(oldData.clone())
        if (newData.isStreamPlay()) {
            // Callers reset sequenceCounter first when a different stream begins.
            newData.id = newData.id + ":" + sequenceCounter.getAndIncrement()
        }
        if (newData.isNormalPlay()) {
            newData.uniqueId = "id_" + System.currentTimeMillis()
        }
        currentTTSData = newData
        newData.state = TTSData.INIT
        // Pending requests belong to the old task, so they are dropped, and the player is stopped
        // before the new request goes out.
        messageQueue.clear()
        sendingFlag.set(false)
        audioPlayer?.stop()
        sendTTSRequest(newData)
    }

    override fun playNormal() {
        // Value 2 keeps a later first-sequence reply from starting playback.
        playState.set(2)
        audioPlayer?.pause()
    }

    override fun connect(url: String?) {
        webSocketManager = WebSocketManager(ttsUrl, object : MessageListener {
            override fun onOpen(webSocket: WebSocket) {
                // 连接建立时的相关操作，目前为空实现
            }

            override fun onMsg(msg: String) {
                onWebSocketMessage(msg)
            }

            override fun onClosed() {
                // 连接关闭时的相关操作，目前为空实现
            }

            // A socket failure marks the current request failed but leaves it current.
            override fun onFailure(t: Throwable) {
                currentTTSData?.let {
                    it.state = TTSData.FAIL
                    notifyState(it.clone())
                }
            }
        })
        audioPlayer = TtsPlayManager(object : AudioPlayerCallback {
            override fun onComplete() {
                currentTTSData?.let {
                    // For a stream, a chunk can finish while more text is still expected, so the
                    // request is only closed once its voice data reports done.
                    if (it.voiceCallTtsData?.isDone() == true) {
                        it.state = TTSData.DONE
                        notifyState(it.clone())
                        currentTTSData = null
                        abandonAudioFocus()
                        playJob?.cancel()
                        playJob = null
                    }
                }
            }

            override fun onStop() {}

            override fun onStart() {
                currentTTSData?.let {
                    it.state = TTSData.PLAYING
                }
                currentTTSData?.clone()?.let { notifyState(it) }
            }

            override fun onPause() {
                currentTTSData?.let {
                    it.state = TTSData.PAUSE
                }
                currentTTSData?.clone()?.let { notifyState(it) }
            }

            override fun onResume() {
                currentTTSData?.let {
                    it.state = TTSData.RESUME
                }
                currentTTSData?.clone()?.let { notifyState(it) }
            }

            override fun onFail(errorCode: Int, errorMessage: String?) {
                Logger2.log(
                    "CustomLLJTTSManager", "onFail errorCode: $errorCode, errorMessage: $errorMessage"
                )
                // Code -1 drops the current request silently and frees the send slot. Any other
                // code is reported as FAIL and shown to the user.
                if (errorCode == -1) {
                    currentTTSData = null
                    sendingFlag.set(false)
                } else {
                    currentTTSData?.let {
                        it.state = TTSData.FAIL
                        notifyState(it.clone())
                    }
                    ToastUtils.showToastOnMain(AppContext.getInstance().context, "播报失败，请重试")
                }
            }
        })
        val audioManager = AppContext.getInstance().context.getSystemService(Context.AUDIO_SERVICE)
        // If the service is not an AudioManager, this stays null and the focus calls do nothing.
        this.audioManager = audioManager as? AudioManager
        // The listener only logs focus changes and does not pause or resume playback.
        focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> Logger2.log(
                    "CustomLLJTTSManager",
                    "audio focus change to loss transient"
                )

                AudioManager.AUDIOFOCUS_LOSS -> Logger2.log(
                    "CustomLLJTTSManager",
                    "audio focus change to loss"
                )

                AudioManager.AUDIOFOCUS_GAIN -> //抢占焦点成功
                    Logger2.log("CustomLLJTTSManager", "audio focus change to success")

                else -> Logger2.log("CustomLLJTTSManager", "audio focus change to $focusChange")
            }
        }
    }

    private fun onWebSocketMessage(text: String) {
        // The reply's packId is matched against the current id to decide whether its audio still
        // belongs to the request being played.
        val ttsData = JsonUtils.fromJson(text, CustomTTSData::class.java)
        if (ttsData.isDisconnectMsg()) {
            webSocketManager?.close(false)
        } else if (ttsData.isTransformMsg()) {
            val couldPlay = isSequenceCurrent(ttsData)
            Logger2.log(
                "CustomLLJTTSManager",
                "get tts data sequence is ${ttsData.sequence} at time: ${System.currentTimeMillis()}, couldPlay: $couldPlay"
            )
            if (couldPlay) {
                val decodedBytes = decodeBase64(ttsData.messageContent)
                audioPlayer?.enqueue(decodedBytes, ttsData.isLastSequence())
                // Playback starts on the first chunk only if nothing paused or stopped since
                // play(). Later chunks only add to the player's queue.
                if (ttsData.isFirstSequence() && playState.get() == 1) {
                    Logger2.log("CustomLLJTTSManager", "play start")
                    audioPlayer?.start()
                }
            }

            // The send slot is freed even for a stale reply, so queued requests keep moving.
            // finish() is called only for audio that was actually enqueued.
            if (ttsData.isLastSequence()) {
                if (couldPlay) {
                    audioPlayer?.finish()
                }
                sendingFlag.set(false)
                sendNextMessage()
            }

            // Every transform reply, stale or not, counts as activity for the idle check.
            lastMessageTime.set(System.currentTimeMillis())
        }
    }

    private fun decodeBase64(base64String: String): ByteArray {
        return Base64.decode(base64String, Base64.DEFAULT)
    }

    /**
     * Examples: current "abc:2" and reply "abc:0" gives true, because any chunk of the same stream
     * is accepted. Current "abc" and reply "abc" gives true only if the uniqueIds match, which
     * rejects audio from an earlier request of the same id. Current "abc:1" and reply "abc" gives
     * false.
     */
    private fun isSequenceCurrent(ttsData: CustomTTSData): Boolean {
        val oldSeq = currentTTSData?.id?.split(":") ?: emptyList()
        val newSeq = ttsData.packId.split(":")

        // split always returns at least one element, so this list is empty only when there is no
        // current id.
        if (oldSeq.isEmpty()) {
            return false
        }
        if (oldSeq[0] != newSeq[0]) {
            return false
        }
        if (oldSeq.size == 1 && newSeq.size == 1) {
            return ttsData.uniqueId == currentTTSData?.uniqueId
        }
        if (oldSeq.size == 2) {
            if (newSeq.size == 1) {
                return false
            } else if (newSeq.size == 2) {
                return true
            }
        }


        return false
    }


    private fun notifyState(ttsData: TTSData) {
        // The id is rewritten in place. Callers that report currentTTSData pass a clone, because
        // the stored id must keep its suffix for isSequenceCurrent and the same-stream check in
        // play().
        ttsData.id = ttsData.id.split(":")[0]
        stateListener?.onStateResult(ttsData)
    }

    private fun requestAudioFocus() {
        // The result is only logged, so playback goes ahead even if focus is refused.
        val res = audioManager?.requestAudioFocus(
            focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
        )
        Logger2.log("CustomLLJTTSManager", "requestAudioFocus res: $res")
    }

    private fun abandonAudioFocus() {
        focusListener?.let { audioManager?.abandonAudioFocus(it) }
    }
}
