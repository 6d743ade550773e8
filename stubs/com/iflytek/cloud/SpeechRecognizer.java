// Stand-in for iFlytek's speech recognizer (com.iflytek.cloud; the SDK is not served by any
// registry, and its recognition runs in iFlytek's cloud). The session side is real: it records
// 16 kHz mono PCM through AudioRecord, reports the volume of each 100 ms frame, keeps the front
// (vad_bos) and back (vad_eos) silence limits and the 60 s limit in audio time, and writes the
// recording as WAV to asr_audio_path when audio_format is "wav". The words come from a
// Transcriber standing in for the cloud service; with none installed the session ends with
// ERROR_NETWORK, as it would without a connection. Callbacks arrive on the main thread.
package com.iflytek.cloud;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** Turns recorded speech (16 kHz mono 16-bit little-endian PCM) into text. */
    public interface Transcriber {
        String transcribe(byte[] pcm, int sampleRate);
    }

    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_MS = 100;
    private static final int FRAME_BYTES = SAMPLE_RATE * 2 * FRAME_MS / 1000;
    private static final int MAX_SPEECH_MS = 60000;
    /** Frames whose RMS lies above this count as speech. */
    private static final double SPEECH_RMS = 500;

    private static volatile Transcriber transcriber;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private volatile Session session;

    private SpeechRecognizer(Context context) {
        this.context = context;
    }

    public static void setTranscriber(Transcriber value) {
        transcriber = value;
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechUtility utility = SpeechUtility.getUtility();
        if (utility == null) {
            return null;
        }
        SpeechRecognizer recognizer = new SpeechRecognizer(context != null ? context : utility.context);
        if (listener != null) {
            recognizer.mainHandler.post(() -> listener.onInit(ErrorCode.SUCCESS));
        }
        return recognizer;
    }

    public synchronized boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public synchronized int startListening(RecognizerListener listener) {
        if (isListening()) {
            return ErrorCode.ERROR_BUSY;
        }
        Session next = new Session(listener, new HashMap<>(params));
        session = next;
        Thread thread = new Thread(next, "iat-session");
        thread.setDaemon(true);
        thread.start();
        return ErrorCode.SUCCESS;
    }

    /** Ends the recording; the result of what was said follows. */
    public void stopListening() {
        Session current = session;
        if (current != null) {
            current.stopRequested = true;
        }
    }

    /** Ends the recording without a result; the listener hears nothing more of this session. */
    public void cancel() {
        Session current = session;
        if (current != null) {
            current.cancelled = true;
            current.stopRequested = true;
        }
    }

    /** Cancels any session; the recognizer is not used again. */
    public boolean destroy() {
        cancel();
        return true;
    }

    public boolean isListening() {
        Session current = session;
        return current != null && current.active;
    }

    private static int intParam(Map<String, String> params, String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private final class Session implements Runnable {
        final RecognizerListener listener;
        final Map<String, String> params;
        volatile boolean stopRequested;
        volatile boolean cancelled;
        volatile boolean active = true;

        Session(RecognizerListener listener, Map<String, String> params) {
            this.listener = listener;
            this.params = params;
        }

        @Override
        public void run() {
            if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                finish(new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "录音失败，没有麦克风权限"));
                return;
            }
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, FRAME_BYTES * 2));
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    record.release();
                    finish(new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "录音失败，麦克风不可用"));
                    return;
                }
                record.startRecording();
            } catch (RuntimeException e) {
                finish(new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "录音失败，麦克风不可用"));
                return;
            }
            mainHandler.post(listener::onBeginOfSpeech);

            int frontLimit = intParam(params, "vad_bos", 5000);
            int backLimit = intParam(params, "vad_eos", 1800);
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            byte[] frame = new byte[FRAME_BYTES];
            int elapsed = 0;
            int silence = 0;
            boolean heard = false;
            SpeechError failure = null;
            while (!stopRequested && elapsed < MAX_SPEECH_MS) {
                int read = record.read(frame, 0, frame.length);
                if (read < 0) {
                    failure = new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "录音失败（" + read + "）");
                    break;
                }
                if (read == 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
                pcm.write(frame, 0, read);
                elapsed += read * 1000 / (SAMPLE_RATE * 2);
                double rms = rms(frame, read);
                byte[] data = java.util.Arrays.copyOf(frame, read);
                int volume = volumeOf(rms);
                mainHandler.post(() -> listener.onVolumeChanged(volume, data));
                if (rms >= SPEECH_RMS) {
                    heard = true;
                    silence = 0;
                } else {
                    silence += read * 1000 / (SAMPLE_RATE * 2);
                    if (!heard && silence >= frontLimit) {
                        break;
                    }
                    if (heard && silence >= backLimit) {
                        break;
                    }
                }
            }
            record.stop();
            record.release();
            mainHandler.post(listener::onEndOfSpeech);
            if (failure != null) {
                finish(failure);
                return;
            }
            byte[] audio = pcm.toByteArray();
            if ("wav".equals(params.get(SpeechConstant.AUDIO_FORMAT)) && params.get(SpeechConstant.ASR_AUDIO_PATH) != null) {
                writeWav(new File(params.get(SpeechConstant.ASR_AUDIO_PATH)), audio);
            }
            if (!heard) {
                finish(new SpeechError(ErrorCode.ERROR_NO_SPEECH, "没有检测到说话"));
                return;
            }
            Transcriber service = transcriber;
            if (service == null) {
                finish(new SpeechError(ErrorCode.ERROR_NETWORK, "无法连接识别服务"));
                return;
            }
            String text = service.transcribe(audio, SAMPLE_RATE);
            if (text == null || text.isEmpty()) {
                finish(new SpeechError(ErrorCode.ERROR_NO_SPEECH, "没有识别出文字"));
                return;
            }
            RecognizerResult result = new RecognizerResult("json".equals(params.get(SpeechConstant.RESULT_TYPE)) ? toJson(text) : text);
            active = false;
            mainHandler.post(() -> {
                if (!cancelled) {
                    listener.onResult(result, true);
                }
            });
        }

        private String toJson(String text) {
            try {
                JSONObject word = new JSONObject().put("sc", 0).put("w", text);
                JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
                JSONObject json = new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                        .put("ws", new JSONArray().put(ws));
                if ("wpgs".equals(params.get("dwa"))) {
                    json.put("pgs", "apd");
                }
                return json.toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private void finish(SpeechError error) {
            active = false;
            mainHandler.post(() -> {
                if (!cancelled) {
                    listener.onError(error);
                }
            });
        }
    }

    private static double rms(byte[] frame, int length) {
        long sum = 0;
        int samples = length / 2;
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((frame[2 * i] & 0xff) | (frame[2 * i + 1] << 8));
            sum += (long) sample * sample;
        }
        return samples == 0 ? 0 : Math.sqrt((double) sum / samples);
    }

    /** 0..30, by the frame's level in dB. */
    private static int volumeOf(double rms) {
        if (rms < 1) {
            return 0;
        }
        double db = 20 * Math.log10(rms);
        return (int) Math.max(0, Math.min(30, (db - 30) * 30 / 60));
    }

    private static void writeWav(File file, byte[] pcm) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        int byteRate = SAMPLE_RATE * 2;
        try (FileOutputStream out = new FileOutputStream(file)) {
            java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes())
                    .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(SAMPLE_RATE).putInt(byteRate).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(pcm.length);
            out.write(header.array());
            out.write(pcm);
        } catch (IOException ignored) {
            // The recording file is a by-product; recognition goes on without it.
        }
    }
}
