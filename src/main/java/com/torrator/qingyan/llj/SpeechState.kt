/*
 * Speech recognition states: initialized, listening, a recognized result with its stop flags, or
 * an error carrying a code and a message.
 */
package com.torrator.qingyan.llj

sealed class SpeechState {
    data class RecognizeError(val errorCode: Int, val errorMessage: String) : SpeechState()

    data class SpeechRecognizeResult(
        val result: String,
        val userStopInput: Boolean,
        val recordLimitTrigger: Boolean
    ) :
        SpeechState()

    data object SpeechListening : SpeechState()
    data object SpeechRecognizeInit : SpeechState()
}
