/*
 * Turns off JPush collection of Wi-Fi SSID and BSSID and disables automatic wakeup, applying both
 * settings through the given context.
 */
package app.home

import android.content.Context

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.data.JPushCollectControl

object PushCollectConfig {
    fun configureCollection(context: Context) {
        val builder = JPushCollectControl.Builder()
        builder.bssid(false)
        builder.ssid(false)
        JPushInterface.setCollectControl(context, builder.build())
        JCollectionAuth.enableAutoWakeup(context, false)
    }
}
