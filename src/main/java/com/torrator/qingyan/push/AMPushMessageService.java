/*
 * Handles JPush receiver callbacks. onMessage parses the custom message's extra JSON and reports
 * its biz_type to analytics. For four biz types it lets one message through per 5 seconds, using
 * the static lastMessageTime. When the old home page is active, it sets a refresh flag and, 5
 * seconds later on the main thread, posts a refresh event to EventBus. Opening a notification
 * launches HomePagerActivity with the title and content. Most other callbacks only log or defer to
 * the superclass.
 */
package com.torrator.qingyan.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.homepager.HomePagerActivity;

import app.util.Analytics;
import app.util.AppConfig;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import logging.Logger2;

import org.json.JSONObject;

public class AMPushMessageService extends JPushMessageReceiver {

    private static final String TAG = "PushMessageService";
    /**
     * Static, so the throttle is shared by every receiver instance in the process; it starts at 0,
     * so the first message passes.
     */
    public static long lastMessageTime;

    /**
     * Subscribers tell this event apart by the string the TreeItem carries.
     */
    public static void postRefreshSubscribeEvent() {
        EventBus.getDefault().post(new TreeItem("refresh_subscribleData"));
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Logger2.d(TAG, "[onMessage] " + customMessage);
        // Messages with no extra payload are skipped entirely, with no analytics report.
        if (null != customMessage && !TextUtils.isEmpty(customMessage.extra)) {
            // Any JSON or later failure is swallowed, so a bad payload silently does nothing.
            try {
                JSONObject obj = new JSONObject(customMessage.extra);
                // A missing biz_type becomes "", which is still reported but matches none of the
                // refresh types.
                String bizType = obj.optString("biz_type", "");
                boolean isUnRead = obj.optBoolean("is_unread", false);

                Map<String, String> reportParams = new HashMap<>();
                reportParams.put("ct", "jpush_customMessage");
                reportParams.put("ctvl", bizType);
                Analytics.getInstance().trackPfWithParams("jpush", reportParams);
                if (TextUtils.equals("assistant_subscription", bizType) || TextUtils.equals("chat_deep_research", bizType)
                        || TextUtils.equals("conversation_finish", bizType) || TextUtils.equals("chat_main_chat", bizType)) {
                    long now = System.currentTimeMillis();
                    // Dropped messages do not move the timestamp: with one at 10,000 ms, one at
                    // 13,000 ms is dropped (3,000 < 5000) and one at 15,000 ms passes (5,000 is
                    // not < 5000).
                    if ((now - lastMessageTime) < 5000) return;
                    lastMessageTime = now;

                    if (AppConfig.getInstance().isOldHomePage()) {
                        // The flag is set at once, while the event is posted 5 seconds later on
                        // the main Looper.
                        AppConfig.getInstance().shouldRefreshSubscribeData = true;
                        Logger2.d(TAG, "[onMessage] 刷新老首页");
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            postRefreshSubscribeEvent();
                        }, 5 * 1000);
                    }
                }
            } catch (Exception ignore) {

            }

        }

    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Logger2.d(TAG, "[onNotifyMessageArrived] " + message);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Logger2.d(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Logger2.d(TAG, "[onNotifyMessageOpened] " + message);
        try {
            //打开自定义的Activity
            Intent intent = new Intent(context, HomePagerActivity.class);
            Bundle bundle = new Bundle();
            // The keys reuse JPush's own extra names, so HomePagerActivity reads title and content
            // under them.
            bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", message.notificationTitle);
            bundle.putString("cn.jpush.android.ALERT", message.notificationContent);
            intent.putExtras(bundle);
            // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP reuses
            // an existing HomePagerActivity and finishes the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Logger2.d(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        Bundle bundle = intent.getExtras();
        String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Logger2.i(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // Each known action extra only logs; no action is taken for any button.
        if (nActionExtra.equals("my_extra1")) {
            Logger2.d(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Logger2.d(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Logger2.d(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Logger2.d(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Logger2.d(TAG, "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        Logger2.d(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage mobileNumberMessage) {
        super.onMobileNumberOperatorResult(context, mobileNumberMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Logger2.d(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Logger2.d(TAG, "[onRegister] " + registrationId);
        // Sends a broadcast with this action name and no extras, so listeners learn that
        // registration happened but not the ID.
        Intent intent = new Intent("com.jiguang.demo.register");
        context.sendBroadcast(intent);
    }
}
