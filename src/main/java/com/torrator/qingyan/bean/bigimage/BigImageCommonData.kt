/*
 * Mutable holder for three IDs, each empty until assigned; no JSON mapping.
 */
package com.torrator.qingyan.bean.bigimage

data class BigImageCommonData(
    var conversationId: String = "",
    var historyId: String = "",
    var assistantId: String = "",
)
