package com.torrator.qingyan.bean.history

/**
 * 历史标签
 * @param name 名字
 * @param key 标签 key
 * @param isSelected 是否选中
 */
data class AgentHistoryTag(
    val name: String,
    val key: String,
    var isSelected: Boolean
)
