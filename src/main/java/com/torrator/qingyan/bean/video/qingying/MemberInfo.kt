/*
 * Immutable membership snapshot for one user id, with its expiry, member flag and status.
 */
package com.torrator.qingyan.bean.video.qingying

data class MemberInfo(
    val id: Int,
    val user_id: String,
    val expired_at: Long,
    val is_member: Boolean,
    val status: Int
)
