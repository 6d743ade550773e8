/*
 * Holds a learning profile's usage and activity figures as read-only fields of a Kotlin data
 * class.
 */
package com.torrator.qingyan.bean.learningprofile

data class LearningProfileData(
    val usage_days: Int,
    val rank: Double,
    val register_time: Int,
    val chat_times: Int,
    val practice_cnt: Int,
    val solve_cnt: Int,
    val portfolio_url: String
)
