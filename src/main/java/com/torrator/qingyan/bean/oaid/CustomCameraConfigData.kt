/*
 * Camera configuration wrapping common_ocr_list_new, a string list that may itself be null.
 */
package com.torrator.qingyan.bean.oaid

data class CustomCameraConfigData(
    val common_ocr_list_new: List<String>?
)
