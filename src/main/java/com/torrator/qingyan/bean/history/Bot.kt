/*
 * Holds one bot entry: display fields, greeting, a sub_list page with has_more, and unread_count,
 * is_top and update_time values.
 */
package com.torrator.qingyan.bean.history

data class Bot(
    val key: String,
    val name: String,
    val summary: String,
    val avatar: String,
    val background_color: String,
    val conversation_id: String,
    val greeting: Greeting,
    val sub_list:List<XiaoZhiHistoryData>,
    val has_more: Boolean,
    val role_id: Int,
    val update_time: Long,
    val prompt: String,
    val unread_count: Int,
    val is_top: Boolean,
    val scene: String,
    ) {
}
