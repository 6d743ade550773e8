/*
 * Gson maps one subscription entry from snake_case JSON keys, such as its id, hour, repeat rule,
 * prompt, title, email and model type.
 */
package com.torrator.qingyan.bean.agent

import com.google.gson.annotations.SerializedName

/**
 * Since every field has a default, Kotlin adds a no-arg constructor, so a key missing from the
 * JSON leaves its empty string or zero.
 */
data class AgentSubScribeItem(
    @SerializedName("subscribe_id")
    val subscribeId: String = "",
    @SerializedName("hour")
    val hour: Int = 0,
    @SerializedName("repeat_rule")
    val repeatRule: String = "",
    @SerializedName("first_execute_day")
    val firstExecuteDay: String = "",
    @SerializedName("appoint_day")
    val appointDay: String = "",
    @SerializedName("prompt")
    val prompt: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("subscribe_type")
    val subscribeType: String = "",
    @SerializedName("model_type")
    val modelType: String = "",
    @SerializedName("email")
    val email: String = "",
    @SerializedName("user_input")
    val userInput: String = "",
)
