/*
 * Immutable record of one media file; Input and Output each hold a list of these.
 */
package com.torrator.qingyan.bean.video.qingying

data class FileList(
    val name: String,
    val url: String,
    val cover_url: String,
    val size: Int,
    val ext: String,
    val media_type: String,
    val resolution: String,
    val video_duration: String
)
