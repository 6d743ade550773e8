/*
 * Reports, as a single boolean flag, whether a sub-account exists.
 */
package com.torrator.qingyan.bean.studymode

data class SubAccountStatus(
    val exists: Boolean
)
