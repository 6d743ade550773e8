package com.torrator.qingyan.network.datasource

import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.RetrofitUtil

import app.http.MediaTypes
import app.http.RequestBodies

import org.json.JSONObject

object ShortLinkDataSource {
    fun getShortLink(params: JSONObject, callback: AMRetrofitCallback<String>) {
        // params is sent verbatim as the JSON body, so the caller decides every field.
        val body = RequestBodies.create(MediaTypes.get("application/json"), params.toString())
        RetrofitUtil.getInstance().retrofitService.getShortLink(body).enqueue(callback)
    }
}
