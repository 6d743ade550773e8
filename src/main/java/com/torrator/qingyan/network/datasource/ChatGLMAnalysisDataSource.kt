/*
 * Sends analytics, password-account, activity and behavior-tracking requests by building JSON
 * bodies and enqueuing them on Retrofit services, with results delivered to the callback. Only
 * analysis chooses its service by host: it uses the configured API host when custom hosts are
 * enabled and a fixed analysis host otherwise. Every other method uses the default service. The
 * integer constants are the codes that trackBehaviorReport places under behavior_type and
 * behavior_key.
 */
package com.torrator.qingyan.network.datasource

import com.torrator.qingyan.bean.activity.ActivityInfo
import com.torrator.qingyan.bean.studymode.SubAccountData
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.RetrofitUtil
import app.util.AppConfig
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ChatGLMAnalysisDataSource {
    const val KEY_ACTIVITY_ZHIQI_STAR = "zhiqi_star"
    /**
     * Values for the behaviorType parameter of trackBehaviorReport.
     */
    const val BEHAVIOR_TYPE_VIEW = 1
    const val BEHAVIOR_TYPE_CLICK = 2
    const val BEHAVIOR_TYPE_JOB = 3

    /**
     * Values for the behaviorKey parameter of trackBehaviorReport.
     */
    const val BEHAVIOR_KEY_HOMEPAGE = 1
    const val BEHAVIOR_KEY_SAVE_PROBLEM = 2
    const val BEHAVIOR_KEY_WORK_CORRECTION = 3
    const val BEHAVIOR_KEY_CLICK_EXERCISE_BOOK = 4
    const val BEHAVIOR_KEY_SUBMIT_SCHOOLWORK = 5
    @Throws(JSONException::class)
    fun analysis(
        commonParams: Map<String, String>,
        businessParams: Map<String, String>,
        callback: AMRetrofitCallback<Any>
    ) {
        // Business params are collected into one object with blank keys skipped, so {"a":"1","
        // ":"x"} becomes {"a":"1"}.
        val businessJson = JSONObject()
        for (key in businessParams.keys) {
            if (key.isNullOrBlank()) {
                continue
            }
            businessParams[key]?.let {
                businessJson.put(key, it)
            }
        }
        // The business object is wrapped in a one-element array only when it has at least one
        // entry. If no usable business params remain, data_list is left out entirely.
        var businessJsonArray: JSONArray? = null
        if (businessJson.length() > 0) {
            businessJsonArray = JSONArray()
            businessJsonArray.put(businessJson)
        }
        val json = JSONObject()
        // Common params become the top-level fields and are filtered by the same blank-key rule.
        for (key in commonParams.keys) {
            if (key.isNullOrBlank()) {
                continue
            }
            commonParams[key]?.let {
                json.put(key, it)
            }
        }
        // data_list is put after the common fields, so it overwrites any common key of the same
        // name whenever business params produced an array.
        businessJsonArray?.let {
            json.put("data_list", it)
        }
        RetrofitUtil.getInstance().getRetrofitService(
            if (AppConfig.getInstance().isCustomHostEnabled()) AppConfig.getInstance().apiHost else "https://analysis.example/"
        )
            .analysis(
                json.toString().toRequestBody("application/json".toMediaType())
            ).enqueue(callback)
    }

    @Throws(JSONException::class)
    fun pwdLogin(
        userName: String,
        password: String,
        callback: AMRetrofitCallback<SubAccountData>
    ) {
        // Credentials go in the JSON body as username and password, and the SubAccountData result
        // reaches the callback.
        val json = JSONObject()
        json.put("username", userName)
        json.put("password", password)
        RetrofitUtil.getInstance().retrofitService.pwdLogin(
            json.toString().toRequestBody("application/json".toMediaType())
        )
            .enqueue(callback)
    }


    fun reportToastEvent(event: String, callback: AMRetrofitCallback<Any>) {
        val json = JSONObject()
        json.put("event", event)
        RetrofitUtil.getInstance().retrofitService.reportToastEvent(
            json.toString().toRequestBody("application/json".toMediaType())
        ).enqueue(callback)
    }

    fun updateNewPassword(currentPassword: String, newPassword: String, callback: AMRetrofitCallback<Any>) {
        // Both passwords are sent together in one body as current_password and new_password. This
        // method does not compare them.
        val json = JSONObject()
        json.put("current_password", currentPassword)
        json.put("new_password", newPassword)
        RetrofitUtil.getInstance().retrofitService.updateNewPassword(
            json.toString().toRequestBody("application/json".toMediaType())
        )
            .enqueue(callback)
    }

    fun verifyPassword(password: String, callback: AMRetrofitCallback<Any>) {
        val json = JSONObject()
        json.put("password", password)
        RetrofitUtil.getInstance().retrofitService.verifyPassword(
            json.toString().toRequestBody("application/json".toMediaType())
        )
            .enqueue(callback)
    }

    fun fetchActivityInfo(
        key: String,
        callback: AMRetrofitCallback<ActivityInfo>
    ) {
        // key is passed as a call argument, and no body is built.
        RetrofitUtil.getInstance().retrofitService.fetchActivityInfo(key).enqueue(callback)
    }

    fun trackBehaviorReport(
        key: String,
        behaviorType: Int,
        behaviorKey: Int,
        assistantId: String?,
        callback: AMRetrofitCallback<Any>
    ) {
        // For type 2, key 4 and id "a1", the body becomes
        // {"behavior":{"behavior_type":2,"behavior_key":4},"ext":{"assistant_id":"a1"}}.
        val json = JSONObject()
        val behavior = JSONObject()
        behavior.put("behavior_type", behaviorType)
        behavior.put("behavior_key", behaviorKey)
        val ext = JSONObject()
        // When assistantId is null, org.json's put removes the key, so ext is sent as {}.
        ext.put("assistant_id", assistantId)
        json.put("behavior", behavior)
        json.put("ext", ext)

        // key is sent as a separate call argument, apart from the JSON body.
        RetrofitUtil.getInstance().retrofitService.trackBehaviorReport(key,
            json.toString().toRequestBody("application/json".toMediaType())
        )
            .enqueue(callback)
    }

    fun trackToastReport(
        key: String,
        toast_key: String,
        callback: AMRetrofitCallback<Any>
    ) {
        val json = JSONObject()
        json.put("toast_key", toast_key)

        // As in trackBehaviorReport, key is a separate argument and toast_key is the only body
        // field.
        RetrofitUtil.getInstance().retrofitService.trackToastReport(key,
            json.toString().toRequestBody("application/json".toMediaType())
        ).enqueue(callback)
    }

}
