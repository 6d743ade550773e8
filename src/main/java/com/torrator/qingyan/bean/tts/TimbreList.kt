/*
 * Pairs a list of timbre items, read from the JSON key "list", with a has_more flag.
 */
package com.torrator.qingyan.bean.tts

import com.google.gson.annotations.SerializedName

data class TimbreList(
    @SerializedName("list") val list: List<TimbreItem>,
    val has_more: Boolean
)
