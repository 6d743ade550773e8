/*
 * Provides thin wrappers that forward an assistant id to the shared Retrofit service and enqueue
 * the call, so every result arrives asynchronously through the callback. Submitting a rating is
 * the one case that builds a JSON body. The methods share no state and can be called in any order.
 * None of them checks the id or the score before sending.
 */
package com.torrator.qingyan.network.datasource

import com.torrator.qingyan.bean.agent.AssistantAverageScore
import com.torrator.qingyan.bean.agent.AssistantFeedbackInfoWrapper
import com.torrator.qingyan.bean.agent.AssistantMeetCondition
import com.torrator.qingyan.bean.agent.AssistantStatus
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.RetrofitUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object AssistantFeedbackDataSource {
    /**
     * 获取当前评价页面的信息
     *
     * @param assistantId
     */
    fun assistantFeedbackInfo(
        assistantId: String,
        callback: AMRetrofitCallback<AssistantFeedbackInfoWrapper>
    ) {
        // The id is passed as a call argument, and no request body is built.
        RetrofitUtil.getInstance().retrofitService.assistantFeedbackInfo(assistantId)
            .enqueue(callback)
    }

    /**
     * 是否有更新自己评价的权限
     *
     * @param assistantId
     */
    fun assistantFeedbackIsSelf(assistantId: String, callback: AMRetrofitCallback<AssistantStatus>) {
        RetrofitUtil.getInstance().retrofitService.assistantFeedbackIsSelf(assistantId)
            .enqueue(callback)
    }

    /**
     * 查询该应用是否满足条件
     *
     * @param assistantId
     */
    fun meetCondition(
        assistantId: String,
        callback: AMRetrofitCallback<AssistantMeetCondition>
    ) {
        RetrofitUtil.getInstance().retrofitService.meetCondition(assistantId)
            .enqueue(callback)
    }

    /**
     * 对应用进行评分
     *  {"assistant_id": "666","score": 2,"content": "dada"}
     */
    fun submitAssistantEvaluate(
        assistantId: String,
        score: Int,
        content: String,
        callback: AMRetrofitCallback<Any>
    ) {
        // score and content are sent exactly as given. No range check on score is made here.
        val json = JSONObject()
        json.put("assistant_id", assistantId)
        json.put("score", score)
        json.put("content", content)
        // The callback is typed as Any, so callers get the response without a specific model.
        RetrofitUtil.getInstance().retrofitService.submitAssistantEvaluate(
            json.toString().toRequestBody("application/json".toMediaType())
        ).enqueue(callback)
    }

    /**
     * 请求该应用的平均评分
     *
     * @param assistantId
     */
    fun averageScore(assistantId: String, callback: AMRetrofitCallback<AssistantAverageScore>) {
        // Follows the same id-only pattern as assistantFeedbackInfo.
        RetrofitUtil.getInstance().retrofitService.averageScore(assistantId).enqueue(callback)
    }

}
