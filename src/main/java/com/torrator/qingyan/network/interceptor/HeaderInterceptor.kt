package com.torrator.qingyan.network.interceptor

import com.torrator.qingyan.network.HeaderUtil
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Puts the app's common headers (token, channel, version, device, signature) on every request of
 * the Retrofit client.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = with(HeaderUtil) { chain.request().newBuilder().addCommonHeader().build() }
        return chain.proceed(request)
    }
}
