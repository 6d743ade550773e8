/*
 * Drives speech playback of TTSData items on a service player and reports each item's progress to
 * one registered listener and to analytics. startPlayback must run first, because it creates the
 * player and attaches playerListener; until then, or after release, the calls that use the player
 * return early. play() decides whether an incoming item breaks, replaces, pauses or continues the
 * current one, then feeds its text to the player. The callbacks then move currentData through
 * PLAYING, PAUSE, RESUME, FAIL or DONE and send the listener a clone each time. currentData,
 * callTtsData and lastCompletedId are the state that both paths share.
 */
package speech;

import android.text.TextUtils;

import app.util.Analytics;
import app.util.AppContext;
import app.util.ToastUtils;

import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.bean.tts.TimbreItem;
import com.torrator.qingyan.bean.voicecall.VoiceCallTtsData;

import tts.AudioPlayerCallback;
import tts.TtsManager;
import tts.TtsStateListener;

import logging.Logger2;

import java.util.HashMap;
import java.util.Map;

public class VolcengineTtsManager implements TtsManager {

    private VolcengineTtsService player;
    /**
     * The item being spoken, or null when idle; isPlaying and isPaused read its state.
     */
    private TTSData currentData;
    /**
     * Assigned only at the end of play() and cleared when an item finishes; while it is null,
     * onComplete changes only ttsState.
     */
    private VoiceCallTtsData callTtsData;
    private TtsStateListener stateListener;
    /**
     * Phase label written by the callbacks: thinking, playing, play_finish or fail.
     */
    private String ttsState = "voice_call_tts_thinking";
    /**
     * Id of the last item ended by stop() or of a streamed item replaced in play(); isCurrent
     * compares against it.
     */
    private String lastCompletedId;


    /**
     * Resets the phase, builds a new player and attaches playerListener before resetState, so
     * callbacks from this player reach the manager.
     */
    public void startPlayback(String voiceType) {
        ttsState = "voice_call_tts_thinking";
        player = VolcengineTtsService.create();
        player.ensureEngineReady();
        player.setCallback(playerListener);
        player.resetState();
    }

    /**
     * Like setTimbre and refreshPlayer, this does nothing before startPlayback or after release,
     * and it calls resetState on the player after changing the voice.
     */
    public void updateVoiceParams(String voiceName, String voiceType) {
        if (player == null) {
            return;
        }
        player.setVoice(voiceName, voiceType);
        player.resetState();
    }

    private AudioPlayerCallback playerListener = new AudioPlayerCallback() {
        @Override
        public void onComplete() {
            Logger2.log("VolcengineTTSManager tts onComplete called.");
            ttsState = "voice_call_tts_play_finish";

            // The item ends only when callTtsData reports isDone: the engine is stopped, done is
            // tracked, the listener is told DONE and both fields are cleared.
            if (callTtsData != null) {
                if (callTtsData.isDone()) {
                    if (player != null) {
                        player.stopEngine();
                    }
                    reportDone();

                    if (stateListener != null) {
                        currentData.setState(TTSData.DONE);
                        stateListener.onStateResult(currentData.clone());
                    }

                    currentData = null;
                    callTtsData = null;
                } else {
                    // 已播放完成当前文段，但是后续还有 TTS 内容
                    ttsState = "voice_call_tts_playing";
                }
            }
        }

        @Override
        public void onPrepare() {
            Logger2.log("VolcengineTTSManager tts onThinking called.");
            ttsState = "voice_call_tts_thinking";
            // 埋点：正在合成
            Map<String, String> reportMap = new HashMap<>();
            reportMap.put("md", "detail");
            reportMap.put("ct", "audio_volcano_start");
            reportMap.put("ctid", currentPlayerId());
            reportMap.put("ctvl", currentData != null && currentData.isStreamPlay() ? "stream" : "normal");
            Analytics.getInstance().trackAction("pf", reportMap);
        }

        @Override
        public void onStart() {
            Logger2.log("VolcengineTTSManager tts onPlaying called.");
            ttsState = "voice_call_tts_playing";
            // The listener hears PLAYING only when both a listener and a current item exist;
            // ttsState changes either way.
            if (stateListener == null) {
                return;
            }

            if (currentData == null) {
                return;
            }
            currentData.setState(TTSData.PLAYING);
            stateListener.onStateResult(currentData.clone());
        }

        @Override
        public void onFail(int errorCode, String message) {
            Logger2.log("VolcengineTTSManager tts onFail called. errorCode:" + errorCode + ", errorMessage:" + message);
            ttsState = "voice_call_tts_fail";
            // 埋点：合成/播放失败
            Map<String, String> reportMap = new HashMap<>();
            reportMap.put("md", "detail");
            reportMap.put("ct", "audio_volcano_fail");
            reportMap.put("ctvl", currentData != null && currentData.isStreamPlay() ? "stream" : "normal");
            reportMap.put("ctnm", currentProgress() + "");
            reportMap.put("ctid", currentPlayerId());
            reportMap.put("extra", String.format("errorCode:%s, errorMessage:%s",errorCode, message));
            Analytics.getInstance().trackAction("pf", reportMap);

            // ctnm was read above, so resetting sentence progress must stay after the tracking
            // call. currentData is left in place after a failure.
            clearPlayer();
            if (stateListener == null) {
                return;
            }

            if (currentData == null) {
                return;
            }
            currentData.setState(TTSData.FAIL);
            stateListener.onStateResult(currentData.clone());

            // The toast appears only when a listener and a current item exist, because both checks
            // above return early.
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "播报失败，请重试");
        }

