/*
 * Pairs a user id with a token; both default to empty strings.
 */
package com.torrator.qingyan.bean.agent

data class RoomUserInfo(
    val user_id: String = "",
    val token: String = ""
)
