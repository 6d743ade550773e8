package com.torrator.qingyan.llj

import com.torrator.qingyan.bean.agent.LLJStreamResponse

/** 处理流式响应 */
fun runResponse(activity: LLJCallActivity, it: LLJStreamResponse?) {
    // Null responses are dropped without calling handleStreamData.
    it?.let { activity.handleStreamData(it) }
}
