package app.agora;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.agora.base.internal.ContextUtils;
import logging.Logger2;

/**
 * The app's RTC engine over the channel service: keeps the room, its users and the video views,
 * turns channel events into the call screens' events and call states, and sends the screens' data
 * messages to the agent as JSON {"type", "content"}.
 */
public class AgoraRtcEngine implements EngineApi, RtcService.Events {
    private static final String TAG = "AgoraRtcEngine";
    /** Volume (0..255) above which a user counts as speaking. */
    private static final int SPEAKING_VOLUME = 30;
    private static final String LOCAL_VOLUME_UID = "0";

    private CallEventListener listener;
    private LLJAgoraEventHandler handler;
    private boolean digitalHuman;
    private RtcService rtc;
    private String roomId = "";
    private String localUserId = "";
    private boolean inChannel;
    private final List<String> userIds = new ArrayList<>();
    private final Map<String, View> videoViews = new HashMap<>();
    private ResultCallback joinCallback;
    private ResultCallback leaveCallback;
    private boolean localAudioEnabled = true;
    private boolean cameraEnabled;
    private boolean bitmapPush;
    private int callStatus;
    private boolean localSpeaking;
    private boolean remoteSpeaking;

    public static EngineApi create() {
        return new AgoraRtcEngine();
    }

    @Override
    public void init(Context context, CallEventListener listener, boolean digitalHuman) {
        this.listener = listener;
        this.handler = null;
        setUp(context, digitalHuman);
    }

    @Override
    public void init(Context context, LLJAgoraEventHandler handler, boolean digitalHuman) {
        this.handler = handler;
        this.listener = null;
        setUp(context, digitalHuman);
    }

    private void setUp(Context context, boolean digitalHuman) {
        this.digitalHuman = digitalHuman;
        ContextUtils.initialize(context.getApplicationContext());
        if (rtc == null) {
            rtc = new RtcService(this);
        }
        debug("engine init, digitalHuman: " + digitalHuman);
    }

    @Override
    public void joinChannel(String roomId, String userId, String token, boolean subscribeVideo, boolean subscribeAudio,
                            boolean enableCamera, ResultCallback callback) {
        if (rtc == null) {
            reply(callback, RtcService.ERR_NOT_IN_CHANNEL, "engine is not initialized");
            return;
        }
        this.roomId = roomId == null ? "" : roomId;
        this.localUserId = userId == null ? "" : userId;
        cameraEnabled = enableCamera;
        rtc.enableLocalVideo(enableCamera);
        joinCallback = callback;
        debug("join channel " + roomId + " as " + userId);
        int code = rtc.join(roomId, localUserId, token);
        if (code != 0) {
            joinCallback = null;
            reply(callback, code, "join failed");
        }
    }

    @Override
    public void startPublish(boolean publishVideo, boolean publishAudio, ResultCallback callback) {
        if (rtc == null || !inChannel) {
            reply(callback, RtcService.ERR_NOT_IN_CHANNEL, "not in channel");
            return;
        }
        rtc.publish(publishVideo || cameraEnabled, publishAudio);
        reply(callback, 0, "");
    }

    @Override
    public void leaveChannel(ResultCallback callback) {
        if (rtc == null || !inChannel) {
            reply(callback, 0, "");
            return;
        }
        leaveCallback = callback;
        rtc.leave();
    }

