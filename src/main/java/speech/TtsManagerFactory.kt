package speech

import com.torrator.qingyan.bean.agent.AssistantTTSConfig
import tts.TtsManager

/**
 * Makes the reader for a chat page: the engine voice chosen in the settings, or the agent's own
 * voice when its TTS config names one.
 */
object TtsManagerFactory {
    fun create(config: AssistantTTSConfig?, assistantId: String?): TtsManager {
        val manager = VolcengineTtsManager()
        manager.startPlayback(config?.voice_id ?: "")
        if (!config?.voice_id.isNullOrEmpty()) {
            manager.updateVoiceParams(config!!.voice_id, config.voice_id)
        }
        return manager
    }
}
