/*
 * Exact, case-sensitive checks of a conversation status string against two fixed values, one for
 * photo requests and one for audio call requests.
 */
package app.util

object ConversationStatus {
    fun isPhotoRequestStatus(status: String): Boolean {
        return "conversation_status_request_photo" == status
    }

    fun isAudioCallRequestStatus(status: String): Boolean {
        return "conversation_status_request_record_audio_voice_call" == status
    }
}
