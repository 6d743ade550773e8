/*
 * Keeps one OkHttp WebSocket to url and relays its frames, close events and failures to a
 * MessageListener. sendMessage writes directly while connected; otherwise it queues the message
 * and starts connect(), and onOpen stores the socket, flushes the queue and can start a ping loop
 * on the main looper. isConnected, isConnecting and isConsciouslyClose coordinate OkHttp's
 * callback thread, the handler and callers, with lock guarding the socket reference. close() marks
 * shutdown as intentional, which blocks reconnects, failure reports and a late onOpen.
 */
package com.torrator.qingyan.network

import android.os.Looper

import com.bytedance.apm.agent.instrumentation.OkHttp3Instrumentation

import app.util.ToastUtils
import app.util.TokenRefresher

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import logging.Logger2

import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

import okio.ByteString

class WebSocketManager constructor(
    var url: String,
    private val listener: MessageListener,
    private val needSendHeartbreak: Boolean = false,
    private val needAutoReconnect: Boolean = false
) {
    companion object {
        private const val TAG = "WebSocketManager"

        private const val CLOSE_CODE = 1000

        private const val HEARTBEAT_INTERVAL = (5 * 1000).toLong()
        private const val RECONNECT_INTERVAL = (3 * 1000).toLong()
        private const val MAX_RETRY_TIMES = 1
    }

    /**
     * Set by close() and cleared by connect(); it is read from OkHttp callbacks and from the
     * handler, hence volatile.
     */
    @Volatile
    private var isConsciouslyClose = false

    @Volatile
    private var webSocket: WebSocket? = null
    /**
     * Runs the heartbeat and reconnect tasks on the main thread, so those pings and reconnects
     * call sendMessage and connect from there.
     */
    private val handler = android.os.Handler(Looper.getMainLooper())
    private val retryTimes = AtomicInteger(0)
    /**
     * Reschedules itself on the main looper. It stops only through removeCallbacks in onClosed,
     * onFailure and close().
     */
    private val heartbeatTask = object : Runnable {
        override fun run() {
            val paramsObj = JSONObject()
            try {
                paramsObj.put("business_message_type", "ping")
                sendMessage(paramsObj.toString())
            } catch (e: JSONException) {
                Logger2.e(TAG, "construct ping msg params error", e)
            }

            handler.postDelayed(this, HEARTBEAT_INTERVAL)
        }
    }
    /**
     * The flag is checked when the task runs, because close() does not remove this callback and
     * may happen during the 3 s delay.
     */
    private val reconnectTask = Runnable {
        if (!isConsciouslyClose)
            connect()
    }
    private var isConnected = AtomicBoolean(false)
    private var isConnecting = AtomicBoolean(false)
    /**
     * Holds messages sent while disconnected; onOpen flushes them in arrival order.
     */
    private val messageQueue = ConcurrentLinkedQueue<String>()
    private val lock = Any()


    private val webSocketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // Checked under the same lock that close() holds, so a close during the handshake
            // closes the new socket instead of storing it.
            synchronized(lock) {
                if (isConsciouslyClose) {
                    webSocket.close(CLOSE_CODE, "consciously close")
                    return
                }
                this@WebSocketManager.webSocket = webSocket
            }
            // isConnected must be true before sendPendingMessages, whose loop stops as soon as it
            // turns false.
            isConnected.set(true)
            isConnecting.set(false)
            Logger2.d(TAG, "webSocket onOpen")
            listener.onOpen(webSocket)
            sendPendingMessages()
            if (needSendHeartbreak)
                handler.postDelayed(heartbeatTask, HEARTBEAT_INTERVAL)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            listener.onMsg(text)
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            // Binary frames are decoded as UTF-8 and delivered through the same onMsg as text.
            listener.onMsg(bytes.utf8())
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Logger2.d(TAG, "webSocket onClosing code: $code, reason: $reason")

        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Logger2.d(TAG, "webSocket onClosed code: $code, reason: $reason")
            handler.removeCallbacks(heartbeatTask)
            reset()
            listener.onClosed()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            val respCode = response?.code
            val respMsg = response?.message
            Logger2.e(TAG, "webSocket onFailure, response code: $respCode, msg: $respMsg", t)
            handler.removeCallbacks(heartbeatTask)
            // isConnecting is still true only when the failure hits before onOpen, so the toast
            // appears for failed handshakes and not for drops of an open socket.
            if (isConnecting.get()) {
                ToastUtils.showToastAsync("话说的有点多，休息一下")
            }
            // Resetting first clears both flags, so the scheduled connect() passes its guard.
            reset()
            // 最多重试次数为1， 重试周期为3s
            if(needAutoReconnect
                && !this@WebSocketManager.isConsciouslyClose  && retryTimes.get() < MAX_RETRY_TIMES) {
                retryTimes.incrementAndGet()
                handler.postDelayed(reconnectTask, RECONNECT_INTERVAL)
            }else if (!this@WebSocketManager.isConsciouslyClose){
                listener.onFailure(t)
            }
            // A 401 triggers a token refresh; any later connect() rebuilds the headers and reads
            // whatever token is stored at that moment.
            if (response != null && response.code == 401) {
                TokenRefresher.getInstance().refreshToken(null)
            }
        }
    }

    private fun notifyServerBreak() {
        val paramsObj = JSONObject()
        try {
            paramsObj.put("business_message_type", "close")
            sendMessage(paramsObj.toString())
        } catch (e: JSONException) {
            Logger2.e(TAG, "construct close msg params error", e)
        }
    }

    private fun reset() {
        isConnected.set(false)
        isConnecting.set(false)
        synchronized(lock) {
            webSocket = null
        }
    }

    private fun sendPendingMessages() {
        synchronized(lock) {
            while (isConnected.get() && !messageQueue.isEmpty()) {
                val pollMsg = messageQueue.poll()
                if (pollMsg != null) {
                    webSocket?.send(pollMsg)
                }
            }
        }
    }

    fun connect() {
        // compareAndSet on isConnecting lets only one caller start a handshake, and a readTimeout
        // of 0 disables the read timeout so a quiet socket is not dropped.
        if (!isConnected.get() && isConnecting.compareAndSet(false, true)) {
            isConsciouslyClose = false
            val okHttpClient = OkHttp3Instrumentation.build(OkHttpClient.Builder()
                .readTimeout(0, java.util.concurrent.TimeUnit.MILLISECONDS))
            // with(HeaderUtil) is needed because addCommonHeader is an extension declared inside
            // that object.
            val request = with(HeaderUtil) {Request.Builder().url(url).addCommonHeader().build()}
            okHttpClient.newWebSocket(request, webSocketListener)
        }
    }

    //consciously is true when close triggered by client, and will never do reconnect
    fun close(notifyServer: Boolean = true) {
        isConsciouslyClose = true
        handler.removeCallbacks(heartbeatTask)
        // Sent only while connected; otherwise sendMessage would queue the close message and start
        // a new connection.
        if (notifyServer && isConnected.get())
            notifyServerBreak()
        synchronized(lock) {
            // reset() runs right away, so the manager reads as disconnected before OkHttp delivers
            // onClosed.
            webSocket?.close(CLOSE_CODE, "consciously close")
            reset()
        }
    }

    fun sendMessage(msg: String) {
        if (isConnected.get()) {
            synchronized(lock) {
                // A false return from send is only logged; the message is not requeued.
                if (webSocket?.send(msg) == false)
                    Logger2.d(TAG, "send msg failed msg: $msg")
            }
        } else {
            Logger2.d(TAG, "send msg after connect closed msg: $msg")
            messageQueue.add(msg)
            // Skips starting while a handshake is in flight; the queued message is flushed when
            // that handshake opens.
            if (!isConnecting.get())
                connect()
        }
    }

}
