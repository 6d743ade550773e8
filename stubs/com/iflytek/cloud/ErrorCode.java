// Stand-in for iFlytek's speech SDK (com.iflytek.cloud, not served by any registry): result codes.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** No connection to the recognition service. */
    public static final int ERROR_NETWORK = 20001;
    /** The microphone could not be opened. */
    public static final int ERROR_AUDIO_RECORD = 20006;
    /** Nothing was said before the front silence limit. */
    public static final int ERROR_NO_SPEECH = 10118;
    /** A session is already running. */
    public static final int ERROR_BUSY = 10132;
}
