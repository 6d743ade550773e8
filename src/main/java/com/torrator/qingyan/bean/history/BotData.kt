/*
 * Gson fills results from the JSON "list" key, next to top_list, normal_list and has_more.
 */
package com.torrator.qingyan.bean.history

import com.google.gson.annotations.SerializedName

data class BotData(
    @SerializedName("list") val results: List<XiaoZhiHistoryData>,
    val has_more: Boolean,
    val top_list:List<XiaoZhiHistoryData>,
    val normal_list:List<XiaoZhiHistoryData>
   )
