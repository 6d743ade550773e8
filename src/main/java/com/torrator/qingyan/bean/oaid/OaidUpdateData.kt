/*
 * Pairs a url with an md5 string; both are non-null.
 */
package com.torrator.qingyan.bean.oaid

data class OaidUpdateData(
    val md5: String,
    val url: String
)
