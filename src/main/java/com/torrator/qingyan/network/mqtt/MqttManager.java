package com.torrator.qingyan.network.mqtt;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import logging.Logger2;

/**
 * The app's push channel: server pushes (subscription done, conversation finished, new
 * notifications) reach the pages as MqttEvents on one LiveData. The cloud MQTT broker the app
 * signs in to with its access key cannot be had here, so init only records the client's identity
 * and no connection is made; events come from what is posted to liveData.
 */
public final class MqttManager {
    private static final String TAG = "MqttManager";
    private static final MqttManager INSTANCE = new MqttManager();

    public final MutableLiveData<MqttEvent> liveData = new MutableLiveData<>();
    private String clientId;

    /** A push: its topic, its business type ("conversation_finish", ...) and its body. */
    public static class MqttEvent {
        public final String topic;
        public final String bizType;
        public final String payload;

        public MqttEvent(String topic, String bizType, String payload) {
            this.topic = topic;
            this.bizType = bizType;
            this.payload = payload;
        }
    }

    private MqttManager() {
    }

    public static MqttManager getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String accessKeyId, String instanceId, String clientId, String accessKeySecret) {
        INSTANCE.clientId = clientId;
        Logger2.info(TAG, "push client " + clientId + " (no broker available)");
    }

    public LiveData<MqttEvent> liveData() {
        return liveData;
    }
}
