/*
 * Shows an error tip only for code 99. Sub-code "16" shows the no-internet text, and any other
 * sub-code shows the common error text. Each tip is preceded by a page-view event, and other codes
 * do nothing.
 */
package com.torrator.qingyan.llj

import com.torrator.qingyan.R
import app.util.Analytics

/** 根据错误码显示提示文本 */
fun showErrorTips(code: Int, subCode: String, activity: LLJCallActivity) {
    // Logs a room_status_pop page view that carries the given status and the LLJ agent id.
    fun trackPage(status: String) {
        Analytics.getInstance().trackPageView(
            "celebrity",
            mapOf(
                "ct" to "room_status_pop",
                "ctvl" to status,
                "asid" to AgentIdProvider.getAgentId(AgentKind.LLJAgent)
            )
        )
    }
    when (code) {
        99 -> {
            when (subCode) {
                "16" -> {
                    // "break" is tracked only for sub-code "16"; every other sub-code is tracked
                    // as "fail".
                    trackPage("break")
                    activity.showErrorText(activity.getString(R.string.llj_call_no_internet_tips))
                }
                else -> {
                    trackPage("fail")
                    activity.showErrorText(activity.getString(R.string.llj_call_common_error_tips))
                }
            }
        }
    }
}
