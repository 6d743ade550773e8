/*
 * Stand-in for JPush's service (cn.jpush.android.service.JCommonService); no registry serves the
 * JPush Android SDK, and its push server can't be had. The app subclasses this service and
 * declares it in its manifest. Here it is where a push arrives: each Intent started on it carries
 * one message under the EXTRA_ keys below, as the push connection would hand it over.
 * A message with EXTRA_MESSAGE is a pass-through message and goes to the app's
 * JPushMessageReceiver (onMessage). One with EXTRA_ALERT is a notification: it is shown, its
 * arrival is reported (onNotifyMessageArrived), and a tap opens EXTRA_URI, when given, with the
 * message under "JMessageExtra", or else reaches onNotifyMessageOpened. Nothing is delivered
 * without the user's consent (JCollectionAuth).
 */
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JCommonService extends Service {
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_URI = "cn.jpush.android.URI";
    static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    static final String CHANNEL_ID = "jpush_notification";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (JCollectionAuth.getAuth(this)) {
            Intent registered = receiverIntent(this, JPushMessageReceiver.EVENT_REGISTER);
            registered.putExtra(EXTRA_REGISTRATION_ID, JPushInterface.getRegistrationID(this));
            sendBroadcast(registered);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && JCollectionAuth.getAuth(this)) {
            deliver(intent);
        }
        return START_NOT_STICKY;
    }

    private void deliver(Intent push) {
        String msgId = push.getStringExtra(EXTRA_MSG_ID);
        if (msgId == null) {
            msgId = String.valueOf(System.currentTimeMillis());
        }
        if (push.hasExtra(EXTRA_MESSAGE)) {
            Intent message = receiverIntent(this, JPushMessageReceiver.EVENT_MESSAGE);
            message.putExtras(push).putExtra(EXTRA_MSG_ID, msgId);
            sendBroadcast(message);
            return;
        }
        if (!push.hasExtra(EXTRA_ALERT)) {
            return;
        }
        int notificationId = msgId.hashCode();
        Intent arrived = receiverIntent(this, JPushMessageReceiver.EVENT_ARRIVED);
        arrived.putExtras(push).putExtra(EXTRA_MSG_ID, msgId).putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        NotificationMessage message = toNotificationMessage(arrived);

        PendingIntent open;
        String uri = push.getStringExtra(EXTRA_URI);
        if (uri != null && !uri.isEmpty()) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            view.setPackage(getPackageName());
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.putExtra("JMessageExtra", toJMessageExtra(message));
            open = PendingIntent.getActivity(this, notificationId, view,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            Intent opened = new Intent(arrived).putExtra(JPushMessageReceiver.EXTRA_EVENT, JPushMessageReceiver.EVENT_OPENED);
            open = PendingIntent.getBroadcast(this, notificationId, opened,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        Intent dismissed = new Intent(arrived).putExtra(JPushMessageReceiver.EXTRA_EVENT, JPushMessageReceiver.EVENT_DISMISSED);
        PendingIntent delete = PendingIntent.getBroadcast(this, notificationId + 1, dismissed,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        builder.setSmallIcon(icon)
                .setContentTitle(message.notificationTitle)
                .setContentText(message.notificationContent)
                .setAutoCancel(true)
                .setContentIntent(open)
                .setDeleteIntent(delete);
        manager.notify(notificationId, builder.build());
        sendBroadcast(arrived);
    }

    /** An intent for the app's JPushMessageReceiver, addressed to it by name when the manifest declares one. */
    static Intent receiverIntent(Context context, String event) {
        Intent intent = new Intent(JPushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers != null && !receivers.isEmpty()) {
            intent.setClassName(context.getPackageName(), receivers.get(0).activityInfo.name);
        }
        return intent.putExtra(JPushMessageReceiver.EXTRA_EVENT, event);
    }

    static CustomMessage toCustomMessage(Intent intent) {
        CustomMessage message = new CustomMessage();
        message.messageId = intent.getStringExtra(EXTRA_MSG_ID);
        message.title = intent.getStringExtra(EXTRA_TITLE);
        message.message = intent.getStringExtra(EXTRA_MESSAGE);
        message.extra = intent.getStringExtra(EXTRA_EXTRA);
        return message;
    }

    static NotificationMessage toNotificationMessage(Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.msgId = intent.getStringExtra(EXTRA_MSG_ID);
        message.notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        message.notificationTitle = intent.getStringExtra(EXTRA_TITLE);
        message.notificationContent = intent.getStringExtra(EXTRA_ALERT);
        message.notificationExtras = intent.getStringExtra(EXTRA_EXTRA);
        return message;
    }

    /** The message as the opened page gets it: id, title, content and the extras object under n_extras. */
    static String toJMessageExtra(NotificationMessage message) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg_id", message.msgId);
            json.put("n_title", message.notificationTitle);
            json.put("n_content", message.notificationContent);
            JSONObject extras = new JSONObject();
            if (message.notificationExtras != null && !message.notificationExtras.isEmpty()) {
                extras = new JSONObject(message.notificationExtras);
            }
            json.put("n_extras", extras);
        } catch (JSONException e) {
            // extras that are no JSON object are left out
        }
        return json.toString();
    }
}
