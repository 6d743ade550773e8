/*
 * Describes one conversation in a history search result, mapping snake_case JSON keys to camelCase
 * properties through Gson annotations.
 */
package com.torrator.qingyan.bean.history

import com.google.gson.annotations.SerializedName

/**
 * Fields default to empty, zero or false, except metaData, which is nullable; messageCount is
 * stored separately and never computed from messages.
 */
data class SearchHistoryItemData(
    @SerializedName(value = "assistant_id") val assistantId: String = "",
    @SerializedName(value = "conversation_id") val conversationId: String = "",
    @SerializedName(value = "message_count") val messageCount: Int = 0,
    @SerializedName(value = "messages") val messages: List<SearchHistoryMessage> = emptyList(),
    @SerializedName(value = "meta_data") val metaData: SearchHistoryMetaData? = null,
    @SerializedName(value = "nearest_time") val nearestTime: String = "",
    @SerializedName(value = "status") val status: Int = 0,
    @SerializedName(value = "title") val title: String = "",
    @SerializedName(value = "user_id") val userId: String = "",
    @SerializedName(value = "is_4o") val is4o : Boolean = false,
)
