// Stand-in for ByteDance's speech synthesis engine (com.bytedance.speech.speechengine; the SDK is
// not served by any registry and its voices live in ByteDance's cloud). It keeps the engine's
// protocol: options set by name, directives (start 1000, stop 1001, sync stop 2001, synthesis 1400,
// pause 1500, resume 1501) and messages to the listener, in order on the engine's thread (started 1001,
// stopped 1002, error 1003, synthesis start/end 1403/1404 and play start/end 1401/1402 carrying
// the request id, progress 1407). Synthesis renders each character of tts_text as a short tone
// whose pitch follows the voice and tts_pitch, length tts_speed and level tts_volume, at tts_rate;
// the player plays segments in order through AudioTrack in real time, and pauses and resumes.
package com.bytedance.speech.speechengine;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class SpeechEngine {
    public interface SpeechListener {
        void onSpeechMessage(int type, byte[] data, int len);
    }

    private static final int DIRECTIVE_START = 1000;
    private static final int DIRECTIVE_STOP = 1001;
    private static final int DIRECTIVE_SYNC_STOP = 2001;
    private static final int DIRECTIVE_SYNTHESIS = 1400;
    private static final int DIRECTIVE_PAUSE = 1500;
    private static final int DIRECTIVE_RESUME = 1501;

    private static final int MESSAGE_STARTED = 1001;
    private static final int MESSAGE_STOPPED = 1002;
    private static final int MESSAGE_ERROR = 1003;
    private static final int MESSAGE_PLAY_START = 1401;
    private static final int MESSAGE_PLAY_END = 1402;
    private static final int MESSAGE_SYNTHESIS_START = 1403;
    private static final int MESSAGE_SYNTHESIS_END = 1404;
    private static final int MESSAGE_PROGRESS = 1407;

    private static final int ERROR_NOT_READY = -700;
    private static final int ERROR_BUSY = -902;
    private static final int ERROR_UNKNOWN_DIRECTIVE = -1;
    /** Error code of a 1003 message for a request without text. */
    private static final int ERR_EMPTY_TEXT = 3010;

    private final Map<String, Object> options = new HashMap<>();
    /** Messages reach the listener one at a time, in the order they were sent. */
    private final ExecutorService messages = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "tts-messages");
        thread.setDaemon(true);
        return thread;
    });
    private long handle;
    private boolean initialized;
    private volatile SpeechListener listener;
    private volatile boolean running;
    private volatile boolean synthesizing;
    private volatile boolean paused;
    private LinkedBlockingQueue<Object> playQueue;
    private Thread player;

    SpeechEngine() {
    }

    public long createEngine() {
        if (handle == 0) {
            handle = UUID.randomUUID().getMostSignificantBits() | 1L;
        }
        return handle;
    }

    public String getVersion() {
        return "stand-in";
    }

    public int initEngine() {
        if (handle == 0 || !"tts".equals(options.get("engine_name"))) {
            return ERROR_NOT_READY;
        }
        initialized = true;
        return 0;
    }

    public void setListener(SpeechListener listener) {
        this.listener = listener;
    }

    public synchronized void setOptionString(String key, String value) {
        options.put(key, value);
    }

    public synchronized void setOptionInt(String key, int value) {
        options.put(key, value);
    }

    public synchronized void setOptionInt(long engineHandle, String key, int value) {
        options.put(key, value);
    }

    public synchronized void setOptionBoolean(String key, boolean value) {
        options.put(key, value);
    }

    public int sendDirective(int directive, String data) {
        switch (directive) {
            case DIRECTIVE_START:
                return start();
            case DIRECTIVE_SYNC_STOP:
                stop();
                return 0;
            case DIRECTIVE_STOP:
                new Thread(this::stop, "tts-stop").start();
                return 0;
            case DIRECTIVE_SYNTHESIS:
                return synthesize();
            case DIRECTIVE_PAUSE:
                return setPaused(true);
            case DIRECTIVE_RESUME:
                return setPaused(false);
            default:
                return ERROR_UNKNOWN_DIRECTIVE;
        }
    }

    public void destroyEngine() {
        stop();
        initialized = false;
        handle = 0;
    }

    private synchronized int start() {
        if (!initialized) {
            return ERROR_NOT_READY;
        }
        if (running) {
            return 0;
        }
        running = true;
        paused = false;
        playQueue = new LinkedBlockingQueue<>();
        player = new Thread(() -> play(playQueue), "tts-player");
        player.setDaemon(true);
        player.start();
        send(MESSAGE_STARTED, "{}");
        return 0;
    }

    private void stop() {
        Thread stopped;
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            synthesizing = false;
            stopped = player;
            player = null;
            playQueue = null;
            notifyAll();
        }
        stopped.interrupt();
        try {
            stopped.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        send(MESSAGE_STOPPED, "{}");
    }

    private synchronized int setPaused(boolean value) {
        if (!running) {
            return ERROR_NOT_READY;
        }
        paused = value;
        notifyAll();
        return 0;
    }

    private int synthesize() {
        final String text;
        final String voice;
        final int rate;
        final int pitch;
        final int speed;
        final int volume;
        final int silence;
        final boolean playing;
        final LinkedBlockingQueue<Object> queue;
        synchronized (this) {
            if (!running) {
                return ERROR_NOT_READY;
            }
            if (synthesizing) {
                return ERROR_BUSY;
            }
            synthesizing = true;
            text = stringOption("tts_text");
            voice = stringOption("tts_voice_type_online");
            rate = intOption("tts_rate", 24000);
            pitch = intOption("tts_pitch", 10);
            speed = intOption("tts_speed", 10);
            volume = intOption("tts_volume", 10);
            silence = intOption("tts_silence_duration", 0);
            playing = !Boolean.FALSE.equals(options.get("tts_enable_player"));
            queue = playQueue;
        }
        final String reqId = UUID.randomUUID().toString();
        Thread worker = new Thread(() -> {
            if (text.trim().isEmpty()) {
                synthesizing = false;
                send(MESSAGE_ERROR, errorJson(ERR_EMPTY_TEXT, "tts_text is empty"));
                return;
            }
            send(MESSAGE_SYNTHESIS_START, reqId);
            short[] pcm = render(text, voice, rate, pitch, speed, volume, silence);
            synthesizing = false;
            if (running) {
                send(MESSAGE_SYNTHESIS_END, reqId);
                if (playing) {
                    queue.offer(new Segment(reqId, pcm, rate));
                }
            }
        }, "tts-synthesis");
        worker.setDaemon(true);
        worker.start();
        return 0;
    }

    private void play(LinkedBlockingQueue<Object> queue) {
        AudioTrack track = null;
        try {
            while (running) {
                Segment segment = (Segment) queue.take();
                if (track == null || track.getSampleRate() != segment.rate) {
                    if (track != null) {
                        track.release();
                    }
                    track = newTrack(segment.rate);
                    track.play();
                }
                send(MESSAGE_PLAY_START, segment.reqId);
                int chunk = segment.rate / 10;
                long playedNanos = 0;
                long resumedAt = System.nanoTime();
                long resumedFrom = 0;
                for (int offset = 0; offset < segment.pcm.length; offset += chunk) {
                    synchronized (this) {
                        if (paused) {
                            track.pause();
                            while (paused && running) {
                                wait();
                            }
                            track.play();
                            resumedAt = System.nanoTime();
                            resumedFrom = playedNanos;
                        }
                    }
                    if (!running) {
                        return;
                    }
                    int count = Math.min(chunk, segment.pcm.length - offset);
                    track.write(segment.pcm, offset, count);
                    playedNanos += count * 1_000_000_000L / segment.rate;
                    long ahead = playedNanos - resumedFrom - (System.nanoTime() - resumedAt);
                    if (ahead > 0) {
                        Thread.sleep(ahead / 1_000_000L, (int) (ahead % 1_000_000L));
                    }
                    send(MESSAGE_PROGRESS, progressJson(segment.reqId, (double) (offset + count) / segment.pcm.length));
                }
                send(MESSAGE_PLAY_END, segment.reqId);
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (RuntimeException e) {
            send(MESSAGE_ERROR, errorJson(-1, "player failed: " + e.getMessage()));
        } finally {
            if (track != null) {
                track.release();
            }
        }
    }

    private AudioTrack newTrack(int rate) {
        AudioFormat format = new AudioFormat.Builder().setSampleRate(rate)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build();
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
        int buffer = Math.max(AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), rate / 5);
        return new AudioTrack(attributes, format, buffer, AudioTrack.MODE_STREAM, 0);
    }

    /** One tone per character, silence for spaces and punctuation. */
    private static short[] render(String text, String voice, int rate, int pitch, int speed, int volume, int silenceMs) {
        int charSamples = rate * 180 / 1000 * 10 / Math.max(1, speed);
        int tail = rate * Math.max(0, silenceMs) / 1000;
        short[] pcm = new short[text.length() * charSamples + tail];
        double base = (140 + Math.floorMod(voice == null ? 0 : voice.hashCode(), 120)) * Math.max(1, pitch) / 10.0;
        double amplitude = 8000 * Math.min(20, Math.max(0, volume)) / 10.0;
        for (int c = 0; c < text.length(); c++) {
            char ch = text.charAt(c);
            if (!Character.isLetterOrDigit(ch)) {
                continue;
            }
            double frequency = base * (1 + (ch % 7) / 14.0);
            int start = c * charSamples;
            for (int i = 0; i < charSamples; i++) {
                double envelope = Math.sin(Math.PI * i / charSamples);
                pcm[start + i] = (short) (amplitude * envelope * Math.sin(2 * Math.PI * frequency * i / rate));
            }
        }
        return pcm;
    }

    private void send(int type, String data) {
        messages.execute(() -> {
            SpeechListener target = listener;
            if (target != null) {
                byte[] bytes = data.getBytes();
                target.onSpeechMessage(type, bytes, bytes.length);
            }
        });
    }

    private String stringOption(String key) {
        Object value = options.get(key);
        return value == null ? "" : value.toString();
    }

    private int intOption(String key, int fallback) {
        Object value = options.get(key);
        return value instanceof Integer ? (Integer) value : fallback;
    }

    private static String errorJson(int code, String message) {
        try {
            return new JSONObject().put("err_code", code).put("err_msg", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String progressJson(String reqId, double progress) {
        try {
            return new JSONObject().put("reqid", reqId).put("progress", progress * 100).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Segment {
        final String reqId;
        final short[] pcm;
        final int rate;

        Segment(String reqId, short[] pcm, int rate) {
            this.reqId = reqId;
            this.pcm = pcm;
            this.rate = rate;
        }
    }
}
