package app.agora;

import com.torrator.qingyan.call.CallMode;

/**
 * The agent call pages as the engine and the agent chat see them: the engine reports the channel,
 * the chat asks to join, mute or leave the agent's room.
 */
public interface LLJAgoraEventHandler {
    // engine events

    void onJoinChannelResult(int result, String channel, String userId, int elapsed);

    void onRemoteUserOnLine(String uid, int elapsed);

    void onUserOffline(String uid);

    /** The remote user's stream was published (true) or taken away. */
    void onUserMuted(String uid, boolean muted);

    void onUserStateChanged(String userId, int state);

    void handleCallState(int state, String erdt, String extra);

    void onEventMessage(String message);

    void onLeaveChannelResult(int result);

    void onDebugInfo(String info);

    /** The remote user's first frame arrived. */
    default void showConnectedUi() {
    }

    default void onInfo(String info) {
    }

    // requests

    void onLoginResult(String uid, String channelId, String token, CallMode mode);

    boolean isInCall();

    String getRoomId();

    /** Mutes the microphone of a joined call, so another recorder can use it. */
    void setMicMuted(boolean mute);

    void setLocalAudioMuted(boolean muted);

    void destroy();

    default void retryConnect() {
    }

    default void onStopRequested() {
    }
}
