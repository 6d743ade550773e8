/*
 * Exact, case-sensitive check of a status string against the voice-call permission request value.
 */
package app.util

object VoiceCallStatus {
    fun isVoiceCallPermissionRequest(status: String): Boolean {
        return "permission_request_record_audio_voice_call" == status
    }
}
