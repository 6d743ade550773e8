package app.agora;

import android.widget.FrameLayout;

/**
 * The call screen as the engine and its control fragment see it. The engine reports the channel
 * (join, users, streams, volumes, status); the control fragment hands on what the user does.
 */
public interface CallEventListener {
    // engine events

    void onJoinChannelResult(int errorCode, String channel, String description, int uid);

    void onUserOnline(String userId, int uid);

    void onUserOffline(String userId);

    /** A remote user's video stream was added or removed. */
    void onRemoteStreamChanged(String userId, boolean added);

    /** The remote user's first video frame arrived. */
    void onRemoteUserReady();

    /** The local camera's first frame was rendered. */
    void onLocalRenderStarted();

    /** Volume 0..255 of a user; "0" is the local user. */
    void onUserStatusChanged(String userId, int volume);

    void onSpeakingChanged(String userId);

    /** 1 connecting, 2 connected, 3 local speaking, 4 local muted, 5 remote speaking, 99 failed. */
    void onCallStatusChanged(int status, String errorCode, String errorMsg);

    /** Text the remote side sent over the channel. */
    void onRemoteMessage(String content);

    void onRoomClosed(int code);

    void logDebug(String text);

    // control actions

    void setRemoteVideoContainer(FrameLayout view);

    void onMuteVoiceChanged(boolean micOn);

    void onVideoModeChanged(boolean enableCamera);

    void onVideoModeEntered(boolean muteMic);

    void hideVideoControls(boolean muteMic);

    void onPreviewMoved(float x, float y);

    void onScaleChanged(float scale);

    /** A data message (type, content) for the remote side. */
    void onTextMessage(String type, String content);

    /** A user operation, such as "clickScreen", for the remote side. */
    void onStatusText(String text);

    /** A scene chosen by the user, for the remote side. */
    void onSendText(String text);

    void onRetryRequested();

    void onHangupClicked();

    void onExitRequested();
}
