/*
 * Streams PCM chunks to an Android AudioTrack and reports start, pause, resume, completion and
 * failure through the callback. Callers enqueue chunks, then start() builds a track, primes it
 * with 100 ms of silence and launches two coroutines: a writer that drains the queue into the
 * track in bufferSize slices, and a monitor that polls the playback head every 100 ms. Callers and
 * both coroutines share the atomic flags started, paused, stopped and finished. The monitor calls
 * stop(true) once the end has been flagged, the queue is empty and the head has stalled. Each
 * start bumps playId, so a writer from an earlier start exits and hands any chunk it took to the
 * next writer.
 */
package tts

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import logging.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class TtsPlayManager(
    private val ttsPlayStatusListener: AudioPlayerCallback,
    private val sampleRate: Int = 22050,
    private val channelConfig: Int = AudioFormat.CHANNEL_OUT_MONO,
    private val encoding: Int = AudioFormat.ENCODING_PCM_16BIT
) {

    companion object {
        private const val TAG = "TTSPlayManager"
    }

    /**
     * The platform minimum for this format sizes both the track buffer and each write slice in the
     * writer loop.
     */
    private val bufferSize: Int =
        AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding)

    private var track: AudioTrack? = null
    private var playJob: Job? = null
    private var progressJob: Job? = null

    // Bytes written to the track for the current play id
    private var playedFrames: Long = 0L
    /**
     * Two bytes per sample matches ENCODING_PCM_16BIT, and makeSilence, start and the monitor all
     * assume it.
     */
    private val bytesPerSample = 2

    private val audioQueue = LinkedBlockingQueue<ByteArray>()

    private val started = AtomicBoolean(false)
    private val paused = AtomicBoolean(false)
    private val stopped = AtomicBoolean(false)
    private val finished = AtomicBoolean(false)

    /**
     * The writer compares this counter with the id it captured in start to tell whether a newer
     * start has replaced it.
     */
    private val playId = AtomicInteger(0)

    // A chunk taken by a loop of an earlier start after a stop, passed on to the loop of the next
    // start.
    private val handoff = AtomicReference<ByteArray?>(null)

    /**
     * Each call overwrites finished, so a later chunk with isLast false clears an earlier true; a
     * last chunk is followed in the queue by 100 ms of silence.
     */
    fun enqueue(data: ByteArray, isLast: Boolean) {
        audioQueue.offer(data)
        finished.set(isLast)

        if (isLast) {
            audioQueue.offer(makeSilence(100))
        }
    }

    /**
     * At 22050 Hz, 100 ms gives 22050 * 100 / 1000 = 2205 samples, so 4410 zero bytes.
     */
    fun makeSilence(durationMs: Int): ByteArray {
        val samples = sampleRate * durationMs / 1000
        val bytes = samples * bytesPerSample
        return ByteArray(bytes) { 0 }
    }

    fun pause() {
        Logger2.i(TAG, "try pause")
        // Repeated calls fire onPause once, and while paused the writer sleeps in 100 ms steps
        // instead of writing.
        if (!paused.get() && !stopped.get()) {
            Logger2.i(TAG, "real pause")
            paused.set(true)
            track?.pause()
            ttsPlayStatusListener.onPause()
        }
    }

    fun resume() {
        Logger2.i(TAG, "try resume")
        if (paused.get() && !stopped.get()) {
            Logger2.i(TAG, "real resume")
            paused.set(false)
            track?.play()
            ttsPlayStatusListener.onResume()
        }
    }

    /**
     * Unlike enqueue with isLast true, this appends no trailing silence.
     */
    fun finish() {
        finished.set(true)
    }

    fun start() {
        // A second start is ignored while a run is active; once stop has run, start proceeds and
        // opens a new run.
        if (started.get() && !stopped.get()) {
            Logger2.i(TAG, "ignore repeat call start")
            return
        }
        Logger2.i(TAG, "start")
        val id = playId.incrementAndGet()

        track = AudioTrack(
            AudioManager.STREAM_MUSIC,
            sampleRate,
            channelConfig,
            encoding,
            bufferSize,
            AudioTrack.MODE_STREAM
        )

        started.set(true)
        paused.set(false)
        stopped.set(false)
        // Resetting finished means an isLast flag given to enqueue before start is cleared, so
        // finish() or a later last chunk must set it again.
        finished.set(false)
        playedFrames = 0L

        val silenceMs = 100
        val samples = sampleRate * silenceMs / 1000
        val bytes = samples * bytesPerSample
        val silentBuffer = ByteArray(bytes) { 0 }
        track?.write(silentBuffer, 0, silentBuffer.size, AudioTrack.WRITE_BLOCKING)

        track?.play()
        ttsPlayStatusListener.onStart()

        val previousJob = playJob
        playJob = CoroutineScope(Dispatchers.Default).launch {
            // Joining the earlier writer means only one writer drains the queue at a time.
            previousJob?.join()
            var buffer: ByteArray? = handoff.getAndSet(null)
            var offset = 0

            while (isActive && !stopped.get()) {
                if (buffer != null && offset < buffer.size) {
                    if (paused.get()) {
                        kotlinx.coroutines.delay(100)
                        continue
                    }

                    val left = buffer.size - offset
                    val writeSize = minOf(bufferSize, left)
                    // A null track counts as 0 written, which sends the loop into a 5 ms back-off.
                    val written = track?.write(buffer, offset, writeSize) ?: 0

                    if (written > 0) {
                        offset += written
                        // Only the current run adds to the byte count the monitor reads.
                        if(playId.get() == id){
                            playedFrames += written
                        }
                    } else {
                        kotlinx.coroutines.delay(5)
                    }
                } else {
                    while (isActive && !stopped.get()) {
                        if (playId.get() != id) return@launch

                        // The 200 ms timeout lets the loop recheck stopped and playId even when no
                        // data arrives.
                        val next = audioQueue.poll(200, TimeUnit.MILLISECONDS)
                        if (next != null) {
                            // A chunk taken after a newer start is not dropped but left in handoff
                            // for that start's writer.
                            if (!isActive || playId.get() != id) {
                                handoff.set(next)
                                return@launch
                            }
                            buffer = next
                            offset = 0
                            break
                        }
                    }
                }
            }
        }


        progressJob = CoroutineScope(Dispatchers.Default).launch {
            var lastHead = -1
            var stableCount = 0
            var hasStarted = false

            while (isActive && !stopped.get()) {
                if (paused.get()) {
                    kotlinx.coroutines.delay(100)
                    stableCount = 0
                    continue
                }

                kotlinx.coroutines.delay(100)

                val head = track?.playbackHeadPosition ?: 0
                val written = playedFrames / bytesPerSample
                // Bytes are halved to samples and compared with the head in frames, which match
                // for mono; 44100 bytes gives 22050 samples, so a head of 22050 leaves 0.
                val remaining = written - head

                if (!hasStarted && head > 0) {
                    hasStarted = true
                }

                // Stall counting begins only after the head first moves, so a head still at 0
                // before playback starts does not look like completion.
                if (hasStarted) {
                    if (head == lastHead) {
                        stableCount++
                    } else {
                        stableCount = 0
                    }

                    // Playback is done once all data is written and the head has not moved for several checks
                    if (!stopped.get() &&
                        finished.get() &&
                        audioQueue.isEmpty() &&
                        remaining <= 0 &&
                        stableCount >= 6
                    ) {
                        Logger2.i(TAG, "play finish natural")
                        stop(true)
                    }

                    lastHead = head
                }
            }
        }
    }

    fun stop(sendNotice: Boolean = false) {
        Logger2.i(TAG, "try stop")
        // The stopped flag makes teardown and onComplete happen once, whether called here or by the
        // progress loop.
        if (!stopped.get()) {
            Logger2.i(TAG, "real stop")
            stopped.set(true)
            started.set(false)

            try {
                // Both jobs are cancelled before the track is stopped, flushed and released.
                playJob?.cancel()
                progressJob?.cancel()
                track?.stop()
                track?.flush()
                track?.release()
            } catch (ignore: Exception) {
                Logger2.e(TAG, "stop meet one exception", ignore)
            } finally {
                // This runs even if track teardown throws, so the queue is emptied and onComplete
                // still fires.
                audioQueue.clear()
                handoff.set(null)
                if (sendNotice) {
                    ttsPlayStatusListener.onComplete()
                }
            }
        }
    }

    /**
     * Calling this before any start, or after stop, reports onFail with code -1 instead of
     * toggling.
     */
    fun togglePause() {
        if (!started.get()) {
            ttsPlayStatusListener.onFail(-1, "try switch play state but current is stopped")
        } else {
            if (!stopped.get()) {
                if (paused.get()) {
                    resume()
                } else {
                    pause()
                }
            }
        }
    }
}
