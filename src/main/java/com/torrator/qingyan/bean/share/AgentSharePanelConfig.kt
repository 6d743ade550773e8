/*
 * Describes one share panel entry by its key, title and integer icon.
 */
package com.torrator.qingyan.bean.share

data class AgentSharePanelConfig(
    val key: String,
    val title: String,
    val icon: Int
)
