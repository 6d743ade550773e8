/*
 * Models one generated video entry and derives display values and status flags from raw fields;
 * cover and video URL come from the first output file, else default_cover_url or an empty string.
 */
package com.torrator.qingyan.bean.video.qingying

data class QingyingItem(
    val id: String,
    val conversation_id: String,
    val user_id: String,
    val input: Input,
    val output: Output,
    val status: String,
    val extra: Extra,
    val updated_at: Long,
    val plan: String,
    val default_cover_url: String,
    val chat_type: String
) {
    /**
     * An empty cover_url on the first file also falls back to default_cover_url, not only a
     * missing one.
     */
    val coverUrl: String
        get() = output?.file_list?.getOrNull(0)?.cover_url?.takeIf { it.isNotEmpty() } ?: default_cover_url
    val videoUrl: String
        get() = output?.file_list?.getOrNull(0)?.url ?: ""
    val title: String
        get() = input?.prompt?.takeIf { it.isNotEmpty() } ?: "无灵感描述"
    val isImage2Video: Boolean
        get() = chat_type == "img2video"

    val isText2Video: Boolean
        get() = chat_type == "text2video"

    /**
     * Both "init" and "processing" count as in progress; any unlisted status leaves all three
     * status flags false.
     */
    val isProcessing: Boolean
        get() = status == "processing" || status == "init"
    val isFailed: Boolean
        get() = status == "failure" || status == "cancel"
    val isFinished: Boolean
        get() = status == "finished"
}
