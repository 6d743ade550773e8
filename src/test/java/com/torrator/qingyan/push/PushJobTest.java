package com.torrator.qingyan.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.home.RouterActivity;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.network.mqtt.MqttManager;

import app.util.ShareJobTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A push shows its notification and its tap opens the page it names; the car's voice text is sent. */
public class PushJobTest extends SignedInTest {

    private static final String HOME_ASSISTANT = "65940acff94777010aa6b796";

    @Test
    public void tappingThePushOpensTheConversationItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject extras = new JSONObject().put("action", "open_conversation")
                .put("params", new JSONObject().put("conversation_id", "c-42").toString());
        Intent push = new Intent(app, AMPushService.class)
                .putExtra("cn.jpush.android.MSG_ID", "m-1")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "对话已完成")
                .putExtra("cn.jpush.android.ALERT", "你的问题有了回答")
                .putExtra("cn.jpush.android.EXTRA", extras.toString())
                .putExtra("cn.jpush.android.URI", "torrator://qingyan/chat?from=push&agentId=" + HOME_ASSISTANT);
        Robolectric.buildService(AMPushService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("你的问题有了回答", shadowOf(shown).getContentText().toString());

        shown.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(RouterActivity.class.getName(), app.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
        Robolectric.buildActivity(RouterActivity.class, tapped).setup();
        Intent[] home = new Intent[1];
        waitUntil("the home page", () -> (home[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(HomePagerActivity.class.getName(), home[0].getComponent().getClassName());

        Robolectric.buildActivity(HomePagerActivity.class, home[0]).setup();
        Intent[] chat = new Intent[1];
        waitUntil("the conversation", () -> (chat[0] = shadowOf(app).getNextStartedActivity()) != null
                && ChatPagerActivity.class.getName().equals(chat[0].getComponent().getClassName()));
        assertEquals("history_record_to_bot_details", chat[0].getStringExtra("bot_key"));
        JSONObject opened = new JSONObject(chat[0].getStringExtra("bot_data"));
        assertEquals("c-42", opened.getString("id"));
        assertEquals(HOME_ASSISTANT, opened.getString("assistant_id"));
    }

    @Test
    public void aPicturePushWithOnlyItsTextOpensThePrompt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject extras = new JSONObject().put("action", "img_conversation")
                .put("params", new JSONObject().put("text", "画一只橘猫").toString());
        Intent push = new Intent(app, AMPushService.class)
                .putExtra("cn.jpush.android.MSG_ID", "m-2")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "今日灵感")
                .putExtra("cn.jpush.android.ALERT", "画一只橘猫")
                .putExtra("cn.jpush.android.EXTRA", extras.toString())
                .putExtra("cn.jpush.android.URI", "torrator://qingyan/chat?from=push&agentId=" + HOME_ASSISTANT);
        Robolectric.buildService(AMPushService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(RouterActivity.class, tapped).setup();
        Intent[] home = new Intent[1];
        waitUntil("the home page", () -> (home[0] = shadowOf(app).getNextStartedActivity()) != null);

        Robolectric.buildActivity(HomePagerActivity.class, home[0]).setup();
        Intent[] chat = new Intent[1];
        waitUntil("the prompt", () -> (chat[0] = shadowOf(app).getNextStartedActivity()) != null
                && ChatPagerActivity.class.getName().equals(chat[0].getComponent().getClassName()));
        assertEquals("edit_community_prompt", chat[0].getStringExtra("bot_key"));
        assertEquals("画一只橘猫", chat[0].getStringExtra("bot_data"));
    }

    @Test
    public void mqttMessageReachesTheListenerServiceTheAppStarts() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!MqttListenerService.class.getName().equals(started.getComponent().getClassName()));
        MqttListenerService service = Robolectric.buildService(MqttListenerService.class, started).create().startCommand(0, 1).get();
        assertEquals("MQTT Monitoring", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle().toString());

        Intent[] received = new Intent[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent;
            }
        }, new IntentFilter("com.example.app.ACTION_MQTT_MESSAGE"));
        MqttManager.getInstance().liveData.postValue(new MqttManager.MqttEvent("t", "conversation_finish", "{\"id\":\"c-42\"}"));
        waitUntil("the message", () -> received[0] != null);
        assertEquals("{\"id\":\"c-42\"}", received[0].getStringExtra("payload"));
    }

    @Test
    public void theCarsVoiceTextIsSentToTheAssistant() throws Exception {
        signIn("13800000008");
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.byd.autovoice.TEXT_INPUT").putExtra("rawText", "明天会下雨吗"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShareJobTest.chatPageReady(home);
        String user = server.store().user("13800000008").id;
        waitUntil("the question at the assistant", () -> server.store().conversations(user).stream()
                .anyMatch(c -> c.title.contains("明天会下雨吗")));
    }

    @Test
    public void blankVoiceTextIsRefused() {
        Robolectric.buildActivity(HomePagerActivity.class).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.byd.autovoice.TEXT_INPUT").putExtra("rawText", "   "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
    }
}
