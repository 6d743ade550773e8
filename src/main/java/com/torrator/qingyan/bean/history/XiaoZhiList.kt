/*
 * Wraps one page of XiaoZhiHistoryData read from the results key, with a has_more flag.
 */
package com.torrator.qingyan.bean.history

import com.google.gson.annotations.SerializedName

data class XiaoZhiList (
    @SerializedName("results")
    val sub_list: List<XiaoZhiHistoryData>,
    val has_more: Boolean
)
