/*
 * Immutable client platform and channel strings, compared field by field as a data class.
 */
package com.torrator.qingyan.bean.video.qingying

data class Extra(
    val client_platform: String,
    val client_channel: String
)
