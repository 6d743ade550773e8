/*
 * Groups one capture example item each for math, physics, starter and chemistry.
 */
package com.torrator.qingyan.bean.oaid

data class CaptureConfigData(
    val math: CaptureConfigItem,
    val physics: CaptureConfigItem,
    val starter: CaptureConfigItem,
    val chemistry: CaptureConfigItem
)
