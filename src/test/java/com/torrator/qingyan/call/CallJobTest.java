package com.torrator.qingyan.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.StandInTest;
import com.torrator.qingyan.call.View.XVoiceMuteView;
import com.torrator.qingyan.call.k12.K12Activity;
import com.torrator.qingyan.home.MainFragment;
import com.torrator.qingyan.homepager.HomeChatFragment;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.setting.CWebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.agora.RtcService;
import server.Store;

/** The voice and video call (call/MainActivity) and its settings page. */
public class CallJobTest extends StandInTest {

    /** The call's agent: a second member of the room, as the RTC service's side has it. */
    static final class Agent implements RtcService.Events {
        final List<String> heard = new CopyOnWriteArrayList<>();
        final RtcService rtc = new RtcService(this);

        public void onJoined(String channel, String uid, int elapsed) { heard.add("joined"); }
        public void onJoinFailed(int code, String reason) { heard.add("failed " + code); }
        public void onLeft() { heard.add("left"); }
        public void onUserJoined(String uid, int elapsed) { heard.add("user " + uid); }
        public void onUserLeft(String uid) { heard.add("user left " + uid); }
        public void onUserVideo(String uid, boolean published) { heard.add("video " + uid + " " + published); }
        public void onFirstRemoteVideoFrame(String uid) { heard.add("frame " + uid); }
        public void onFirstLocalVideoFrame() { }
        public void onVolume(String uid, int volume) { }
        public void onStreamMessage(String uid, String data) { heard.add("message " + data); }
    }

