/*
 * Carries a sub-account's user id with its access and refresh tokens.
 */
package com.torrator.qingyan.bean.studymode

data class SubAccountData(
    val user_id: String,
    val access_token: String,
    val refresh_token:String
)
