package com.torrator.qingyan.network

import util.AppConfig
import util.AppContext
import app.util.AppVersionUtils
import util.Analytics
import app.util.DateUtils
import util.HashUtils
import util.ShareAppChecker
import app.home.ChannelUtils
import app.home.DeviceUtils

import `is`.Request

import java.util.UUID

import log.Logger2

object HeaderUtil {
    fun Request.Builder.addCommonHeader(): Request.Builder {
        val accessToken = AppConfig.getInstance().getAccessToken(AppContext.getInstance().getContext())

        val authorization  = "Bearer $accessToken"

        //检查是手机还是平板
        val DeviceType = if (DeviceUtils.isPad(AppContext.getInstance().getContext())) "pad" else "phone"

        val nowTimeStamp = DateUtils.formatTimestamp(System.currentTimeMillis())

        // A fresh UUID for every request keeps nonces from repeating.
        val nonce = UUID.randomUUID().toString()

        // X-Sign hashes "timestamp-nonce-" plus a key, so X-Timestamp, X-Nonce and X-Sign must all
        // come from this one call.
        val preSign = "$nowTimeStamp-$nonce-"

        // The key changes when ShareAppChecker passes and sharing is enabled, so the signature
        // depends on share state.
        val prikey = if (ShareAppChecker.check() && AppConfig.getInstance().isShareEnabled()) "YOUR_ALT_SIGN_KEY" else "YOUR_SIGN_KEY"
        
        val signKey = preSign + prikey
        val cryptKey = HashUtils.hash(signKey)

        val ua: String = "okhttp/4.9.1 DeviceId/${Analytics.mDeviceId}"

        
        a("X-App-Site", "zhiqi")
        //渠道来源
        a("X-App-Fr", ChannelUtils.getChannel(AppContext.getInstance().getContext()))
        a("X-App-Platform", "android")
        a("X-App-Version", "${AppVersionUtils.getVersion(AppContext.getInstance().getContext())}")
        //setDeviceId
        a("x-device-id", Analytics.mDeviceId)
        a("X-Exp-Groups", AppConfig.getInstance().getExperiment())
        
        a("X-Timestamp", nowTimeStamp)
        a("X-Nonce", "$nonce")
        a("User-Agent", ua)
        a("X-Device-Type", DeviceType)
        a("X-Sign", cryptKey)
        
        // The authorization header is sent only for a non-empty token. Otherwise the request goes
        // out without it and a log line is written.
        if (AppConfig.getInstance().getAccessToken(AppContext.getInstance().getContext()).isNotEmpty()) {
            a("authorization", authorization)
        } else {
            Logger2.d("HeaderUtil", "access token is empty!")
        }
        return this
    }
}
