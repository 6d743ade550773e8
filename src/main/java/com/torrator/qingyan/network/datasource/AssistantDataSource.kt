/*
 * Builds request bodies for assistant, share and member endpoints, hands them to the shared
 * Retrofit service and enqueues the call, so each result reaches the callback asynchronously. Each
 * method builds its own JSONObject, and no state is kept between calls. Only getAlbumShare and
 * getVideoShare wrap their work in try/catch; they report problems to the callback with code -999
 * rather than throwing, while the other methods let exceptions reach the caller.
 */
package com.torrator.qingyan.network.datasource

import android.text.TextUtils
import app.util.AppConfig
import com.torrator.qingyan.bean.agent.Assistant
import com.torrator.qingyan.bean.share.AssistantShareData
import com.torrator.qingyan.bean.video.qingying.MemberInfo
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.RetrofitUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import logging.Logger2
import org.json.JSONArray
import org.json.JSONObject

object AssistantDataSource {

    fun getAgentContentShare(
        agentId: String,
        agentChatContentIds: JSONArray,
        extras: JSONObject,
        callback: AMRetrofitCallback<AssistantShareData>
    ) {
        // For agent "a1" and ids ["c1"], the body becomes
        // {"assistant_id":"a1","domain":...,"history_ids":["c1"],"need_image":1,"extra":{...}}.
        val json = JSONObject()
        json.put("assistant_id", agentId)
        // Reads the domain from getDomain, while getAssistantCardShare sends shareDomain under the
        // same key.
        json.put("domain", AppConfig.getInstance().getDomain())
        json.put("history_ids", agentChatContentIds)
        // need_image is always sent as 1, and no parameter changes it.
        json.put("need_image", 1)
        json.put("extra", extras)
        RetrofitUtil.getInstance().retrofitService.getAgentContentShare(
            json.toString().toRequestBody("application/json".toMediaType())
        ).enqueue(callback)
    }

    /**
     * The id is sent as a plain call argument with no JSON body, and the function returns whatever
     * enqueue returns.
     */
    fun getAssistant(assistant_id: String, callback: AMRetrofitCallback<Assistant>) =
        RetrofitUtil.getInstance().retrofitService.getAssistant(assistant_id).enqueue(callback)

    fun getAlbumShare(params: String, callback: AMRetrofitCallback<AssistantShareData>) {
        // params must be JSON object text. Parsing it first rejects malformed input before any
        // request is built, and the parsed form is then re-serialized as the body.
        try {
            val json = JSONObject(params)
            RetrofitUtil.getInstance().retrofitService.getAlbumShare(
                json.toString().toRequestBody("application/json".toMediaType())
            ).enqueue(callback)
        } catch (e: Exception) {
            // Input such as "[]" or "" fails to parse and ends up here. No request is sent; the
            // error is logged and reported as failed(-999, ...), so the callback still gets an
            // answer.
            Logger2.log("Album failed to getAlbumShare")
            callback.failed(-999, "failed to getAlbumShare, e:$e")
        }
    }

    fun getQingyingAgentShare(agentId: String, callback: AMRetrofitCallback<AssistantShareData>) {
        val json = JSONObject()
        json.put("assistant_id", agentId)
        RetrofitUtil.getInstance().retrofitService.getQingyingAgentShare(
            json.toString().toRequestBody("application/json".toMediaType())
        ).enqueue(callback)
    }

    fun getAssistantShare(assistant_id: String, callback: AMRetrofitCallback<AssistantShareData>) {
        val json = JSONObject()
        json.put("assistant_id", assistant_id)
        RetrofitUtil.getInstance().retrofitService.getAssistantShare(
            json.toString().toRequestBody("application/json".toMediaType())
        ).enqueue(callback)
    }

    fun getAssistantCardShare(assistant_id: String, callback: AMRetrofitCallback<AssistantShareData>) {
        val json = JSONObject()
        json.put("assistant_id", assistant_id)
        // Uses shareDomain, unlike getAgentContentShare, which uses getDomain.
        json.put("domain", AppConfig.getInstance().shareDomain)
        RetrofitUtil.getInstance().retrofitService.getAssistantCardShare(
            json.toString().toRequestBody("application/json".toMediaType())
        ).enqueue(callback)
    }

    fun getVideoShare(videoId: String, callback: AMRetrofitCallback<AssistantShareData>) {
        try {
            // An empty id never reaches the network: the callback gets failed(-999) and the method
            // returns early.
            if (TextUtils.isEmpty(videoId)) {
                callback.failed(-999, "failed to getVideoShare.e:param is empty.")
                return
            }
            // The single id is wrapped in an array, so "v1" is sent as {"chat_ids":["v1"]}.
            val jsonArray = JSONArray()
            jsonArray.put(videoId)

            val json = JSONObject()
            json.put("chat_ids", jsonArray)

            RetrofitUtil.getInstance().retrofitService.getVideoShare(
                json.toString().toRequestBody("application/json".toMediaType())
            ).enqueue(callback)
        } catch (e: Exception) {
            // Follows the same failure path as getAlbumShare, reporting the exception text with
            // code -999.
            Logger2.log("Album failed to getVideoShare")
            callback.failed(-999, "failed to getVideoShare, e:$e")
        }
    }

    fun getMemberInfo(
        type: Int,
        assistant_id: String,
        callback: AMRetrofitCallback<MemberInfo>
    ) {
        // type and assistant_id are forwarded unchanged as call arguments, without a JSON body.
        RetrofitUtil.getInstance().retrofitService.getMemberInfo(type, assistant_id)
            .enqueue(callback)
    }
}
