/*
 * Runs a foreground service that passes MQTT events on to the rest of the app. onCreate makes sure
 * the notification channel exists, then starts in the foreground with notification 1001. It
 * observes MqttManager's LiveData with this service as lifecycle owner, so observation ends when
 * the service is destroyed. Each event is sent again as a local broadcast with topic and payload
 * extras. START_STICKY asks the system to recreate the service after it is killed.
 */
package com.torrator.qingyan.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.lifecycle.LifecycleService;

import com.torrator.qingyan.R;
import com.torrator.qingyan.network.mqtt.MqttManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.Logger2;

public class MqttListenerService extends LifecycleService {

    public final String TAG = "MqttManager";

    /**
     * Static and volatile so the channel is created once per process; a new process starts with
     * false again.
     */
    public static volatile boolean channelCreated = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before startForeground, because from Android O on the
        // notification refers to "mqtt_channel".
        createNotificationChannel();
        startForeground(1001, buildNotification());

        // 监听 LiveData 并处理事件
        MqttManager.getInstance().liveData().observe(this, event -> {
            // 将 MQTT 事件广播给 Activity
            handleMqttEvent(event);
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The super call is kept so LifecycleService can dispatch its start event.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    private void handleMqttEvent(MqttManager.MqttEvent event) {
        // 在这里处理 MQTT 事件，并发送给界面（例如：通过广播、本地回调等）
        // 示例：将事件广播给其他部分的应用
        Logger2.i(TAG, "收到消息");
        broadcastMqttEvent(event);
    }

    public final void broadcastMqttEvent(MqttManager.MqttEvent event) {
        Intent intent = new Intent("com.example.app.ACTION_MQTT_MESSAGE");
        // The "topic" extra carries event.bizType.
        intent.putExtra("topic", event.bizType);
        intent.putExtra("payload", event.payload);
        // LocalBroadcastManager delivers only to receivers in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final Notification buildNotification() {
        return new NotificationCompat.Builder(getApplicationContext(), "mqtt_channel")
                .setContentTitle("MQTT Monitoring")
                .setContentText("Service is running...")
                .setSmallIcon(R.drawable.ic_back_chat_icon)
                .build();
    }

    public final void createNotificationChannel() {
        // Channels exist only from Android O; on older versions the builder's channel ID is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channelCreated) return;
            NotificationChannel channel = new NotificationChannel("mqtt_channel", "MQTT Listener", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("mqtt messages");
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
            channelCreated = true;
        }
    }
}
