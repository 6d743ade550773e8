/*
 * Requests the learning profile by posting a JSON body to the shared Retrofit service and delivers
 * LearningProfileData asynchronously through the caller's callback.
 */
package com.torrator.qingyan.network.datasource

import com.torrator.qingyan.bean.learningprofile.LearningProfileData
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.RetrofitUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

object LearningProfileDataSource {
    fun learningProfile(callback: AMRetrofitCallback<LearningProfileData>) {
        // No fields are put before serializing, so the body is always the text {}.
        val requestBodyJson = JSONObject()
        val requestData = requestBodyJson.toString()
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            requestData
        )
        RetrofitUtil.getInstance().getRetrofitService().learningProfile(requestBody).enqueue(callback)
    }


}
