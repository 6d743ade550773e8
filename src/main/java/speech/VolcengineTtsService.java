/*
 * Turns text into speech through a cloud speech engine SDK and plays it, managing audio focus and
 * reporting progress to an AudioPlayerCallback. loadText splits text on sentence punctuation and
 * packs the pieces into chunks shorter than 80 characters. startPlayback takes audio focus and
 * restarts the engine. triggerSynthesis then sends the chunk at mTtsSynthesisIndex. SDK events
 * arrive in onSpeechMessage and are mostly posted to the main thread: synthesis start records a
 * request id, synthesis end advances to the next chunk, and playback end removes the id and
 * reports completion once none remain. The engine must exist (ensureEngine) before any directive
 * is sent.
 */
package speech;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.speech.speechengine.SpeechEngine;
import com.bytedance.speech.speechengine.SpeechEngineGenerator;
import com.torrator.qingyan.bean.tts.TimbreItem;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.MainHandler;

import tts.AudioPlayerCallback;

import logging.Logger2;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolcengineTtsService implements SpeechEngine.SpeechListener {
    public AudioPlayerCallback callback;
    public long engineHandle;
    /**
     * Maps each in-flight request id to the chunk index it was synthesizing. Entries are added on
     * synthesis start and removed on playback end, and an empty map after a removal means all
     * queued audio has played.
     */
    public Map mTtsSynthesisMap;
    /**
     * Ordered text chunks waiting to be synthesized. It is filled by addSentence, emptied by
     * resetState, and emptied again by synthesizeNext after the last chunk.
     */
    public List mTtsSynthesisText;
    /**
     * Set from the SDK callback thread when the engine reports start (true) or stop (false). It
     * gates startPlayback, synthesizeNext and stopEngine.
     */
    public boolean engineRunning = false;
    public boolean engineCreated = false;
    public boolean hasError = false;
    public SpeechEngine speechEngine = null;
    public final String[] textTypes = {"plain", "ssml"};
    public final int[] bufferSizes = {1024, 2048, 4096, 8192, 16384};
    public final String[] bindModes = {"pre_bind", "late_bind"};
    public String voiceName = "灿灿";
    public String voiceType = "BV700_streaming";
    public String fallbackVoiceName = "灿灿";
    public String fallbackVoiceType = "BV700_streaming";
    /**
     * Chooses between voiceName/voiceType and the fallback pair in getSelectedVoiceName/Type.
     * Every voice setter in this class sets it to true.
     */
    public boolean useSelectedVoice = true;
    public String appId = "YOUR_APP_ID";
    public boolean paused = false;
    public String debugPath = "";
    public int silenceDuration = 0;
    public int workMode = 1024;
    public int speed = 10;
    public int volume = 10;
    public int pitch = 10;
    public double progress = 0.0d;
    /**
     * Set when the synthesis directive returns -902. The chunk is then retried after the current
     * playback ends instead of being skipped, and onSynthesisEnded does not advance while it is
     * set.
     */
    public boolean needNextSynthesis = false;
    public Integer pendingIndex = -1;
    /**
     * Counts completed synthesis events since the last resetState; exposed through
     * getSentenceProgress.
     */
    public int sentenceProgress = 0;
    /**
     * Index into mTtsSynthesisText of the chunk the next synthesis directive will send;
     * setSynthesisOptions reads it.
     */
    public Integer mTtsSynthesisIndex = 0;
    public AudioManager.OnAudioFocusChangeListener focusListener = null;
    public AudioManager audioManager = null;
    /**
     * Whether an AUDIOFOCUS_GAIN should resume playback. Only a transient loss that happens while
     * the engine is running arms it.
     */
    public boolean resumeOnFocus = true;
    public boolean hasAudioFocus = false;
    /**
     * False from the synthesis-start callback until the queue is exhausted, the engine is stopped,
     * or a non-recoverable error occurs.
     */
    public boolean synthesisIdle = true;
    /**
     * Re-armed by resetState so that callback.onStart fires only for the first playback start of a
     * session.
     */
    public boolean awaitingPlayStart = true;

    /**
     * Parses an engine error JSON carrying err_code and err_msg. Listed codes are treated as
     * recoverable and move on to the next chunk without reporting. Any other code, or unparsable
     * JSON, marks synthesis idle and calls onFail.
     */
    private void handleError(String jsonString) {
        int code;
        String msg = "";
        int errorCode = -999;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // JSON without both fields is ignored entirely, with no callback and no state change.
            if (jsonObject.has("err_code") && jsonObject.has("err_msg")) {
                errorCode = jsonObject.optInt("err_code", -999);
                msg = jsonObject.optString("err_msg");
                switch (errorCode) {
                    case 3003:
                    case 3004:
                    case 3005:
                    case 3010:
                    case 3011:
                    case 3030:
                    case 3031:
                    case 3032:
                    case 3099:
                        // Recoverable errors: skip to the next sentence instead of failing
                        Logger2.warn(this.TAG, "When meeting this kind of error, continue to synthesize.");
                        synthesizeNext();
                        code = 0;
                        break;
                    default:
                        code = 1;
                        break;
                }
            } else {
                return;
            }
        } catch (JSONException e) {
            code = 1;
            msg = TextUtils.isEmpty(msg) ? e.getMessage() : msg;
        }
        if (code != 0) {
            this.synthesisIdle = true;
            // If the engine was already released, the fixed code -5003 is reported instead of the
            // parsed error.
            if (this.speechEngine == null) {
                AudioPlayerCallback audioPlayerCallback = this.callback;
                if (audioPlayerCallback != null) {
                    audioPlayerCallback.onFail(-5003, " speech engine has been released.");
                    return;
                }
                return;
            }
            this.speechEngine.sendDirective(1001, "");
            AudioPlayerCallback audioPlayerCallback = this.callback;
            if (audioPlayerCallback != null) {
                audioPlayerCallback.onFail(errorCode, msg);
            }
        }
    }

    /**
     * Prepares the SDK environment, loads the voice chosen in app settings and resolves a dump
     * directory. It builds the focus listener and looks up AudioManager, but does not create the
     * engine; ensureEngine does that.
     */
    public VolcengineTtsService() {
        try {
            // A failure here is only logged, so construction continues and any problem shows up
            // later when the engine is created.
            SpeechEngineGenerator.PrepareEnvironment(AppContext.getInstance().getContext(), AppContext.getInstance().getApplication());
        } catch (Throwable ex) {
            Logger2.print("VolcengineTTSService PrepareEnvironment occur a error:" + ex.getMessage());
        }
        loadDefaultVoice();
        if (this.debugPath.isEmpty()) {
            this.debugPath = resolveDebugPath();
        }
        // Transient loss pauses and remembers whether to resume. Permanent loss pauses and drops
        // the focus flag. Gain resumes only if armed and the app has not suspended playback. Other
        // focus changes, such as loss with ducking, are ignored.
        this.focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (focusChange != AudioManager.AUDIOFOCUS_LOSS) {
                        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                            Logger2.debug(VolcengineTtsService.this.TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN, " + VolcengineTtsService.this.resumeOnFocus);
                            if (VolcengineTtsService.this.resumeOnFocus) {
                                VolcengineTtsService.this.resumeOnFocus = false;
                                if (!AppConfig.getInstance().isPlaybackSuspended()) {
                                    VolcengineTtsService.this.resumePlayback();
                                }
                            }
                        }
                    } else {
                        Logger2.debug(VolcengineTtsService.this.TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS");
                        // After a permanent loss, a later gain never auto-resumes; playback has to
                        // be resumed explicitly, for example by togglePause.
                        VolcengineTtsService.this.resumeOnFocus = false;
                        VolcengineTtsService.this.pausePlayback();
                        VolcengineTtsService.this.hasAudioFocus = false;
                    }
                } else {
                    Logger2.debug(VolcengineTtsService.this.TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
                    // Resume on regain only if the engine was running when focus was lost
                    VolcengineTtsService.this.resumeOnFocus = VolcengineTtsService.this.engineRunning;
                    VolcengineTtsService.this.pausePlayback();
                }
            }
        };
        // Focus requests in requestAudioFocus and the release in onEngineStopped both go through
        // this manager with the same listener.
        this.audioManager = (AudioManager) AppContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private void setProgress(double progress) {
        this.progress = progress;
    }

    public static VolcengineTtsService create() {
        return new VolcengineTtsService();
    }

    /**
     * Each call runs the full initialization again; only the engine instance itself is reused when
     * one already exists.
     */
    public void ensureEngine() {
        initEngine();
    }

    /**
     * Creates the engine instance if needed, applies the connection options, then initializes.
     * Options must be set before initEngine reads them. The listener is attached only on success,
     * so a failed init leaves engineCreated false and no callbacks arrive.
     */
    public final void initEngine() {
        if (this.speechEngine == null) {
            Logger2.info(this.TAG, "创建引擎.");
            this.speechEngine = SpeechEngineGenerator.getInstance();
            this.engineHandle = this.speechEngine.createEngine();
        }
        Logger2.debug(this.TAG, "SDK 版本号: " + this.speechEngine.getVersion());
        Logger2.info(this.TAG, "配置初始化参数.");
        configureEngine();
        long startTime = System.currentTimeMillis();
        Logger2.info(this.TAG, "引擎初始化.");
        int res = this.speechEngine.initEngine();
        if (res != 0) {
            String message = "初始化失败，返回值: " + res;
            Logger2.error(this.TAG, message);
            onEngineCreateFailed(message);
            return;
        }
        Logger2.info(this.TAG, "设置消息监听");
        this.speechEngine.setListener(this);
        long endTime = System.currentTimeMillis();
        // The elapsed time is already concatenated into the format string, so the extra argument
        // has no placeholder to fill.
        Logger2.debug(this.TAG, String.format("初始化耗时 " + (endTime - startTime) + " 毫秒", endTime - startTime));
        onEngineCreated(endTime - startTime);
    }

    /**
     * True only for 0 <= index < size. For example, with 3 chunks the valid indices are 0, 1 and
     * 2.
     */
    public final boolean isSynthesisIndexValid() {
        return this.mTtsSynthesisIndex < this.mTtsSynthesisText.size() && this.mTtsSynthesisIndex >= 0;
    }

    /**
     * Does nothing while the engine runs. When it is stopped but was created, this call only
     * destroys it and clears engineCreated; a following call then recreates it through
     * ensureEngine.
     */
    public void ensureEngineReady() {
        if (!this.engineRunning) {
            if (this.engineCreated) {
                releaseEngine();
                this.engineCreated = false;
            } else {
                ensureEngine();
            }
        }
    }

    /**
     * Sends the pause-player directive and sets paused regardless of the returned status, which is
     * only logged. onPause is reported even if the directive failed.
     */
    public void pausePlayback() {
        Analytics.getInstance().trackPfWithValue("voicecall", "voice_call_pause", "tts");
        Logger2.info(this.TAG, "暂停播放");
        Logger2.info(this.TAG, "Directive: DIRECTIVE_PAUSE_PLAYER");
        if (this.speechEngine == null) {
            AudioPlayerCallback audioPlayerCallback = this.callback;
            if (audioPlayerCallback != null) {
                audioPlayerCallback.onFail(-5003, " speech engine has been released.");
                return;
            }
            return;
        }
        int status = this.speechEngine.sendDirective(1500, "");
        this.paused = true;
        AudioPlayerCallback audioPlayerCallback = this.callback;
        if (audioPlayerCallback != null) {
            audioPlayerCallback.onPause();
        }
        Logger2.debug(this.TAG, "Pause playback status:" + status);
    }

    /**
     * Appends the chunks of text to the existing queue without clearing it. It returns true when
     * the queue is non-empty, which can include chunks from earlier calls. startPlayback clears
     * the queue through resetState, so text should be loaded after it.
     */
    public boolean loadText(String text) {
        boolean ret;
        // The punctuation marks are removed by the split. For example "A。B！" yields "A" and "B",
        // and trailing empty pieces are dropped by String.split.
        String[] sentences = text.split("[;|!|?|。|！|？|；|…]");
        Logger2.print("jdoe input text: " + text + " \nsize:" + text.length());
        batchSentences(sentences);
        if (this.mTtsSynthesisText == null) {
            this.mTtsSynthesisText = new ArrayList();
        }
        Logger2.debug(this.TAG, "Synthesis text item num: " + this.mTtsSynthesisText.size());
        ret = !this.mTtsSynthesisText.isEmpty();
        return ret;
    }

    /**
     * Greedily joins consecutive sentences while the combined length stays under 80 characters.
     * For lengths 50, 20 and 30: 50 is appended, then 70 total, then 70+30=100 is not under 80, so
     * the 70-character chunk is flushed and 30 starts a new one. A single sentence of 80 or more
     * characters becomes a chunk of its own.
     */
    public final void batchSentences(String[] sentences) {
        StringBuilder batchBuilder = new StringBuilder();
        for (String sentence : sentences) {
            Logger2.print("jdoe2024 processStrings called, length:" + sentence.length());
            if (batchBuilder.length() + sentence.length() < 80) {
                batchBuilder.append(sentence);
            } else {
                if (batchBuilder.length() > 0) {
                    addSentence(batchBuilder.toString());
                    batchBuilder.setLength(0);
                }
                // Empty pieces never start a new chunk; when they fit they are appended harmlessly
                // as zero-length text.
                if (!TextUtils.isEmpty(sentence)) {
                    batchBuilder.append(sentence);
                }
            }
        }
        // Flushes the final partial chunk, which would otherwise be lost.
        if (batchBuilder.length() > 0) {
            addSentence(batchBuilder.toString());
        }
    }

    /**
     * Destroying the engine and nulling the field makes every later directive path report
     * onFail(-5003) until ensureEngine creates a new one.
     */
    public void releaseEngine() {
        if (this.speechEngine != null) {
            Logger2.info(this.TAG, "引擎析构.");
            this.speechEngine.destroyEngine();
            this.speechEngine = null;
            Logger2.info(this.TAG, "引擎析构完成!");
        }
    }

    public void resetSentenceProgress() {
        this.sentenceProgress = 0;
    }

    /**
     * Clears all per-session state: queue, request map, index, flags and sentence counter. It
     * reuses the existing collections so that references held elsewhere stay valid. Callers rely
     * on it to re-arm onStart and to discard old text.
     */
    public void resetState() {
        resetSentenceProgress();
        this.paused = false;
        this.synthesisIdle = true;
        this.awaitingPlayStart = true;
        this.pendingIndex = -1;
        this.mTtsSynthesisIndex = 0;
        this.needNextSynthesis = false;
        if (this.mTtsSynthesisText != null) {
            this.mTtsSynthesisText.clear();
        } else {
            this.mTtsSynthesisText = new ArrayList();
        }
        if (this.mTtsSynthesisMap != null) {
            this.mTtsSynthesisMap.clear();
        } else {
            this.mTtsSynthesisMap = new HashMap();
        }
    }

    /**
     * Mirrors pausePlayback with the resume-player directive: paused is cleared and onResume is
     * reported regardless of the directive status.
     */
    public void resumePlayback() {
        Analytics.getInstance().trackPfWithValue("voicecall", "voice_call_resume", "tts");
        Logger2.info(this.TAG, "继续播放");
        Logger2.info(this.TAG, "Directive: DIRECTIVE_RESUME_PLAYER");
        if (this.speechEngine == null) {
            AudioPlayerCallback audioPlayerCallback = this.callback;
            if (audioPlayerCallback != null) {
                audioPlayerCallback.onFail(-5003, " speech engine has been released.");
                return;
            }
            return;
        }
        int status = this.speechEngine.sendDirective(1501, "");
        this.paused = false;
        AudioPlayerCallback audioPlayerCallback = this.callback;
        if (audioPlayerCallback != null) {
            audioPlayerCallback.onResume();
        }
        Logger2.debug(this.TAG, "Resume playback status:" + status);
    }

    public void setCallback(AudioPlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Only flips engineCreated. ensureEngineReady reads it to decide between destroying and
     * creating.
     */
    public final void onEngineCreated(long cost) {
        Logger2.log("VolcengineTTSService successfully createdEngine. cost:" + cost);
        this.engineCreated = true;
    }

    public final void onEngineCreateFailed(String message) {
        Logger2.print("VolcengineTTSService failed to createEngine. s:" + message);
        this.engineCreated = false;
    }

    /**
     * Marks the error immediately on the SDK thread, then handles it on the main thread, where the
     * queue and callbacks are touched.
     */
    public final void onEngineError(String jsonString) {
        this.hasError = true;
        new MainHandler().post(() -> handleError(jsonString));
    }

    /**
     * Runs on the main thread so that removing from the map is ordered after the put posted by
     * onSynthesisStarted for the same request id.
     */
    public final void onPlaybackEnded(String requestId) {
        new MainHandler().post(new Runnable() {
            @Override
            public void run() {
                VolcengineTtsService.this.setProgress(1.0d);
                VolcengineTtsService.this.mTtsSynthesisMap.remove(requestId);
                Logger2.info(VolcengineTtsService.this.TAG, " 播放结束: mTtsSynthesisMap size:" + VolcengineTtsService.this.mTtsSynthesisMap.size());
                // Completion is reported only when no other synthesized request is still waiting
                // to play.
                if (VolcengineTtsService.this.callback != null && VolcengineTtsService.this.mTtsSynthesisMap.size() == 0) {
                    VolcengineTtsService.this.callback.onComplete();
                }
                Logger2.info(VolcengineTtsService.this.TAG, " 合成失败进行下一次合成:" + VolcengineTtsService.this.needNextSynthesis);
                // A synthesis that was refused earlier (status -902) is retried here once the
                // current audio finishes, using the same index.
                if (VolcengineTtsService.this.needNextSynthesis) {
                    Logger2.info(VolcengineTtsService.this.TAG, "播放完当前段文本，继续合成下一个");
                    VolcengineTtsService.this.needNextSynthesis = false;
                    VolcengineTtsService.this.triggerSynthesis();
                }
            }
        });
    }

    /**
     * Each synthesis end bumps the counter and immediately queues the next chunk, so synthesis can
     * run ahead of playback.
     */
    public final void onSynthesisEnded(String data) {
        new MainHandler().post(new Runnable() {
            @Override
            public void run() {
                VolcengineTtsService.this.sentenceProgress = VolcengineTtsService.this.sentenceProgress + 1;
                // While a refused synthesis waits for onPlaybackEnded, the index is not advanced,
                // so the retried chunk is not skipped.
                if (!VolcengineTtsService.this.needNextSynthesis) {
                    VolcengineTtsService.this.synthesizeNext();
                }
            }
        });
    }

    /**
     * Called on the SDK thread; engineRunning is written directly rather than posted.
     */
    public final void onEngineStarted(String data) {
        this.engineRunning = true;
    }

    public final void onPlaybackStarted(String data) {
        // Posted to the main thread, as the other playback callbacks are.
        new MainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (VolcengineTtsService.this.awaitingPlayStart) {
                    // onStart fires once per session. resetState re-arms the flag, and
                    // progress is reset for every segment.
                    VolcengineTtsService.this.awaitingPlayStart = false;
                    if (VolcengineTtsService.this.callback != null) {
                        VolcengineTtsService.this.callback.onStart();
                    }
                }
                VolcengineTtsService.this.setProgress(0.0d);
            }
        });
    }

    public final void onSynthesisStarted(String requestId) {
        // Runs on the SDK callback thread; the entry is stored on the main thread. It pairs the
        // request id with the index current when synthesis started, so onPlaybackEnded can remove
        // it by the same id.
        if (this.mTtsSynthesisIndex < this.mTtsSynthesisText.size()) {
            final Integer index = this.mTtsSynthesisIndex;
            new MainHandler().post(() -> this.mTtsSynthesisMap.put(requestId, index));
        }
    }

    /**
     * Engine stop is the point where audio focus taken by startPlayback is given back.
     */
    public final void onEngineStopped(String data) {
        this.engineRunning = false;
        if (this.hasAudioFocus) {
            this.audioManager.abandonAudioFocus(this.focusListener);
            this.hasAudioFocus = false;
        }
    }

    /**
     * Audio data is ignored because the engine is configured with its own player enabled in
     * configurePlayer.
     */
    public final void onAudioData(String data) {
    }

    /**
     * Starts a session only when the engine is not running: it reports onPrepare, requires focus,
     * and synchronously stops any previous run. It then resets state, applies player options and
     * sends the start directive. Completion is signaled later by the engine-started callback, not
     * by this method's return.
     */
    public void startPlayback() {
        Logger2.debug(this.TAG, "Start engine, current status: " + this.engineRunning);
        if (!this.engineRunning) {
            if (this.callback != null) {
                this.callback.onPrepare();
            }
            // Without focus the method stops here with onFail(-1), and no engine directive is
            // sent.
            requestAudioFocus();
            if (!this.hasAudioFocus) {
                Logger2.warn(this.TAG, "Acquire audio focus failed, can't play audio");
                AudioPlayerCallback audioPlayerCallback = this.callback;
                if (audioPlayerCallback != null) {
                    audioPlayerCallback.onFail(-1, "Acquire audio focus failed, can't play audio");
                    return;
                }
                return;
            }
            this.hasError = false;
            Logger2.info(this.TAG, "关闭引擎（同步）");
            Logger2.info(this.TAG, "Directive: DIRECTIVE_SYNC_STOP_ENGINE");
            // The synchronous stop makes sure no earlier run is still active before the reset and
            // restart.
            int status = this.speechEngine.sendDirective(2001, "");
            if (status != 0) {
                Logger2.error(this.TAG, "send directive syncstop failed, " + status);
                AudioPlayerCallback audioPlayerCallback = this.callback;
                if (audioPlayerCallback != null) {
                    audioPlayerCallback.onFail(-1, "send directive syncstop failed");
                    return;
                }
                return;
            }
            // This empties the chunk queue, so synthesis can only begin after new text is loaded.
            resetState();
            configurePlayer();
            Logger2.info(this.TAG, "启动引擎");
            Logger2.info(this.TAG, "Directive: DIRECTIVE_START_ENGINE");
            int startStatus = this.speechEngine.sendDirective(1000, "");
            if (startStatus != 0) {
                Logger2.error(this.TAG, "send directive start failed, " + startStatus);
                AudioPlayerCallback audioPlayerCallback = this.callback;
                if (audioPlayerCallback != null) {
                    audioPlayerCallback.onFail(-1, "send directive start failed");
                }
            }
        }
    }

    /**
     * The stop directive is sent only while the engine runs. The engine-stopped callback then
     * clears engineRunning and releases focus. synthesisIdle is set in every case.
     */
    public void stopEngine() {
        Logger2.info(this.TAG, "关闭引擎（同步）");
        Logger2.info(this.TAG, "Directive: DIRECTIVE_STOP_ENGINE");
        if (this.engineRunning && this.speechEngine != null) {
            this.speechEngine.sendDirective(2001, "");
        }
        this.synthesisIdle = true;
    }

    /**
     * Sends the chunk at the current index again without advancing it.
     */
    public void retrySynthesis() {
        triggerSynthesis();
    }

    /**
     * Does nothing unless the engine is running. When the last chunk was just sent, the queue is
     * cleared and the index is reset, which ends the session's synthesis. Otherwise the index
     * advances and the next chunk is sent.
     */
    public void synthesizeNext() {
        Logger2.info(this.TAG, "继续合成下一个信息");
        if (this.engineRunning) {
            // With 3 chunks and index 2 this branch ends synthesis. With an empty queue, 0 == -1
            // is false, so the code falls through to the size == 0 case.
            if (this.mTtsSynthesisIndex == this.mTtsSynthesisText.size() - 1) {
                Logger2.debug(this.TAG, "待合成信息已经全部合成");
                this.synthesisIdle = true;
                this.mTtsSynthesisText.clear();
                this.mTtsSynthesisIndex = 0;
                return;
            }
            int size = this.mTtsSynthesisText.size();
            if (size == 0) {
                this.mTtsSynthesisIndex = 0;
            } else {
                // With 3 chunks, index 0 becomes 1 and 1 becomes 2. An empty queue resets the
                // index to 0, and setSynthesisOptions then sends empty text.
                this.mTtsSynthesisIndex = (this.mTtsSynthesisIndex + 1) % size;
            }
            triggerSynthesis();
        }
    }

    /**
     * Writes per-request options from the current index and voice settings, then sends the
     * synthesis directive. A non-zero status is only logged, apart from -902, which defers a retry
     * to onPlaybackEnded.
     */
    public final void triggerSynthesis() {
        Logger2.debug("VolcengineTTSService triggerSynthesis", "mTtsSynthesisIndex = " + this.mTtsSynthesisIndex + ", mTtsSynthesisText.size:" + this.mTtsSynthesisText.size());
        setSynthesisOptions();
        Logger2.info(this.TAG, "触发合成");
        Logger2.info(this.TAG, "Directive: DIRECTIVE_SYNTHESIS");
        if (this.speechEngine == null) {
            AudioPlayerCallback audioPlayerCallback = this.callback;
            if (audioPlayerCallback != null) {
                audioPlayerCallback.onFail(-5003, " speech engine has been released.");
                return;
            }
            return;
        }
        int status = this.speechEngine.sendDirective(1400, "");
        if (status != 0) {
            Logger2.error(this.TAG, "Synthesis fail: " + status);
            if (status == -902) {
                this.needNextSynthesis = true;
            }
        }
    }

    public final void onProgressCallback(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("reqid") && jsonObject.has("progress")) {
                final double progress = jsonObject.getDouble("progress");
                Logger2.debug(this.TAG, "playing id: " + jsonObject.getString("reqid") + ", progress in percent: " + progress);
                // Only the progress value is kept, on the main thread; the request id is used for
                // logging only.
                new MainHandler().post(() -> setProgress(progress));
            } else {
                Logger2.warn(this.TAG, "Can't find necessary field in progress callback. ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * New voice and prosody values take effect on the next setSynthesisOptions call, because they
     * are sent per synthesis request. A null configuration changes nothing.
     */
    public void applyConfig(TtsConfiguration ttsConfiguration) {
        if (ttsConfiguration == null) {
            return;
        }
        String newVoiceName = ttsConfiguration.getVoiceName();
        String newVoiceType = ttsConfiguration.getVoiceType();
        int newPitch = ttsConfiguration.getAudioPitch();
        int newVolume = ttsConfiguration.getAudioVolume();
        int newSpeed = ttsConfiguration.getSpeed();
        this.voiceName = newVoiceName;
        this.voiceType = newVoiceType;
        this.pitch = newPitch;
        this.volume = newVolume;
        this.speed = newSpeed;
        // Also discards any queued text and resets indices, so text must be loaded again after
        // changing the configuration.
        resetState();
    }

    /**
     * Takes the voice pair from the selected timbre in app settings. When there is no selection,
     * or either name or type is empty, both fall back to the built-in default pair together.
     */
    public void loadDefaultVoice() {
        this.useSelectedVoice = true;
        TimbreItem item = AppConfig.getInstance().getSelectedTimbre();
        if (item == null) {
            this.voiceName = "灿灿";
            this.voiceType = "BV700_streaming";
        } else {
            item.getVoice_tts_name();
            item.getVoice_tts_type();
            this.voiceName = item.getVoice_tts_name();
            this.voiceType = item.getVoice_tts_type();
        }
        if (TextUtils.isEmpty(this.voiceName) || TextUtils.isEmpty(this.voiceType)) {
            this.voiceName = "灿灿";
            this.voiceType = "BV700_streaming";
        }
    }

    /**
     * A null argument falls back to the timbre selected in settings. Either value being empty
     * resets both to the default pair, so a half-set voice is never kept.
     */
    public void applyTimbre(TimbreItem timbreItem) {
        this.useSelectedVoice = true;
        if (timbreItem == null) {
            timbreItem = AppConfig.getInstance().getSelectedTimbre();
        }
        if (timbreItem == null) {
            this.voiceName = "灿灿";
            this.voiceType = "BV700_streaming";
        } else {
            this.voiceName = timbreItem.getVoice_tts_name();
            this.voiceType = timbreItem.getVoice_tts_type();
        }
        if (TextUtils.isEmpty(this.voiceName) || TextUtils.isEmpty(this.voiceType)) {
            this.voiceName = "灿灿";
            this.voiceType = "BV700_streaming";
        }
    }

    /**
     * Both values must be non-empty to be used; otherwise both revert to the default pair.
     */
    public void setVoice(String customVoiceName, String customVoiceType) {
        this.useSelectedVoice = true;
        if (!TextUtils.isEmpty(customVoiceName) && !TextUtils.isEmpty(customVoiceType)) {
            this.voiceName = customVoiceName;
            this.voiceType = customVoiceType;
        } else {
            this.voiceName = "灿灿";
            this.voiceType = "BV700_streaming";
        }
    }

    /**
     * Called by the SDK on its own thread. Event types are dispatched to the handlers above, with
     * the playback-progress type checked first, and unknown types are dropped. The payload bytes
     * are decoded into a String with the platform default charset.
     */
    @Override
    public void onSpeechMessage(int type, byte[] data, int len) {
        String strData = new String(data);
        if (type != 1407) {
            switch (type) {
                case 1001:
                    Logger2.info(this.TAG, "Callback: 引擎启动成功: data: " + strData);
                    onEngineStarted(strData);
                    return;
                case 1002:
                    Logger2.info(this.TAG, "Callback: 引擎关闭: data: " + strData);
                    onEngineStopped(strData);
                    return;
                case 1003:
                    Logger2.error(this.TAG, "Callback: 错误信息: " + strData);
                    onEngineError(strData);
                    return;
                default:
                    switch (type) {
                        case 1400:
                            Logger2.error(this.TAG, String.format("Callback: 音频数据，长度 %d 字节", strData.length()));
                            onAudioData(strData);
                            return;
                        case 1401:
                            Logger2.error(this.TAG, "Callback: 播放开始: " + strData);
                            onPlaybackStarted(strData);
                            return;
                        case 1402:
                            Logger2.error(this.TAG, "Callback: 播放结束: " + strData);
                            onPlaybackEnded(strData);
                            return;
                        case 1403:
                            // Set synchronously here, before the posted map update in
                            // onSynthesisStarted runs.
                            this.synthesisIdle = false;
                            Logger2.error(this.TAG, "Callback: 合成开始: " + strData);
                            onSynthesisStarted(strData);
                            return;
                        case 1404:
                            Logger2.error(this.TAG, "Callback: 合成结束: " + strData);
                            onSynthesisEnded(strData);
                            return;
                        default:
                            return;
                    }
            }
        }
        Logger2.error(this.TAG, "Callback: 播放进度");
        onProgressCallback(strData);
    }

    /**
     * Requests full focus on the music stream. A delayed grant leaves hasAudioFocus unchanged, and
     * startPlayback then checks that flag.
     */
    public final void requestAudioFocus() {
        int status = this.audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (status == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            this.hasAudioFocus = false;
        } else if (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            this.hasAudioFocus = true;
        }
    }

    /**
     * Trims each chunk and drops those that become empty, creating the queue lazily so it can be
     * called before resetState.
     */
    public final void addSentence(String text) {
        Logger2.print("jdoe2024 addSentence called, length:" + text.length());
        String normalized = text.trim();
        if (!normalized.isEmpty()) {
            if (this.mTtsSynthesisText == null) {
                this.mTtsSynthesisText = new ArrayList();
            }
            this.mTtsSynthesisText.add(normalized);
        }
    }

    private String TAG = "VolcengineTTSService";

    /**
     * Sets connection, identity and logging options that initEngine consumes. It must run while
     * speechEngine is non-null and before initEngine.
     */
    public final void configureEngine() {
        this.speechEngine.setOptionString("engine_name", "tts");
        this.speechEngine.setOptionInt("tts_work_mode", this.workMode);
        this.speechEngine.setOptionString("debug_path", this.debugPath);
        this.speechEngine.setOptionString("log_level", "DEBUG");
        this.speechEngine.setOptionString("uid", "YOUR USER ID");
        this.speechEngine.setOptionString("device_id", "YOUR DEVICE ID");
        this.speechEngine.setOptionBoolean("tts_enable_dump", false);
        this.speechEngine.setOptionString("tts_audio_path", this.debugPath);
        this.speechEngine.setOptionInt("tts_rate", 24000);
        this.speechEngine.setOptionInt("audio_fadeout_duration", 0);
        // An emptied appId is restored to the default before being passed to the engine.
        if (this.appId.isEmpty()) {
            this.appId = "YOUR_APP_ID";
        }
        this.speechEngine.setOptionString("appid", this.appId);
        this.speechEngine.setOptionString("token", "Bearer;YOUR_ACCESS_TOKEN");
        String address = "wss://openspeech.bytedance.com";
        Logger2.info(this.TAG, "Current address: " + address);
        this.speechEngine.setOptionString("tts_address", address);
        String uri = "/api/v1/tts/ws_binary";
        Logger2.info(this.TAG, "Current uri: " + uri);
        this.speechEngine.setOptionString("tts_uri", uri);
        String cluster = "volcano_tts";
        Logger2.info(this.TAG, "Current cluster: " + cluster);
        this.speechEngine.setOptionString("tts_cluster", cluster);
        this.speechEngine.setOptionInt("tts_compression_rate", 10);
    }

    /**
     * Turns on the engine's internal player and data callback mode before start. startPlayback
     * calls it after resetState and before the start directive.
     */
    public final void configurePlayer() {
        if (this.speechEngine == null) {
            AudioPlayerCallback audioPlayerCallback = this.callback;
            if (audioPlayerCallback != null) {
                audioPlayerCallback.onFail(-5003, " speech engine has been released.");
                return;
            }
            return;
        }
        this.speechEngine.setOptionString("tts_scenario", "novel");
        this.speechEngine.setOptionBoolean("tts_enable_player", true);
        this.speechEngine.setOptionInt("tts_data_callback_mode", 0);
    }

    /**
     * Runs before every synthesis directive, so each request carries the current chunk text,
     * prosody values and voice.
     */
    public final void setSynthesisOptions() {
        if (this.speechEngine == null) {
            AudioPlayerCallback audioPlayerCallback = this.callback;
            if (audioPlayerCallback != null) {
                audioPlayerCallback.onFail(-5003, " speech engine has been released.");
                return;
            }
            return;
        }
        this.speechEngine.setOptionString("tts_text_type", this.textTypes[0]);
        // An out-of-range index sends an empty string rather than throwing.
        String text = isSynthesisIndexValid() ? (String) this.mTtsSynthesisText.get(this.mTtsSynthesisIndex) : "";
        Logger2.error(this.TAG, "Synthesis Text: " + text);
        this.speechEngine.setOptionString("tts_text", text);
        // Pitch, volume and speed use the handle-specific overload; the other options use the
        // overload without a handle.
        this.speechEngine.setOptionInt(this.engineHandle, "tts_pitch", this.pitch);
        this.speechEngine.setOptionInt(this.engineHandle, "tts_volume", this.volume);
        this.speechEngine.setOptionInt(this.engineHandle, "tts_speed", this.speed);
        this.speechEngine.setOptionInt("tts_silence_duration", this.silenceDuration);
        Logger2.debug(this.TAG, "Current online voice: " + getSelectedVoiceName());
        this.speechEngine.setOptionString("tts_voice_online", getSelectedVoiceName());
        Logger2.debug(this.TAG, "Current online voice type: " + getSelectedVoiceType());
        this.speechEngine.setOptionString("tts_voice_type_online", getSelectedVoiceType());
        this.speechEngine.setOptionBoolean("tts_enable_cache", false);
        this.speechEngine.setOptionBoolean("tts_with_intent", false);
        this.speechEngine.setOptionString("tts_emotion", "happy");
        this.speechEngine.setOptionInt("tts_with_frontend", 1);
        this.speechEngine.setOptionString("tts_frontend_type", "simple");
        this.speechEngine.setOptionBoolean("tts_use_voiceclone", false);
    }

    /**
     * Chooses the action from paused alone, not from whether the engine runs.
     */
    public void togglePause() {
        Logger2.debug(this.TAG, "Pause or resume player, current player status: " + this.paused);
        if (this.paused) {
            if (!this.hasAudioFocus) {
                requestAudioFocus();
            }
            // Resume is sent even if the focus request just above did not grant focus.
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    /**
     * Returns voiceName unless useSelectedVoice is false, in which case the fallback name is used.
     */
    public final String getSelectedVoiceName() {
        return this.useSelectedVoice ? this.voiceName : this.fallbackVoiceName;
    }

    public final String getSelectedVoiceType() {
        return this.useSelectedVoice ? this.voiceType : this.fallbackVoiceType;
    }

    /**
     * Number of synthesis-ended events since the last resetState, including chunks not yet played.
     */
    public int getSentenceProgress() {
        return this.sentenceProgress;
    }

    public final String resolveDebugPath() {
        // Any non-empty value is returned as it is. The storage lookup runs only when debugPath is
        // null or empty.
        if (!TextUtils.isEmpty(this.debugPath)) {
            return this.debugPath;
        }
        // Uses the app's external files directory only when storage is mounted. It returns an
        // empty string if storage is unavailable, the directory is null, or it cannot be created.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            Logger2.debug(this.TAG, "External storage can be read and write.");
            File externalFilesDir = AppContext.getInstance().getContext().getExternalFilesDir(null);
            if (externalFilesDir == null) {
                return "";
            }
            if (!externalFilesDir.exists()) {
                if (externalFilesDir.mkdirs()) {
                    Logger2.debug(this.TAG, "Create debug path successfully.");
                } else {
                    Logger2.error(this.TAG, "Failed to create debug path.");
                    return "";
                }
            }
            // Caches the path on success, so later calls return it through the early exit above.
            this.debugPath = externalFilesDir.getAbsolutePath();
            return this.debugPath;
        }
        Logger2.error(this.TAG, "External storage can't write.");
        return "";
    }

    /**
     * Returns the stored type even when useSelectedVoice would select the fallback.
     */
    public String getVoiceType() {
        return this.voiceType;
    }
}
