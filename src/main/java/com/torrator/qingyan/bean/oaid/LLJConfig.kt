/*
 * Holds two non-null boolean switches, call_enable and modify_info_enable.
 */
package com.torrator.qingyan.bean.oaid

data class LLJConfig(
    val call_enable: Boolean,
    val modify_info_enable: Boolean
)
