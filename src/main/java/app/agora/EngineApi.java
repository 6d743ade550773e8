package app.agora;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

/**
 * One RTC call: join a room with the token from the server, publish the microphone and camera,
 * show users' video in given containers and exchange data messages with the agent.
 */
public interface EngineApi {
    void init(Context context, CallEventListener listener, boolean digitalHuman);

    void init(Context context, LLJAgoraEventHandler handler, boolean digitalHuman);

    void joinChannel(String roomId, String userId, String token, boolean subscribeVideo, boolean subscribeAudio,
                     boolean enableCamera, ResultCallback callback);

    default void joinChannel(String roomId, String userId, String token, boolean subscribeVideo, boolean subscribeAudio,
                             ResultCallback callback) {
        joinChannel(roomId, userId, token, subscribeVideo, subscribeAudio, false, callback);
    }

    void startPublish(boolean publishVideo, boolean publishAudio, ResultCallback callback);

    void leaveChannel(ResultCallback callback);

    default void leaveChannel() {
        leaveChannel(null);
    }

    void destroy();

    String getRoomId();

    String getLocalUserId();

    /** The local user first, then the others in the order they joined. */
    List<String> getUserIds();

    List<String> getRemoteUserIds();

    boolean isInChannel();

    /** Shows the user's video in container, or stops showing it when container is null. */
    void bindVideoView(String userId, View container, boolean remote, boolean videoEnabled);

    void clearPreviews();

    void removePreviewsExcept(String userId);

    void enableLocalAudio(boolean enable, ResultCallback callback);

    void muteLocalAudio(boolean muted, ResultCallback callback);

    void enableCamera(boolean enable, ResultCallback callback);

    void startLocalPreview();

    /** Front or back camera. */
    void switchCamera();

    boolean isLocalVideoEnabled();

    void setScreenOrientation(ScreenOrientation orientation);

    /** Focuses the camera on a point of the preview. */
    void movePreview(float x, float y);

    /** Camera zoom. */
    void setScale(float scale);

    void sendSceneMessage(String scene);

    void sendUserOperate(String operation);

    void sendDataMessage(String type, String content);

    /** Sends pictures instead of the camera until stopBitmapPush. */
    void startBitmapPush();

    void pushBitmap(Bitmap bitmap);

    void stopBitmapPush();
}
