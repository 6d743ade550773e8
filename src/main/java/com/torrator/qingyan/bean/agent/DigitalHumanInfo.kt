/*
 * Holds room and connection ids, two optional RoomUserInfo params and a code, all defaulted.
 */
package com.torrator.qingyan.bean.agent

data class DigitalHumanInfo(
    val room_id: String = "",
    val conn_id: String = "",
    val client_connection_helper_param: RoomUserInfo? = null,
    val digital_human_connection_helper_param: RoomUserInfo? = null,
    val code: Int = 0,
)
