/*
 * Wraps a shared assistant's payload and derives the link, agent identity and display texts that
 * sharing uses from it.
 */
package com.torrator.qingyan.bean.share

import com.torrator.qingyan.bean.agent.Assistant

data class AssistantShareData(
    private val short_url: String,
    val assistant: Assistant?,
    var path: String,
    var media_type: String,
    var cover_url: String,
    val description: String,
    val title: String,
    var video_url: String?
) {
    // Full URLs are returned as is; paths starting with "/" keep only their last segment
    val shortUrl: String
        get() = if (short_url.startsWith("http")) short_url else {
            if (short_url.startsWith("/")) {
                // For example "/s/abc" becomes "abc", while a value with no "http" prefix and no
                // leading slash passes through unchanged.
                short_url.substringAfterLast("/")
            } else short_url
        }
    /**
     * These assistant-derived values fall back to empty strings when no assistant is attached.
     */
    val agentId: String
        get() = assistant?.assistant_id ?: ""
    val agentName: String
        get() = assistant?.name ?: ""

    val mediaType: String
        get() = media_type ?: ""

    val shareDesc: String
        get() = assistant?.description ?: ""
    /**
     * With no assistant the name is empty, but the surrounding sentence is still returned.
     */
    val shareTitle: String
        get() = "快来尝试“${agentName}”智能体"
    val shareLogo: String
        get() = assistant?.avatar ?: ""
}
