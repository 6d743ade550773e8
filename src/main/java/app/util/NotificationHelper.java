/*
 * Creates, posts and cancels notifications and opens the app's notification settings. Each method
 * reaches the system through getNotificationManager, which caches the service in a static field on
 * first use. createNotificationBuilder registers the channel on API 26 and up before returning a
 * builder, and showDownloadNotification builds on it to post a progress notification.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import com.torrator.qingyan.common.R;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public abstract class NotificationHelper {

    public static NotificationManager notificationManager = null;

    public static void cancelNotification(Context context, int id) {
        getNotificationManager(context).cancel(id);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static NotificationManager getNotificationManager(Context context) {
        // The field is filled from the context of the first call, and later calls reuse it
        // whatever context they pass.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public static NotificationCompat.Builder createNotificationBuilder(Context context,
                                                                String contentTitle,
                                                                String content,
                                                                String channelId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every call. For an existing channel with the same id, the platform
            // updates only the name and description, so the light, vibration, sound and DND
            // settings below take effect only when the channel is first created. The channel's
            // visible name is the package name.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, context
                    .getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.canBypassDnd();
            notificationChannel.enableLights(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.canShowBadge();
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(null, null);
            notificationChannel.getGroup();
            notificationChannel.setBypassDnd(true);
            notificationChannel.setVibrationPattern(new long[]{100, 100, 200});
            notificationChannel.shouldShowLights();
            getNotificationManager(context).createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId).setAutoCancel(true)
                .setContentTitle(contentTitle).setContentText(content).setSmallIcon(R.mipmap.ic_launcher);
        return notificationBuilder;
    }


    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // NEW_TASK lets this start from a non-activity context such as the application context.
        // Below API 26 the package and uid go in the plain app_package and app_uid extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showDownloadNotification(Context context,
                                                String contentTitle,
                                                int progress,
                                                Intent intent) {
        String title = contentTitle;
        // Example: a title equal to the in-progress download title with progress 42 is shown as
        // that title followed by 42%. Any other title is shown as given, while the content text is
        // always the percentage.
        if (contentTitle.equals("正在下载") && progress > 0) {
            title = title + " " + progress + "%";
        }
        // The launcher icon's resource id doubles as the notification id, so each call replaces
        // the same notification rather than adding a new one.
        int notificationId = R.mipmap.ic_launcher;
        NotificationCompat.Builder builder = createNotificationBuilder(context, title, progress + "%", "chatglmup");
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        // A maximum of 100 with indeterminate set to false draws a determinate bar, and
        // setOnlyAlertOnce keeps updates from alerting again.
        builder.setProgress(100, progress, false);
        builder.setWhen(System.currentTimeMillis());
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        getNotificationManager(context).notify(notificationId, builder.build());
    }
}