        @Override
        public void onPause() {
            // onPause and onResume leave ttsState unchanged and only forward PAUSE or RESUME to
            // the listener.
            Logger2.log("VolcengineTTSManager tts onPause called.");
            if (stateListener == null) {
                return;
            }

            if (currentData == null) {
                return;
            }
            currentData.setState(TTSData.PAUSE);
            stateListener.onStateResult(currentData.clone());
        }

        @Override
        public void onResume() {
            Logger2.log("VolcengineTTSManager tts onResume called.");
            if (stateListener == null) {
                return;
            }

            if (currentData == null) {
                return;
            }
            currentData.setState(TTSData.RESUME);
            stateListener.onStateResult(currentData.clone());
        }
    };

    /**
     * Progress is read into ctnm before clearPlayer resets it; swapping the two would report
     * progress after the reset.
     */
    private void reportDone() {
        // 埋点：合成/播放完成
        Map<String, String> reportMap = new HashMap<>();
        reportMap.put("md", "detail");
        reportMap.put("ct", "audio_volcano_done");
        reportMap.put("ctnm", currentProgress() + "");
        reportMap.put("ctid", currentPlayerId());
        reportMap.put("ctvl", currentData != null && currentData.isStreamPlay() ? "stream" : "normal");
        Analytics.getInstance().trackAction("pf", reportMap);

        clearPlayer();
    }

    @Override
    public void play(TTSData data, boolean restart) {
        Logger2.log("VolcengineTTSManager tts performTTS called，" + " currentData:" + currentData);
        Logger2.log("VolcengineTTSManager tts performTTS called，" + " data:" + data);

        if (data == null || data.getVoiceCallTtsData() == null) {
            return;
        }
        if (player == null) {
            return;
        }

        // A break ends whatever is playing and sends the listener the incoming data, not the old
        // item, in state INIT.
        if (data.getVoiceCallTtsData().isBreak()) {
            // 打断
            player.stopEngine();
            reportDone();
            currentData = null;
            callTtsData = null;

            if (stateListener == null) {
                return;
            }
            data.setState(TTSData.INIT);
            stateListener.onStateResult(data.clone());
        } else {
            // For a normal request, the same id on a non-streamed item toggles pause and resume
            // instead of restarting. Any other case finishes the current item with state 4. If
            // that item was streamed, its id is kept for isCurrent and the new request is
            // not started.
            if (currentData != null && data.getVoiceCallTtsData().isNormalPlay()) {
                if (TextUtils.equals(currentData.getId(), data.getId()) && !currentData.getVoiceCallTtsData().isStreamPlay()) {
                    player.togglePause();
                    return;
                } else {
                    player.stopEngine();
                    reportDone();
                    if (currentData == null) {
                        return;
                    }
                    currentData.setState(TTSData.DONE);
                    if (stateListener != null) {
                        stateListener.onStateResult(currentData.clone());
                    }
                    if (currentData.getVoiceCallTtsData().isStreamPlay()) {
                        lastCompletedId = currentData.getId();
                        currentData = null;
                        callTtsData = null;
                        return;
                    }
                }
            } else if (currentData != null && currentData.getVoiceCallTtsData().isNormalPlay()) {
                if (data.getVoiceCallTtsData().isStreamPlay()) {
                    player.stopEngine();
                    reportDone();
                    if (currentData == null) {
                        return;
                    }
                    currentData.setState(TTSData.DONE);
                    if (stateListener != null) {
                        stateListener.onStateResult(currentData.clone());
                    }
                }
            } else if (currentData != null && !TextUtils.equals(currentData.getId(), data.getId())) {
                player.stopEngine();
                reportDone();
                if (currentData == null) {
                    return;
                }
                currentData.setState(TTSData.DONE);
                if (stateListener != null) {
                    stateListener.onStateResult(currentData.clone());
                }
            }

            // Carries the old item's state onto the new data. For example, a second chunk of a
            // stream whose first chunk is PLAYING stays PLAYING; after a branch above has ended
            // the old item, the new data starts as DONE; with no old item it starts at 0.
            int lastState = 0;
            if (currentData != null) {
                lastState = currentData.getState();
            }
            currentData = data;
            currentData.setState(lastState);

            VoiceCallTtsData tts = currentData.getVoiceCallTtsData();
            if (tts == null) {
                return;
            }

            // retrySynthesis is called only when the player's synthesisIdle flag is set after the
            // text has been loaded.
            player.startPlayback();
            player.loadText(tts.getPlayResult());

            if (player.synthesisIdle) {
                player.retrySynthesis();
            }
            // Set last. onComplete reads it to decide whether the turn is done.
            callTtsData = tts;
        }
    }

    @Override
    public void stop() {
        if (player == null) {
            return;
        }
        // The engine is stopped even without a listener or an item. The DONE event, done tracking,
        // lastCompletedId and the clearing of both fields happen only when both exist.
        player.stopEngine();
        if (stateListener == null) {
            return;
        }
        if (currentData == null) {
            return;
        }
        reportDone();

        lastCompletedId = currentData.getId();

        currentData.setState(TTSData.DONE);
        stateListener.onStateResult(currentData.clone());
        currentData = null;
        callTtsData = null;
    }

    public void applyConfiguration(TtsConfiguration ttsConfiguration) {
        if (ttsConfiguration == null || player == null) {
            return;
        }
        player.applyConfig(ttsConfiguration);
    }

    public void setTimbre(TimbreItem timbre) {
        if (player == null) {
            return;
        }
        player.applyTimbre(timbre);
        player.resetState();
    }


    public void refreshPlayer() {
        if (player == null) {
            return;
        }
        player.loadDefaultVoice();
        player.resetState();
    }

    @Override
    public boolean isPlaying(String voiceCallTtsDataId) {
        return currentData != null
                && TextUtils.equals(voiceCallTtsDataId, currentData.getId())
                && currentData.isPlaying();
    }

    @Override
    public boolean isPaused(String voiceCallTtsDataId) {
        return currentData != null
                && TextUtils.equals(voiceCallTtsDataId, currentData.getId())
                && currentData.isPause();
    }

    @Override
    public boolean isCurrent(String voiceCallTtsDataId) {
        // Empty or null ids never match, even while lastCompletedId is null.
        if (TextUtils.isEmpty(voiceCallTtsDataId)) {
            return false;
        }

        return TextUtils.equals(voiceCallTtsDataId, lastCompletedId);
    }

    @Override
    public void interrupt() {
        if (currentData == null) {
            return;
        }

        VoiceCallTtsData callTtsData = currentData.getVoiceCallTtsData();
        if (callTtsData == null) {
            return;
        }

        // A streamed item is ended through stop(), while a normal one is only paused, so a later
        // play() with the same id calls togglePause on it. The local callTtsData shadows the field
        // and is read from currentData.
        if (callTtsData.isStreamPlay()) {
            stop();
        } else if (callTtsData.isNormalPlay()) {
            pausePlayback();
        }
    }

    public void pausePlayback() {
        if (player == null) {
            return;
        }
        player.pausePlayback();
    }

    /**
     * Supplies ctid for analytics: the player's voice type, or an empty string when there is no
     * player.
     */
    private String currentPlayerId() {
        if (player == null) {
            return "";
        }
        return player.getVoiceType();
    }

    /**
     * Supplies ctnm for analytics: the sentence progress, or 0 when there is no player.
     */
    private int currentProgress() {
        if (player == null) {
            return 0;
        }
        return player.getSentenceProgress();
    }

    private void clearPlayer() {
        if (player == null) {
            return;
        }

        player.resetSentenceProgress();
    }

    @Override
    public void registerTTSStateListener(TtsStateListener listener) {
        // Holds a single listener; a later call replaces the earlier one.
        stateListener = listener;
    }


    @Override
    public void release() {
        if (player == null) {
            return;
        }
        // With player null, play, stop and the voice setters return early until startPlayback
        // builds a new player.
        player.releaseEngine();
        player = null;
    }
}
