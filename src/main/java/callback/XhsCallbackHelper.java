package callback;

import com.xingin.xhssharesdk.callback.XhsShareCallback;

/**
 * What an XhsShareCallback does with the detailed error by default: the level is dropped and the
 * error goes on to the callback's onError.
 */
public abstract class XhsCallbackHelper {
    public static void handleError2(XhsShareCallback callback, String appChannel, int errorCode, int errorLevel,
                                    String errorMsg, Throwable throwable) {
        callback.onError(appChannel, errorCode, errorMsg, throwable);
    }
}
