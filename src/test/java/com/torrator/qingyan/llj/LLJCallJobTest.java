package com.torrator.qingyan.llj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.torrator.qingyan.R;
import com.torrator.qingyan.core.SignedInTest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.agora.RtcService;
import app.util.AppConfig;
import server.Store;

/** The LLJ chat page's call button opens LLJCallActivity, which joins its room and hangs up. */
public class LLJCallJobTest extends SignedInTest {

    /** The digital human: a second member of the room, as the RTC service's side has it. */
    static final class DigitalHuman implements RtcService.Events {
        final List<String> heard = new CopyOnWriteArrayList<>();
        final RtcService rtc = new RtcService(this);

        public void onJoined(String channel, String uid, int elapsed) { heard.add("joined"); }
        public void onJoinFailed(int code, String reason) { heard.add("failed " + code); }
        public void onLeft() { }
        public void onUserJoined(String uid, int elapsed) { heard.add("user " + uid); }
        public void onUserLeft(String uid) { heard.add("user left " + uid); }
        public void onUserVideo(String uid, boolean published) { }
        public void onFirstRemoteVideoFrame(String uid) { }
        public void onFirstLocalVideoFrame() { }
        public void onVolume(String uid, int volume) { }
        public void onStreamMessage(String uid, String data) { }
    }

    @Test
    public void theCallButtonJoinsTheDigitalHumansRoomOnceThePageIsReadyAndHangsUp() throws Exception {
        signIn("13800700001");
        // The LLJ web page has talked once: the user's latest LLJ conversation
        HttpURLConnection talk = (HttpURLConnection) new URL(server.baseUrl() + "llj-api/v1/stream").openConnection();
        talk.setDoOutput(true);
        talk.setRequestProperty("Authorization", "Bearer " + AppConfig.getInstance().getToken());
        talk.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = talk.getOutputStream()) {
            out.write(new JSONObject().put("assistant_id", Store.LLJ_ASSISTANT).toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, talk.getResponseCode());
        talk.getInputStream().close();

        Intent intent = new Intent().putExtra("bot_key", "from_tool_center_to_bot")
                .putExtra("bot_data", new JSONObject().put("assistant_id", Store.LLJ_ASSISTANT).toString());
        LLJChatPagerActivity page = Robolectric.buildActivity(LLJChatPagerActivity.class, intent).setup().get();
        LLJChatGLMIntelligentAgentFragment[] chat = new LLJChatGLMIntelligentAgentFragment[1];
        waitUntil("the LLJ chat", () -> (chat[0] = find(page.getSupportFragmentManager().getFragments(), LLJChatGLMIntelligentAgentFragment.class)) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        chat[0].inputView.findViewById(R.id.ivCall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("别急别急，我正在思考", ShadowToast.getTextOfLatestToast());
        chat[0].callNative("voice_available", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chat[0].inputView.findViewById(R.id.ivCall).performClick();
        ShadowActivity.IntentForResult launched = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LLJCallActivity.class.getName(), launched.intent.getComponent().getClassName());

        ActivityController<LLJCallActivity> screen = Robolectric.buildActivity(LLJCallActivity.class, launched.intent).setup();
        LLJCallActivity call = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitUntil("the call joins its room", call::isInCall);
        DigitalHuman human = new DigitalHuman();
        human.rtc.join(call.getRoomId(), "digital-human", "human-token");
        waitUntil("the digital human joins", () -> human.heard.contains("joined"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        call.findViewById(R.id.ivQuit).performClick();
        waitUntil("the call ends", call::isFinishing);
        screen.pause().stop().destroy();
        waitUntil("the digital human sees the caller leave", () -> human.heard.stream().anyMatch(h -> h.startsWith("user left")));
        ShadowActivity finished = shadowOf(call);
        assertEquals(Activity.RESULT_OK, finished.getResultCode());
        shadowOf(page).receiveResult(launched.intent, finished.getResultCode(), finished.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        String told = shadowOf(chat[0].webView.getWebView()).getLastEvaluatedJavascript();
        assertTrue(told, told.contains("notify_call_time"));
        human.rtc.destroy();
    }
}
