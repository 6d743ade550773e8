/*
 * Carries the link, text and media details of shared agent content.
 */
package com.torrator.qingyan.bean.share

data class AgentContentShareData(
    val short_url: String,
    val description: String,
    val path: String,
    val media_type: String,
    val cover_url: String
)
