/*
 * Sends study-mode and sub-account requests to the server. Where a call needs input, the method
 * first builds a JSON object from its arguments and wraps it as an application/json request body.
 * Each method then enqueues the matching call on the shared Retrofit service, so its result
 * arrives asynchronously on the given callback. No state is kept between calls.
 */
package com.torrator.qingyan.network.datasource

import com.torrator.qingyan.bean.studymode.SubAccountData
import com.torrator.qingyan.bean.studymode.SubAccountStatus
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.RetrofitUtil

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object OnlineStudyModeDataSource : StudyModeDataSource {
    override fun getSubAccountStatus(callback: AMRetrofitCallback<SubAccountStatus>) {
        // No arguments are needed, so no body is built and the status comes back through the
        // callback.
        RetrofitUtil.getInstance().retrofitService.getSubAccountStatus()
            .enqueue(callback)
    }

    override fun replaceStudyModePassword(
        originPassword: String,
        newPassword: String,
        callback: AMRetrofitCallback<Any>
    ) {
        // The key names are the field names sent over the wire, so renaming them changes the
        // request the server receives.
        val jsonObject = JSONObject().apply {
            put("current_password", originPassword)
            put("new_password", newPassword)
        }
        // The media type string becomes the request's Content-Type, and the same form is used by
        // every body in this file.
        val body = jsonObject.toString().toRequestBody("application/json".toMediaType())
        RetrofitUtil.getInstance().retrofitService.replaceStudyModePassword(body)
            .enqueue(callback)
    }

    override fun createSubAccount(password: String, callback: AMRetrofitCallback<SubAccountData>) {
        val jsonObject = JSONObject().apply {
            put("password", password)
        }
        val body = jsonObject.toString().toRequestBody("application/json".toMediaType())
        RetrofitUtil.getInstance().retrofitService.createSubAccount(body)
            .enqueue(callback)
    }

    override fun openStudyMode(callback: AMRetrofitCallback<SubAccountData>) {
        // Opening sends an empty JSON object, so the body is "{}" rather than no body at all.
        val jsonObject = JSONObject()
        val body = jsonObject.toString().toRequestBody("application/json".toMediaType())
        RetrofitUtil.getInstance().retrofitService.openStudyMode(body)
            .enqueue(callback)
    }

    override fun verifyStudyModePassword(password: String, callback: AMRetrofitCallback<Any>) {
        val jsonObject = JSONObject().apply {
            put("password", password)
        }
        val body = jsonObject.toString().toRequestBody("application/json".toMediaType())
        RetrofitUtil.getInstance().retrofitService.verifyStudyModePassword(body)
            .enqueue(callback)
    }

    /**
     * Unlike opening, closing sends the password in its body.
     */
    override fun closeStudyMode(password: String, callback: AMRetrofitCallback<SubAccountData>) {
        val jsonObject = JSONObject().apply {
            put("password", password)
        }
        val body = jsonObject.toString().toRequestBody("application/json".toMediaType())
        RetrofitUtil.getInstance().retrofitService.closeStudyMode(body)
            .enqueue(callback)
    }
}
