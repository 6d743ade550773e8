/*
 * Gson-mapped flags that describe a history chat's model, networking, chat mode and subscription
 * state.
 */
package com.torrator.qingyan.bean.history

import com.google.gson.annotations.SerializedName

/**
 * Only subscribeIsRead is a var, so it alone can change after parsing.
 */
data class SearchHistoryMetaData(
    @SerializedName("if_plus_model")
    val ifPlusModel: Boolean = true,
    @SerializedName("is_networking")
    val isNetworking: Boolean = true,
    @SerializedName("chat_mode")
    val chatMode: String = "",
    @SerializedName("subscribe_id")
    val subscribeId: String = "",
    @SerializedName("subscribe_is_read")
    var subscribeIsRead: Boolean = true
)
