/*
 * Describes one streamed message record by its ids, status, timestamps and extras, keeping parts
 * as an untyped JSON tree for later reading.
 */
package com.torrator.qingyan.bean.agent

import com.google.gson.JsonElement

/**
 * status starts as init, and last_error and meta_data are typed Any, so they can hold any value.
 */
data class LLJStreamResponse(
    val id: String = "",
    val conversation_id: String = "",
    val assistant_id: String = "",
    val parts: JsonElement? = null,
    val created_at: String = "",
    val status: String = "init",
    val last_error: Any? = null,
    val meta_data: Any? = null,
    val chat_type: String = "",
    val digital_human_info: DigitalHumanInfo? = null,
    val date_info: String = "",
    val hit_activity_keyword: Boolean? = false
)
