/*
 * Client configuration in which privacy, llj_fun and capture_example may be null, but
 * custom_camera cannot.
 */
package com.torrator.qingyan.bean.oaid

data class ClientConfigData(
    val privacy: PrivacyItem?,
    val llj_fun: LLJConfig?,
    val capture_example: CaptureConfigData?,
    val custom_camera: CustomCameraConfigData
)
