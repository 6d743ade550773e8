/*
 * Holds a list of bots plus a flag telling whether more remain.
 */
package com.torrator.qingyan.bean.history

data class BotList(
    val bot_list: List<Bot>,
    val has_more: Boolean,
)
