/*
 * Carries a single flag that Gson fills from the is_sensitive key.
 */
package com.torrator.qingyan.bean.news

import com.google.gson.annotations.SerializedName

data class CheckResult(
    @SerializedName("is_sensitive")
    val isSensitive: Boolean
)
