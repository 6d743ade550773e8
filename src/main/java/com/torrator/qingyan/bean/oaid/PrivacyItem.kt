/*
 * Carries update times for privacy, agreement, personal info and third-party sharing, plus
 * platform, type and update_text, all as nullable strings.
 */
package com.torrator.qingyan.bean.oaid

data class PrivacyItem(
    val platform: String?,
    val update_time_privacy: String?,
    val update_time_agreement: String?,
    val update_time_person_info: String?,
    val update_time_third_share_info: String?,
    val type: String?,
    val update_text:String?
)
