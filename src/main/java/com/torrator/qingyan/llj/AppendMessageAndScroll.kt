/*
 * Adds the message, prefixed with the current currentMode counter, to the subtitle list. It then
 * increments the counter and scrolls the debug list to the new end.
 */
package com.torrator.qingyan.llj

/** 追加消息并滚动到底部的辅助函数 */
fun appendMessageAndScroll(activity: LLJCallActivity, message: String) {
    val formatted = "${activity.currentMode}: $message"
    activity.subtitleAdapter!!.addItem(formatted)
    activity.currentMode++
    activity.binding.debugView.smoothScrollToPosition(
        activity.subtitleAdapter?.count ?: 0
    )
}