    @Override
    public void destroy() {
        if (rtc != null) {
            rtc.destroy();
            rtc = null;
        }
        for (View view : videoViews.values()) {
            detach(view);
        }
        videoViews.clear();
        userIds.clear();
        inChannel = false;
        joinCallback = null;
        leaveCallback = null;
        bitmapPush = false;
        callStatus = 0;
        localSpeaking = false;
        remoteSpeaking = false;
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    @Override
    public String getLocalUserId() {
        return localUserId;
    }

    @Override
    public List<String> getUserIds() {
        return new ArrayList<>(userIds);
    }

    @Override
    public List<String> getRemoteUserIds() {
        List<String> remotes = new ArrayList<>(userIds);
        remotes.remove(localUserId);
        return remotes;
    }

    @Override
    public boolean isInChannel() {
        return inChannel;
    }

    @Override
    public void bindVideoView(String userId, View container, boolean remote, boolean videoEnabled) {
        if (userId == null) {
            return;
        }
        View old = videoViews.remove(userId);
        if (old != null) {
            detach(old);
        }
        boolean local = TextUtils.equals(userId, localUserId);
        if (!(container instanceof ViewGroup)) {
            if (rtc != null) {
                if (local) {
                    rtc.setupLocalVideo(null);
                } else {
                    rtc.setupRemoteVideo(userId, null);
                }
            }
            return;
        }
        SurfaceView surface = new SurfaceView(container.getContext());
        surface.setTag(userId);
        surface.setVisibility(local && !videoEnabled ? View.GONE : View.VISIBLE);
        ((ViewGroup) container).addView(surface, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoViews.put(userId, surface);
        if (rtc != null) {
            if (local) {
                rtc.setupLocalVideo(surface);
            } else {
                rtc.setupRemoteVideo(userId, surface);
            }
        }
    }

    @Override
    public void clearPreviews() {
        removePreviewsExcept(null);
    }

    @Override
    public void removePreviewsExcept(String userId) {
        for (String user : new ArrayList<>(videoViews.keySet())) {
            if (!TextUtils.equals(user, userId)) {
                bindVideoView(user, null, false, false);
            }
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void enableLocalAudio(boolean enable, ResultCallback callback) {
        localAudioEnabled = enable;
        if (rtc != null) {
            rtc.enableLocalAudio(enable);
        }
        if (inChannel && callStatus != 0) {
            localSpeaking = false;
            updateCallStatus(enable ? CALL_CONNECTED : CALL_LOCAL_MUTED);
        }
        reply(callback, 0, "");
    }

    @Override
    public void muteLocalAudio(boolean muted, ResultCallback callback) {
        if (rtc != null) {
            rtc.muteLocalAudioStream(muted);
        }
        reply(callback, 0, "");
    }

    @Override
    public void enableCamera(boolean enable, ResultCallback callback) {
        cameraEnabled = enable;
        if (rtc != null) {
            rtc.enableLocalVideo(enable);
            if (inChannel) {
                rtc.publish(enable || bitmapPush, true);
            }
        }
        View local = videoViews.get(localUserId);
        if (local != null) {
            local.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
        reply(callback, 0, "");
    }

    @Override
    public void startLocalPreview() {
        if (rtc != null) {
            rtc.startPreview();
        }
    }

    @Override
    public void switchCamera() {
        if (rtc != null) {
            rtc.switchCamera();
        }
    }

    @Override
    public boolean isLocalVideoEnabled() {
        return cameraEnabled;
    }

    @Override
    public void setScreenOrientation(ScreenOrientation orientation) {
        if (rtc != null && orientation != null) {
            rtc.setVideoRotation(orientation.getRotation());
        }
    }

    @Override
    public void movePreview(float x, float y) {
        if (rtc != null) {
            rtc.setCameraFocusPosition(x, y);
        }
    }

    @Override
    public void setScale(float scale) {
        if (rtc != null) {
            rtc.setCameraZoomFactor(scale);
        }
    }

    @Override
    public void sendSceneMessage(String scene) {
        sendDataMessage("scene", scene);
    }

    @Override
    public void sendUserOperate(String operation) {
        sendDataMessage("operate", operation);
    }

    @Override
    public void sendDataMessage(String type, String content) {
        if (rtc == null || !inChannel) {
            return;
        }
        try {
            rtc.sendStreamMessage(new JSONObject().put("type", type).put("content", content).toString());
        } catch (JSONException e) {
            Logger2.error(TAG, "failed to build message " + type, e);
        }
    }

    @Override
    public void startBitmapPush() {
        bitmapPush = true;
        if (rtc != null) {
            rtc.setExternalVideoSource(true);
            if (inChannel) {
                rtc.publish(true, true);
            }
        }
        debug("start_bitmap");
    }

    @Override
    public void pushBitmap(Bitmap bitmap) {
        if (rtc != null && bitmapPush && bitmap != null) {
            rtc.pushVideoFrame(bitmap);
        }
    }

    @Override
    public void stopBitmapPush() {
        if (!bitmapPush) {
            return;
        }
        bitmapPush = false;
        if (rtc != null) {
            rtc.setExternalVideoSource(false);
            if (inChannel) {
                rtc.publish(cameraEnabled, true);
            }
        }
        debug("stop_bitmap");
    }

    // channel events

    private static final int CALL_CONNECTED = 2;
    private static final int CALL_LOCAL_SPEAKING = 3;
    private static final int CALL_LOCAL_MUTED = 4;
    private static final int CALL_REMOTE_SPEAKING = 5;
    private static final int CALL_FAILED = 99;

    @Override
    public void onJoined(String channel, String uid, int elapsed) {
        inChannel = true;
        userIds.remove(uid);
        userIds.add(0, uid);
        debug("joined " + channel + " as " + uid);
        reply(joinCallback, 0, "");
        joinCallback = null;
        if (listener != null) {
            listener.onJoinChannelResult(0, channel, uid, elapsed);
        }
        if (handler != null) {
            handler.onJoinChannelResult(0, channel, uid, elapsed);
        }
    }

    @Override
    public void onJoinFailed(int code, String reason) {
        debug("join failed: " + code + " " + reason);
        reply(joinCallback, code, reason);
        joinCallback = null;
        if (listener != null) {
            listener.onJoinChannelResult(code, roomId, reason, 0);
        }
        if (handler != null) {
            handler.onJoinChannelResult(code, roomId, localUserId, 0);
        }
        updateCallStatus(CALL_FAILED, "rtc", String.valueOf(code));
    }

    @Override
    public void onLeft() {
        inChannel = false;
        userIds.clear();
        callStatus = 0;
        localSpeaking = false;
        remoteSpeaking = false;
        debug("left " + roomId);
        reply(leaveCallback, 0, "");
        leaveCallback = null;
        if (handler != null) {
            handler.onLeaveChannelResult(0);
        }
    }

    @Override
    public void onUserJoined(String uid, int elapsed) {
        if (!userIds.contains(uid)) {
            userIds.add(uid);
        }
        if (listener != null) {
            listener.onUserOnline(uid, numericUid(uid));
        }
        if (handler != null) {
            handler.onRemoteUserOnLine(uid, elapsed);
        }
        updateCallStatus(localAudioEnabled ? CALL_CONNECTED : CALL_LOCAL_MUTED);
    }

    @Override
    public void onUserLeft(String uid) {
        userIds.remove(uid);
        if (listener != null) {
            listener.onUserOffline(uid);
        }
        if (handler != null) {
            handler.onUserOffline(uid);
        }
    }

    @Override
    public void onUserVideo(String uid, boolean published) {
        if (listener != null) {
            listener.onRemoteStreamChanged(uid, published);
        }
        if (handler != null) {
            handler.onUserMuted(uid, published);
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(String uid) {
        debug("first remote frame of " + uid);
        if (listener != null) {
            listener.onRemoteUserReady();
        }
        if (handler != null) {
            handler.showConnectedUi();
        }
    }

    @Override
    public void onFirstLocalVideoFrame() {
        if (listener != null) {
            listener.onLocalRenderStarted();
        }
    }

    @Override
    public void onVolume(String uid, int volume) {
        boolean local = TextUtils.equals(uid, localUserId);
        if (listener != null) {
            listener.onUserStatusChanged(local ? LOCAL_VOLUME_UID : uid, volume);
        }
        if (handler != null) {
            handler.onUserStateChanged(uid, volume);
        }
        boolean speaking = volume > SPEAKING_VOLUME;
        if (local) {
            localSpeaking = speaking && localAudioEnabled;
        } else {
            if (speaking && !remoteSpeaking && listener != null) {
                listener.onSpeakingChanged(uid);
            }
            remoteSpeaking = speaking;
        }
        if (!localAudioEnabled) {
            updateCallStatus(remoteSpeaking ? CALL_REMOTE_SPEAKING : CALL_LOCAL_MUTED);
        } else if (remoteSpeaking) {
            updateCallStatus(CALL_REMOTE_SPEAKING);
        } else {
            updateCallStatus(localSpeaking ? CALL_LOCAL_SPEAKING : CALL_CONNECTED);
        }
    }

    @Override
    public void onStreamMessage(String uid, String data) {
        debug("message from " + uid);
        if (listener != null) {
            listener.onRemoteMessage(data);
        }
        if (handler != null) {
            handler.onEventMessage(data);
        }
    }

    private void updateCallStatus(int status) {
        updateCallStatus(status, "", "");
    }

    private void updateCallStatus(int status, String errorCode, String errorMsg) {
        if (status == callStatus) {
            return;
        }
        callStatus = status;
        if (listener != null) {
            listener.onCallStatusChanged(status, errorCode, errorMsg);
        }
        if (handler != null) {
            handler.handleCallState(status, errorCode, errorMsg);
        }
    }

    private void debug(String text) {
        Logger2.debug(TAG, text);
        if (listener != null) {
            listener.logDebug(text);
        }
        if (handler != null) {
            handler.onDebugInfo(text);
        }
    }

    private static int numericUid(String uid) {
        try {
            return Integer.parseInt(uid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void reply(ResultCallback callback, int code, String message) {
        if (callback != null) {
            callback.onResult(code, message);
        }
    }
}
