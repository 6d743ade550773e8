/*
 * Stand-in for JPush's message receiver (cn.jpush.android.service.JPushMessageReceiver); no
 * registry serves the JPush Android SDK. The app subclasses it and declares the subclass in its
 * manifest for ACTION; JCommonService sends it each event as a broadcast, which onReceive turns
 * into the matching callback.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVER_MESSAGE";

    static final String EXTRA_EVENT = "cn.jpush.android.EVENT";
    static final String EVENT_MESSAGE = "message";
    static final String EVENT_ARRIVED = "arrived";
    static final String EVENT_OPENED = "opened";
    static final String EVENT_DISMISSED = "dismissed";
    static final String EVENT_REGISTER = "register";

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(EXTRA_EVENT);
        if (event == null) {
            return;
        }
        switch (event) {
            case EVENT_MESSAGE:
                onMessage(context, JCommonService.toCustomMessage(intent));
                break;
            case EVENT_ARRIVED:
                onNotifyMessageArrived(context, JCommonService.toNotificationMessage(intent));
                break;
            case EVENT_OPENED:
                onNotifyMessageOpened(context, JCommonService.toNotificationMessage(intent));
                break;
            case EVENT_DISMISSED:
                onNotifyMessageDismiss(context, JCommonService.toNotificationMessage(intent));
                break;
            case EVENT_REGISTER:
                onRegister(context, intent.getStringExtra(JCommonService.EXTRA_REGISTRATION_ID));
                onConnected(context, true);
                break;
            default:
                break;
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onRegister(Context context, String registrationId) {
    }
}
