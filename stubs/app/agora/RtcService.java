// Stand-in for the RTC service behind AgoraRtcEngine: Agora's engine (io.agora:full-sdk) compiles
// but its native library can't load on the JVM, and its channels live in Agora's cloud. This keeps
// channels in the process: members of one channel see each other join, publish and leave, get the
// data messages and volume reports the others send, and get a first frame once a view is set up for
// a video that is published. Events arrive on the main thread. It carries no media.
package app.agora;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcService {
    /** What a member hears from its channel. */
    public interface Events {
        void onJoined(String channel, String uid, int elapsed);

        void onJoinFailed(int code, String reason);

        void onLeft();

        void onUserJoined(String uid, int elapsed);

        void onUserLeft(String uid);

        void onUserVideo(String uid, boolean published);

        void onFirstRemoteVideoFrame(String uid);

        void onFirstLocalVideoFrame();

        void onVolume(String uid, int volume);

        void onStreamMessage(String uid, String data);
    }

    public static final int ERR_INVALID_TOKEN = -2;
    public static final int ERR_NOT_IN_CHANNEL = -3;
    public static final int ERR_ALREADY_IN_CHANNEL = -17;

    private static final Map<String, List<RtcService>> CHANNELS = new HashMap<>();

    private final Events events;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, View> remoteViews = new HashMap<>();
    private String channel;
    private String uid;
    private long joinStart;
    private boolean audioEnabled = true;
    private boolean audioMuted;
    private boolean videoEnabled;
    private boolean publishVideo;
    private boolean publishAudio = true;
    private View localView;
    private boolean previewing;
    private int rotation;
    private float zoom = 1f;
    private float focusX;
    private float focusY;
    private Bitmap lastFrame;
    private boolean externalVideo;
    private boolean destroyed;

    public RtcService(Events events) {
        this.events = events;
    }

    public synchronized int join(String channel, String uid, String token) {
        if (destroyed) {
            return ERR_NOT_IN_CHANNEL;
        }
        if (this.channel != null) {
            return ERR_ALREADY_IN_CHANNEL;
        }
        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(token)) {
            post(() -> events.onJoinFailed(ERR_INVALID_TOKEN, "invalid channel or token"));
            return 0;
        }
        this.channel = channel;
        this.uid = uid;
        this.joinStart = SystemClock.elapsedRealtime();
        List<RtcService> others;
        synchronized (CHANNELS) {
            List<RtcService> members = CHANNELS.get(channel);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channel, members);
            }
            others = new ArrayList<>(members);
            members.add(this);
        }
        int elapsed = (int) (SystemClock.elapsedRealtime() - joinStart);
        post(() -> events.onJoined(channel, uid, elapsed));
        for (RtcService other : others) {
            post(() -> events.onUserJoined(other.uid, elapsed));
            if (other.isPublishingVideo()) {
                post(() -> events.onUserVideo(other.uid, true));
            }
            other.post(() -> other.events.onUserJoined(uid, elapsed));
        }
        return 0;
    }

    public int leave() {
        return leave(true);
    }

    private int leave(boolean notifySelf) {
        String left;
        List<RtcService> others;
        synchronized (this) {
            if (channel == null) {
                return ERR_NOT_IN_CHANNEL;
            }
            left = uid;
            synchronized (CHANNELS) {
                List<RtcService> members = CHANNELS.get(channel);
                members.remove(this);
                others = new ArrayList<>(members);
                if (members.isEmpty()) {
                    CHANNELS.remove(channel);
                }
            }
            channel = null;
            uid = null;
            remoteViews.clear();
        }
        for (RtcService other : others) {
            other.remoteViews.remove(left);
            other.post(() -> other.events.onUserLeft(left));
        }
        if (notifySelf) {
            post(events::onLeft);
        }
        return 0;
    }

    public void destroy() {
        leave(false);
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public String getChannel() {
        return channel;
    }

    public String getUid() {
        return uid;
    }

    public void enableLocalAudio(boolean enabled) {
        audioEnabled = enabled;
    }

    public void muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
    }

    public boolean isSendingAudio() {
        return channel != null && audioEnabled && !audioMuted && publishAudio;
    }

    public void enableLocalVideo(boolean enabled) {
        boolean before = isPublishingVideo();
        videoEnabled = enabled;
        videoStateChanged(before);
        if (enabled && previewing && localView != null) {
            post(events::onFirstLocalVideoFrame);
        }
    }

    public void publish(boolean video, boolean audio) {
        boolean before = isPublishingVideo();
        publishVideo = video;
        publishAudio = audio;
        videoStateChanged(before);
    }

    public void setExternalVideoSource(boolean enabled) {
        boolean before = isPublishingVideo();
        externalVideo = enabled;
        if (!enabled) {
            lastFrame = null;
        }
        videoStateChanged(before);
    }

    public void pushVideoFrame(Bitmap frame) {
        if (externalVideo) {
            lastFrame = frame;
        }
    }

    public Bitmap getLastPushedFrame() {
        return lastFrame;
    }

    public boolean isPublishingVideo() {
        return channel != null && publishVideo && (videoEnabled || externalVideo);
    }

    private void videoStateChanged(boolean before) {
        boolean now = isPublishingVideo();
        if (before == now || channel == null) {
            return;
        }
        for (RtcService other : members()) {
            if (other != this) {
                other.post(() -> other.events.onUserVideo(uid, now));
                View view = other.remoteViews.get(uid);
                if (now && view != null) {
                    other.post(() -> other.events.onFirstRemoteVideoFrame(uid));
                }
            }
        }
    }

    public void setupLocalVideo(View view) {
        localView = view;
        if (view != null && previewing && videoEnabled) {
            post(events::onFirstLocalVideoFrame);
        }
    }

    public void startPreview() {
        previewing = true;
        if (localView != null && videoEnabled) {
            post(events::onFirstLocalVideoFrame);
        }
    }

    public void setupRemoteVideo(String remoteUid, View view) {
        if (view == null) {
            remoteViews.remove(remoteUid);
            return;
        }
        remoteViews.put(remoteUid, view);
        for (RtcService other : members()) {
            if (TextUtils.equals(other.uid, remoteUid) && other.isPublishingVideo()) {
                post(() -> events.onFirstRemoteVideoFrame(remoteUid));
            }
        }
    }

    private boolean frontCamera = true;

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setVideoRotation(int degrees) {
        rotation = degrees;
    }

    public int getVideoRotation() {
        return rotation;
    }

    public void setCameraZoomFactor(float factor) {
        zoom = factor;
    }

    public float getCameraZoomFactor() {
        return zoom;
    }

    public void setCameraFocusPosition(float x, float y) {
        focusX = x;
        focusY = y;
    }

    public float[] getCameraFocusPosition() {
        return new float[]{focusX, focusY};
    }

    /** Delivers data to the other members of the channel. */
    public int sendStreamMessage(String data) {
        if (channel == null) {
            return ERR_NOT_IN_CHANNEL;
        }
        String from = uid;
        for (RtcService other : members()) {
            if (other != this) {
                other.post(() -> other.events.onStreamMessage(from, data));
            }
        }
        return 0;
    }

    /** Reports this member's speaking level (0..255) to itself and the others, as the volume indication does. */
    public void reportVolume(int volume) {
        if (channel == null) {
            return;
        }
        int level = isSendingAudio() ? volume : 0;
        String from = uid;
        for (RtcService member : members()) {
            member.post(() -> member.events.onVolume(from, level));
        }
    }

    private List<RtcService> members() {
        synchronized (CHANNELS) {
            List<RtcService> members = channel == null ? null : CHANNELS.get(channel);
            return members == null ? new ArrayList<>() : new ArrayList<>(members);
        }
    }

    private void post(Runnable event) {
        mainHandler.post(() -> {
            if (!destroyed) {
                event.run();
            }
        });
    }
}
