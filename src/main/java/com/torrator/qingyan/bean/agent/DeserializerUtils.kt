/*
 * Builds Assistant and its advanced config by hand from a Gson JsonObject, putting defaults in
 * place of most absent fields. getAssistant reads the scalar fields, calls getListFromJsonArray
 * for starter_prompts and getAdvancedConfig for advanced_config, which then builds the nested TTS
 * config.
 */
package com.torrator.qingyan.bean.agent

import com.google.gson.JsonObject

fun getAdvancedConfig(obj: JsonObject, key: String): AssistantAdvanceConfig? {
    // Only a missing key returns null; a present value that is not an object, JSON null included,
    // makes asJsonObject throw.
    val configObj = obj.get(key)?.asJsonObject ?: return null
    val ttsObj = configObj.get("tts_config")?.asJsonObject
    // A missing tts_config gives a null TTS config, but a missing input_box_layout gives an empty
    // string.
    return AssistantAdvanceConfig(
        ttsObj?.let { o ->
            val type = o.get("type")?.asString ?: ""
            val voiceId = o.get("voice_id")?.asString ?: ""
            // Absent type or voice_id become empty strings, so the non-null constructor never gets
            // null.
            AssistantTTSConfig(type, voiceId)
        },
        configObj.get("input_box_layout")?.asString ?: ""
    )
}

fun getAssistant(parentObj: JsonObject, key: String): Assistant? {
    val obj = parentObj.get(key)?.asJsonObject ?: return null
    val starter_prompts = getListFromJsonArray(obj, "starter_prompts")
    val advance_config = getAdvancedConfig(obj, "advanced_config")
    // Arguments are positional. enabled, editable and sharable default to true, model_version to
    // GLM-4, numbers to 0, and the other strings to empty.
    return Assistant(
        obj.get("assistant_id")?.asString ?: "",
        obj.get("user_nickname")?.asString ?: "",
        obj.get("name")?.asString ?: "",
        obj.get("description")?.asString ?: "",
        obj.get("avatar")?.asString ?: "",
        starter_prompts,
        obj.get("pv")?.asInt ?: 0,
        obj.get("hit")?.asInt ?: 0,
        obj.get("scope")?.asInt ?: 0,
        obj.get("enabled")?.asBoolean ?: true,
        obj.get("forum_enabled")?.asBoolean ?: false,
        obj.get("editable")?.asBoolean ?: true,
        obj.get("sharable")?.asBoolean ?: true,
        obj.get("show_status")?.asString ?: "",
        obj.get("show_msg")?.asString ?: "",
        obj.get("botFrom")?.asString ?: "",
        obj.get("title")?.asString ?: "",
        obj.get("key")?.asString ?: "",
        obj.get("type")?.asString ?: "",
        obj.get("model_version")?.asString ?: "GLM-4",
        obj.get("hit_7_day")?.asInt ?: 0,
        obj.get("view_type")?.asString ?: "",
        obj.get("is_top")?.asBoolean ?: false,
        obj.get("background")?.asString ?: "",
        advance_config,
        obj.get("real_prompt")?.asString ?: "",
        obj.get("badge")?.asString ?: "",
        obj.get("chat_mode")?.asString ?: "",
        obj.get("history_ids")?.asString ?: "",
        obj.get("sourceParams")?.asString ?: ""
    )
}

fun getListFromJsonArray(obj: JsonObject, key: String): List<String> {
    val promptsJa = obj.get(key)
    // A missing or non-array value gives an empty list; otherwise each element is read as a
    // string, so ["a","b"] gives [a, b].
    return if (promptsJa?.isJsonArray == true) {
        promptsJa.asJsonArray?.map { it.asString } ?: ArrayList()
    } else {
        ArrayList()
    }
}