    @Test
    public void aPageStartsAVideoCallThatMutesTurnsTheCameraOffAndHangsUpIntoFeedback() {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        CWebviewActivity page = openPage();
        page.callNative("jump_page", "{\"type\":2,\"need_login\":false,\"target\":\"4o\",\"params\":{\"live_type\":\"video\"}}");
        ShadowActivity.IntentForResult launched = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), launched.intent.getComponent().getClassName());

        MainActivity call = Robolectric.buildActivity(MainActivity.class, launched.intent).setup().get();
        TextView status = call.findViewById(R.id.tv_play_status);
        assertEquals("连接中...", status.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil("the call joins its room", () -> call.rtcEngine != null && call.rtcEngine.isInChannel());
        String me = call.rtcEngine.getLocalUserId();

        Agent agent = new Agent();
        agent.rtc.join(call.getRoomId(), "agent", "agent-token");
        waitUntil("the agent sees the caller's camera", () -> agent.heard.contains("video " + me + " true"));
        assertEquals("你可以开始说话", status.getText().toString());

        XVoiceMuteView mute = call.findViewById(R.id.mute_voice_btn);
        mute.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(XVoiceMuteView.MicState.MIC_OFF, mute.getState());
        assertEquals("你已静音", status.getText().toString());
        mute.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你可以开始说话", status.getText().toString());

        call.findViewById(R.id.mute_camera_btn).performClick();
        waitUntil("the agent sees the camera go off", () -> agent.heard.contains("video " + me + " false"));
        assertEquals(View.GONE, call.findViewById(R.id.camera_switch_btn).getVisibility());
        call.findViewById(R.id.mute_camera_btn).performClick();
        waitUntil("the camera comes back", () -> agent.heard.lastIndexOf("video " + me + " true") > agent.heard.indexOf("video " + me + " false"));

        call.callStartTime -= 3_725_000; // the call has lasted 1 h 2 min 5 s
        call.findViewById(R.id.hangup_btn).performClick();
        waitUntil("the call ends", call::isFinishing);
        assertTrue(agent.heard.contains("user left " + me));
        ShadowActivity finished = shadowOf(call);
        assertEquals(Activity.RESULT_OK, finished.getResultCode());
        shadowOf(page).receiveResult(launched.intent, finished.getResultCode(), finished.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment feedback = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("tag_voice_call_feedback_info");
        String duration = ((TextView) feedback.requireDialog().findViewById(R.id.tv_desc)).getText().toString();
        assertTrue(duration, duration.startsWith("通话时长：62分"));
        feedback.requireDialog().findViewById(R.id.iv_praise).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        agent.rtc.destroy();
    }

    @Test
    public void withoutTheMicrophoneTheCallSaysItNeedsIt() {
        CWebviewActivity page = openPage();
        page.callNative("jump_page", "{\"type\":2,\"need_login\":false,\"target\":\"4o\",\"params\":{\"live_type\":\"audio\"}}");
        Intent launched = shadowOf(page).getNextStartedActivityForResult().intent;
        MainActivity call = Robolectric.buildActivity(MainActivity.class, launched).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(call).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        call.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, call.findViewById(R.id.layout_fault).getVisibility());
        assertEquals(call.getString(R.string.request_audio_mode_permissions_denied_msg),
                ((TextView) call.findViewById(R.id.tv_fault_desc)).getText().toString());
        assertTrue(call.rtcEngine == null);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theSettingsPageKeepsTheChosenVoiceForTheNextCall() {
        grant(Manifest.permission.RECORD_AUDIO);
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), Video4oSettingActivity.class);
        Video4oSettingActivity page = Robolectric.buildActivity(Video4oSettingActivity.class, settings).setup().get();
        RecyclerView voices = page.findViewById(R.id.rv_voice_type_list);
        waitUntil("the voices show", () -> voices.getChildCount() == 2);
        assertFalse(page.findViewById(R.id.tv_confirm).isEnabled());
        voices.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.tv_confirm).performClick();
        waitUntil("the settings are kept", () -> "更改成功，下次进入通话时生效".equals(ShadowToast.getTextOfLatestToast()));

        Video4oSettingActivity again = Robolectric.buildActivity(Video4oSettingActivity.class, settings).setup().get();
        RecyclerView shown = again.findViewById(R.id.rv_voice_type_list);
        waitUntil("the voices show again", () -> shown.getChildCount() == 2);
        ImageView chosen = shown.getChildAt(1).findViewById(R.id.iv_voice_type_status);
        assertEquals(R.drawable.icon_voice_type_status_selected, shadowOf(chosen.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theAiTeacherCallFromAChatPageJoinsItsRoomAndHangsUp() {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class, launcher).setup().get();
        MainFragment[] main = new MainFragment[1];
        waitUntil("the home page", () -> (main[0] = find(home.getSupportFragmentManager().getFragments(), MainFragment.class)) != null);
        main[0].inputEditText.setText("讲讲这道题");
        main[0].sendButton.performClick();
        HomeChatFragment[] chat = new HomeChatFragment[1];
        waitUntil("the chat page", () -> (chat[0] = find(home.getSupportFragmentManager().getFragments(), HomeChatFragment.class)) != null
                && chat[0].homeFragment != null && chat[0].homeFragment.getView() != null);
        chat[0].homeFragment.callNative("open_ai_teacher", "");
        ShadowActivity.IntentForResult launched = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(K12Activity.class.getName(), launched.intent.getComponent().getClassName());

        K12Activity call = Robolectric.buildActivity(K12Activity.class, launched.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil("the call joins its room", () -> call.rtcEngine != null && call.rtcEngine.isInChannel());
        String me = call.rtcEngine.getLocalUserId();
        Agent agent = new Agent();
        agent.rtc.join(call.getRoomId(), "teacher", "agent-token");
        waitUntil("the teacher joins", () -> agent.heard.contains("joined"));

        call.findViewById(R.id.hangup_btn).performClick();
        waitUntil("the call ends", call::isFinishing);
        waitUntil("the teacher sees the caller leave", () -> agent.heard.contains("user left " + me));
        assertEquals(Activity.RESULT_OK, shadowOf(call).getResultCode());
        agent.rtc.destroy();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theHomeMascotLinkedTo4oStartsTheVoiceCallWhereItsIntroStartsNone() {
        grant(Manifest.permission.RECORD_AUDIO);
        server.store().addAgent(Store.MAIN_ASSISTANT, "助手", "有问必答").addProperty("link", "4o");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class, launcher).setup().get();
        View[] mascot = new View[1];
        waitUntil("the home mascot", () -> (mascot[0] = home.findViewById(R.id.iv_home_banner)) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // its one-second intro plays out
        for (ShadowActivity.IntentForResult started; (started = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
        }

        mascot[0].performClick();
        ShadowActivity.IntentForResult[] call = new ShadowActivity.IntentForResult[1];
        waitUntil("the voice call starts", () -> (call[0] = shadowOf(home).getNextStartedActivityForResult()) != null);
        assertEquals(MainActivity.class.getName(), call[0].intent.getComponent().getClassName());
    }

    private CWebviewActivity openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CWebviewActivity.class)
                .putExtra("url", server.baseUrl() + "activities/call").putExtra("title", "");
        return Robolectric.buildActivity(CWebviewActivity.class, intent).setup().get();
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void theHomeworkChipOnlyStartsTheTeachersCall() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class, launcher).setup().get();
        MainFragment[] main = new MainFragment[1];
        waitUntil("the home page", () -> (main[0] = find(home.getSupportFragmentManager().getFragments(), MainFragment.class)) != null);
        main[0].handleBottomItem(new com.google.gson.Gson().fromJson("{\"module\":\"homework_explanation\",\"name\":\"作业讲解\"}",
                com.torrator.qingyan.bean.HomeBottomData.BottomData.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(K12Activity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNotEquals("发送内容不能为空！", ShadowToast.getTextOfLatestToast());
    }
}
