/*
 * Builds JSON request bodies for the voice-call, question-split and image-to-text endpoints and
 * sends them through RetrofitUtil's service. Every method except updateLiveChatSceneConfig checks
 * AppConfig.isCustomHostEnabled. When it is on, the method asks RetrofitUtil for a service bound
 * to the base URL plus "chatglm/"; otherwise it uses the default service. Callback methods enqueue
 * immediately, while the two methods ending in Call return an unstarted Call that the caller runs
 * or cancels. Optional fields are left out rather than sent empty; each field either treats only
 * null as absent or also the empty string.
 */
package com.torrator.qingyan.network.datasource

import android.text.TextUtils
import app.util.AppConfig
import com.torrator.qingyan.bean.QuestionPositionData
import com.torrator.qingyan.bean.haipai.ImageToTextData
import com.torrator.qingyan.bean.voicecall.LiveChatData
import com.torrator.qingyan.bean.voicecall.LiveConfigData
import logging.Logger2
import com.torrator.qingyan.network.AMResponseData
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.RetrofitUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

object LiveCallDataSource {

    /**
     * voiceType always comes from AppConfig, not from a parameter. rtc_type "agora" is added only
     * when useAgora is true. default_scene_id is skipped when null or empty, but assistant_id and
     * grade are skipped only when null, so an empty grade is still sent as "". For example,
     * useAgora=false, defaultSceneId="" and grade="3" send just phone, voiceType and grade.
     */
    fun getLiveChat(
        phone: String, useAgora: Boolean, defaultSceneId: String?,
        assistant_id: String? = null, grade: String? = null,
        callback: AMRetrofitCallback<LiveChatData?>
    ) {
        val requestBodyJson = JSONObject()
        requestBodyJson.put("phone", phone)
        requestBodyJson.put("voiceType", AppConfig.getInstance().getVoiceType())
        if (useAgora) {
            requestBodyJson.put("rtc_type", "agora")
        }
        if (!TextUtils.isEmpty(defaultSceneId)) {
            requestBodyJson.put("default_scene_id", defaultSceneId)
        }
        if (assistant_id != null) {
            requestBodyJson.put("assistant_id", assistant_id)
        }
        if (grade != null) {
            requestBodyJson.put("grade", grade)
        }
        val requestData = requestBodyJson.toString()
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            requestData
        )
        // With a custom host, requests go to "<base url>/chatglm/" instead of the default service
        if (AppConfig.getInstance().isCustomHostEnabled()) {
            // getBaseUrl must be non-null whenever custom host is on, or the !! throws. The slash
            // check makes a base of "x" or "x/" both become "x/chatglm/", never "xchatglm/".
            var host: String = AppConfig.getInstance().getBaseUrl()!!
            if (!host.endsWith("/")) {
                host += "/"
            }
            val url = String.format("%schatglm/", host)
            // Logs the resolved URL on every request routed to a custom host.
            Logger2.log("devuser2024  getLiveChat url:$url")
            RetrofitUtil.getInstance().getRetrofitService(url).getLiveChat(requestBody)
                .enqueue(callback)
        } else {
            RetrofitUtil.getInstance().getRetrofitService().getLiveChat(requestBody)
                .enqueue(callback)
        }
    }

    /**
     * Uses the same custom-host routing as getLiveChat; the body carries only user_id.
     */
    fun getLiveChatConfig(userId: String, callback: AMRetrofitCallback<LiveConfigData?>) {
        val requestBodyJson = JSONObject()
        requestBodyJson.put("user_id", userId)
        val requestData = requestBodyJson.toString()
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            requestData
        )
        if (AppConfig.getInstance().isCustomHostEnabled()) {
            var host: String = AppConfig.getInstance().getBaseUrl()!!
            if (!host.endsWith("/")) {
                host += "/"
            }
            val url = String.format("%schatglm/", host)
            Logger2.log("devuser2024  getLiveChatConfig url:$url")
            RetrofitUtil.getInstance().getRetrofitService(url).getLiveChatConfig(requestBody)
                .enqueue(callback)
        } else {
            RetrofitUtil.getInstance().getRetrofitService().getLiveChatConfig(requestBody)
                .enqueue(callback)
        }
    }

    /**
     * The imgUrl argument is sent under img_base64 as given. scanType is left out when null or
     * empty, while user_id, mode, rotation and last_success_status are always present. The result
     * arrives through callback after the enqueue.
     */
    @Throws(JSONException::class)
    fun getLiveQuestionSplit(
        imgUrl: String, lastSuccessStatus: Boolean, userId: String,
        scanType: String?, mode: String, rotation: Int,
        callback: AMRetrofitCallback<QuestionPositionData?>
    ) {
        val requestBodyJson = JSONObject()
        requestBodyJson.put("img_base64", imgUrl)
        requestBodyJson.put("last_success_status", lastSuccessStatus)
        if (!TextUtils.isEmpty(scanType)) {
            requestBodyJson.put("scanType", scanType)
        }
        requestBodyJson.put("user_id", userId)
        requestBodyJson.put("mode", mode)
        requestBodyJson.put("rotation", rotation)
        val requestData = requestBodyJson.toString()
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            requestData
        )
        if (AppConfig.getInstance().isCustomHostEnabled()) {
            var host: String = AppConfig.getInstance().getBaseUrl()!!
            if (!host.endsWith("/")) {
                host += "/"
            }
            val url = String.format("%schatglm/", host)
            Logger2.log("devuser2024  getLiveQuestionSplit url:$url")
            RetrofitUtil.getInstance().getRetrofitService(url).getQuestionSplit(requestBody)
                .enqueue(callback)
        } else {
            RetrofitUtil.getInstance().getRetrofitService().getQuestionSplit(requestBody)
                .enqueue(callback)
        }
    }


    /**
     * Builds the getLiveQuestionSplit body plus an assistant_id that is always sent and an
     * edu_source that is left out when empty. It hits the same getQuestionSplit endpoint but
     * returns the Call instead of enqueuing it, so the caller decides when to execute, enqueue or
     * cancel.
     */
    @Throws(JSONException::class)
    fun getLiveQuestionSplitCall(
        imgUrl: String, lastSuccessStatus: Boolean, userId: String,
        scanType: String?, mode: String, rotation: Int, agentId: String,eduSource:String
    ): Call<AMResponseData<QuestionPositionData>> {
        val requestBodyJson = JSONObject()
        requestBodyJson.put("img_base64", imgUrl)
        requestBodyJson.put("last_success_status", lastSuccessStatus)
        if (!TextUtils.isEmpty(scanType)) {
            requestBodyJson.put("scanType", scanType)
        }
        requestBodyJson.put("user_id", userId)
        requestBodyJson.put("mode", mode)
        requestBodyJson.put("rotation", rotation)
        requestBodyJson.put("assistant_id",agentId)
        if (!TextUtils.isEmpty(eduSource)){
            requestBodyJson.put("edu_source",eduSource)
        }
        val requestData = requestBodyJson.toString()
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            requestData
        )
        // Routing matches the callback methods; the only difference is that the Call is handed
        // back unstarted in both branches.
        if (AppConfig.getInstance().isCustomHostEnabled()) {
            var host: String = AppConfig.getInstance().getBaseUrl()!!
            if (!host.endsWith("/")) {
                host += "/"
            }
            val url = String.format("%schatglm/", host)
            Logger2.log("devuser2024  getLiveQuestionSplit url:$url")
            val call =
                RetrofitUtil.getInstance().getRetrofitService(url).getQuestionSplit(requestBody)
            return call!!
        } else {
            val call =
                RetrofitUtil.getInstance().getRetrofitService().getQuestionSplit(requestBody)
            return call!!
        }
    }

    /**
     * Extends the getLiveQuestionSplitCall body with conversation_id, sent only when non-null and
     * non-empty. It targets getStudySupportQuestionSplit instead of getQuestionSplit and, like
     * that method, returns an unstarted Call.
     */
    fun getStudySupportQuestionSplitCall(
        imgUrl: String, lastSuccessStatus: Boolean, userId: String,
        scanType: String?, mode: String, rotation: Int, agentId: String, eduSource: String,
        conversation_id: String?
    ): Call<AMResponseData<QuestionPositionData>> {
        val requestBodyJson = JSONObject()
        requestBodyJson.put("img_base64", imgUrl)
        requestBodyJson.put("last_success_status", lastSuccessStatus)
        if (!TextUtils.isEmpty(scanType)) {
            requestBodyJson.put("scanType", scanType)
        }
        requestBodyJson.put("user_id", userId)
        requestBodyJson.put("mode", mode)
        requestBodyJson.put("rotation", rotation)
        requestBodyJson.put("assistant_id", agentId)

        if (!TextUtils.isEmpty(eduSource)) {
            requestBodyJson.put("edu_source", eduSource)
        }
        if (conversation_id != null && conversation_id.isNotEmpty()) {
            requestBodyJson.put("conversation_id", conversation_id)
        }

        val requestData = requestBodyJson.toString()
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            requestData
        )
        if (AppConfig.getInstance().isCustomHostEnabled()) {
            var host: String = AppConfig.getInstance().getBaseUrl()!!
            if (!host.endsWith("/")) {
                host += "/"
            }
            val url = String.format("%schatglm/", host)
            Logger2.log("devuser2024  getStudySupportQuestionSplit url:$url")
            val call =
                RetrofitUtil.getInstance().getRetrofitService(url).getStudySupportQuestionSplit(requestBody)
            return call!!
        } else {
            val call =
                RetrofitUtil.getInstance().getRetrofitService().getStudySupportQuestionSplit(requestBody)
            return call!!
        }
    }

    /**
     * user_id comes from AppConfig rather than the caller, and method is always "split". imgUrl is
     * sent under img_base64 as given.
     */
    fun image2text(imgUrl: String, source: String, callback: AMRetrofitCallback<ImageToTextData>) {
        val requestBodyJson = JSONObject()
        requestBodyJson.put("img_base64", imgUrl)
        requestBodyJson.put("source", source)
        requestBodyJson.put("user_id", AppConfig.getInstance().getUserId())
        requestBodyJson.put("method", "split")
        val requestData = requestBodyJson.toString()
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            requestData
        )
        if (AppConfig.getInstance().isCustomHostEnabled()) {
            var host: String = AppConfig.getInstance().getBaseUrl()!!
            if (!host.endsWith("/")) {
                host += "/"
            }
            val url = String.format("%schatglm/", host)
            Logger2.log("devuser2024  image2text url:$url")
            RetrofitUtil.getInstance().getRetrofitService(url).image2text(requestBody)
                .enqueue(callback)
        } else {
            RetrofitUtil.getInstance().getRetrofitService().image2text(requestBody)
                .enqueue(callback)
        }
    }

    /**
     * aloudInterrupt and clickInterrupt go out as the strings "true" or "false", not as JSON
     * booleans; for example, true becomes the quoted text "true". voice_type is always sent, and
     * actor_id is dropped when empty.
     */
    fun updateLiveChatConfig(
        userId: String,
        aloudInterrupt: Boolean,
        clickInterrupt: Boolean,
        voiceType: String,
        actorId: String,
        callback: AMRetrofitCallback<Any?>
    ) {
        val requestBodyJson = JSONObject()
        requestBodyJson.put("user_id", userId)
        requestBodyJson.put("aloud_interrupt", aloudInterrupt.toString())
        requestBodyJson.put("click_interrupt", clickInterrupt.toString())
        requestBodyJson.put("voice_type", voiceType)
        if (!TextUtils.isEmpty(actorId)) {
            requestBodyJson.put("actor_id", actorId)
        }
        val requestData = requestBodyJson.toString()
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            requestData
        )
        if (AppConfig.getInstance().isCustomHostEnabled()) {
            var host: String = AppConfig.getInstance().getBaseUrl()!!
            if (!host.endsWith("/")) {
                host += "/"
            }
            val url = String.format("%schatglm/", host)
            Logger2.log("devuser2024  getLiveChatConfig url:$url")
            RetrofitUtil.getInstance().getRetrofitService(url).updateLiveChatConfig(requestBody)
                .enqueue(callback)
        } else {
            RetrofitUtil.getInstance().getRetrofitService().updateLiveChatConfig(requestBody)
                .enqueue(callback)
        }

    }

    /**
     * Always uses the default service, even when custom host is enabled, unlike the other methods
     * in this object. All three fields are always sent.
     */
    fun updateLiveChatSceneConfig(
        userId: String,
        sceneId: String,
        sceneName: String,
        callback: AMRetrofitCallback<Any?>
    ) {
        val requestBodyJson = JSONObject()
        requestBodyJson.put("user_id", userId)
        requestBodyJson.put("scene_id", sceneId)
        requestBodyJson.put("scene_name", sceneName)
        val requestData = requestBodyJson.toString()
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            requestData
        )
        RetrofitUtil.getInstance().getRetrofitService().updateLiveChatSceneConfig(requestBody)
            .enqueue(callback)
    }
}
