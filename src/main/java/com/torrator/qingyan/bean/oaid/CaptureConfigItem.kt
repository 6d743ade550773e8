/*
 * Holds a capture example's display image, crop image and text, all non-null strings.
 */
package com.torrator.qingyan.bean.oaid

data class CaptureConfigItem(
    val show_image: String,
    val crop_image: String,
    val text: String
)
