/*
 * Stamps each outgoing request with app, channel, platform, version, device and experiment
 * headers, plus a timestamp, a random nonce and a signature derived from them. The signature is
 * HashUtils.hash of "timestamp-nonce-" followed by a key chosen on each call, so X-Timestamp and
 * X-Nonce must carry exactly the values that were hashed. addCommonHeader is a member extension of
 * the object, so callers reach it inside with(HeaderUtil), as WebSocketManager does.
 */
package com.torrator.qingyan.network

import app.util.AppConfig
import app.util.AppContext
import app.util.AppVersionUtils
import app.util.Analytics
import app.util.DateUtils
import util.HashUtils
import app.util.AppInstallChecker
import app.home.ChannelUtils
import app.home.DeviceUtils

import okhttp3.Request

import java.util.UUID

import logging.Logger2

object HeaderUtil {
    fun Request.Builder.addCommonHeader(): Request.Builder {
        val accessToken = AppConfig.getInstance().getAccessToken(AppContext.getInstance().getContext())

        val authorization  = "Bearer $accessToken"

        //检查是手机还是平板
        val DeviceType = if (DeviceUtils.isPad(AppContext.getInstance().getContext())) "pad" else "phone"

        val nowTimeStamp = DateUtils.formatTimestamp(System.currentTimeMillis())

        // A new random UUID on every call, so two requests built within the same timestamp still
        // get different signatures.
        val nonce = UUID.randomUUID().toString()

        val preSign = "$nowTimeStamp-$nonce-"

        // The key changes when AppInstallChecker.isDebuggable() passes and sharing is enabled, so the signature
        // depends on share state.
        val prikey = if (AppInstallChecker.isDebuggable() && AppConfig.getInstance().isShareEnabled()) "YOUR_ALT_SIGN_KEY" else "YOUR_SIGN_KEY"
        
        val signKey = preSign + prikey
        val cryptKey = HashUtils.hash(signKey)

        val ua: String = "okhttp/4.9.1 DeviceId/${Analytics.getInstance().getDeviceId()}"

        
        addHeader("X-App-Site", "zhiqi")
        //渠道来源
        addHeader("X-App-Fr", ChannelUtils.getChannel(AppContext.getInstance().getContext()))
        addHeader("X-App-Platform", "android")
        addHeader("X-App-Version", "${AppVersionUtils.getVersionName(AppContext.getInstance().getContext())}")
        //setDeviceId
        addHeader("x-device-id", Analytics.getInstance().getDeviceId())
        addHeader("X-Exp-Groups", AppConfig.getInstance().getExperiment())
        
        addHeader("X-Timestamp", nowTimeStamp)
        addHeader("X-Nonce", "$nonce")
        addHeader("User-Agent", ua)
        addHeader("X-Device-Type", DeviceType)
        addHeader("X-Sign", cryptKey)
        
        // The token is read again here; when it is empty, no authorization header is sent at all
        // rather than a bare Bearer prefix.
        if (AppConfig.getInstance().getAccessToken(AppContext.getInstance().getContext()).isNotEmpty()) {
            addHeader("authorization", authorization)
        } else {
            Logger2.d("HeaderUtil", "access token is empty!")
        }
        return this
    }
}
