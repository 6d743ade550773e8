/*
 * One page of video entries, plus the total count and whether more remain.
 */
package com.torrator.qingyan.bean.video.qingying

data class QingyingListData(
    val total: Int,
    val list: List<QingyingItem>,
    val has_more: Boolean
)
