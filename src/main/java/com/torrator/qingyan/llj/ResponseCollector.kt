package com.torrator.qingyan.llj

import com.torrator.qingyan.bean.agent.LLJStreamResponse

/** 处理流式响应 */
fun runResponse(activity: LLJCallActivity, response: LLJStreamResponse?) {
    // Null responses are dropped without calling handleStreamData.
    response?.let { activity.handleStreamData(it) }
}
