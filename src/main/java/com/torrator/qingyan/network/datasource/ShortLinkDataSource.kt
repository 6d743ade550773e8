/*
 * Requests a short link by posting the caller's JSON object as the request body.
 */
package com.torrator.qingyan.network.datasource

import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.RetrofitUtil

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object ShortLinkDataSource {
    fun getShortLink(params: JSONObject, callback: AMRetrofitCallback<String>) {
        // params is serialized as given, so the caller decides the field names; the reply is
        // delivered as a String.
        val body = params.toString().toRequestBody("application/json".toMediaType())
        RetrofitUtil.getInstance().retrofitService.getShortLink(body).enqueue(callback)
    }
}
