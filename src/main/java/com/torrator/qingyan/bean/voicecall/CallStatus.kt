/*
 * Holds a voice call's state as a mutable integer code and maps it to one boolean flag per state;
 * the codes are distinct, so at most one flag is true.
 */
package com.torrator.qingyan.bean.voicecall

data class CallStatus(
    var callStatus: Int
) {
    companion object {
        //本地静音
        const val STATUS_LOCAL_SILENCE = 4

        //我说话
        const val STATUS_LOCAL_SPEAKING = 3

        //智能体说话
        const val STATUS_REMOTE_SPEAKING = 5

        //连接中
        const val STATUS_CONNECTING = 1

        //连接成功
        const val STATUS_CONNECTED_SUCC = 2

        /**
         * Any code outside these six constants, such as 0, leaves every flag false.
         */
        const val STATUS_FAILED = 99
    }

    val isLocalSilence: Boolean
        get() = callStatus == STATUS_LOCAL_SILENCE

    val isLocalSpeaking: Boolean
        get() = callStatus == STATUS_LOCAL_SPEAKING

    val isRemoteSpeaking: Boolean
        get() = callStatus == STATUS_REMOTE_SPEAKING

    val isConnecting: Boolean
        get() = callStatus == STATUS_CONNECTING

    val isConnected: Boolean
        get() = callStatus == STATUS_CONNECTED_SUCC

    val isFailed: Boolean
        get() = callStatus == STATUS_FAILED
}
