package com.torrator.qingyan.core.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.StandInTest;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.setting.AvatarModifyActivity;
import com.torrator.qingyan.setting.CWebviewActivity;
import com.torrator.qingyan.setting.SettingActivity;
import com.torrator.qingyan.setting.UserInfoSetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.util.ApiUrls;

public class SharedDialogsJobTest extends StandInTest {

    /** A web page opened from settings (feedback), the way SettingFragment opens it. */
    private static FullScreenWebViewContainerActivity pageFromSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_feedback).performClick();
        return Robolectric.buildActivity(FullScreenWebViewContainerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    @Test
    public void campaignPopupOnTheHomePage() {
        JsonObject star = new JsonObject();
        star.add("toasts", new Gson().toJsonTree(new String[]{"can_lottery"}));
        star.addProperty("can_lottery", true);
        star.addProperty("introduction", "集星星，抽好礼");
        star.addProperty("activity_url", server.baseUrl() + "activities/star");
        server.store().addActivity("zhiqi_star", star);

        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
        waitUntil("the popup", () -> popup(home) != null);
        ActivityDialogFragment popup = popup(home);
        assertEquals(R.drawable.icon_energy_star, shadowOf(popup.backgroundLayout.getBackground()).getCreatedFromResId());
        popup.emptyView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isAdded());

        // Shown once: the next start has no popup left.
        HomePagerActivity again = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(popup(again));
    }

    private static ActivityDialogFragment popup(HomePagerActivity home) {
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            Fragment popup = page.getChildFragmentManager().findFragmentByTag("zhiqi_star");
            if (popup != null) {
                return (ActivityDialogFragment) popup;
            }
        }
        return null;
    }

    @Test
    public void cameraPermissionIsExplainedWhileTheSystemAsks() {
        UserInfoSetActivity info = Robolectric.buildActivity(UserInfoSetActivity.class).setup().get();
        info.findViewById(R.id.rl_avatar).performClick();
        AvatarModifyActivity avatar = Robolectric.buildActivity(AvatarModifyActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        avatar.findViewById(R.id.tv_modify_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_modify_pic).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PermissionsDescriptionDialogFragment explained = (PermissionsDescriptionDialogFragment)
                avatar.getSupportFragmentManager().findFragmentByTag("tag_camera_permission_info");
        assertTrue(explained.getDialog().isShowing());
        assertEquals("摄像头权限使用说明", explained.titleView.getText().toString());
        String[] asked = shadowOf(avatar).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);

        // The user refuses: the explanation goes, no camera opens.
        avatar.onRequestPermissionsResult(shadowOf(avatar).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(explained.isAdded());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(avatar).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(avatar).getNextStartedActivityForResult());
    }

    /** The page starts a voice call (its "open_4o"): the call screen, started for its result. */
    private static Intent call(FullScreenWebViewContainerActivity page) {
        page.callNative("open_4o", "{\"type\":\"audio\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("com.torrator.qingyan.call.MainActivity", call.getComponent().getClassName());
        return call;
    }

    @Test
    public void voiceCallFeedbackAfterTheCall() {
        FullScreenWebViewContainerActivity page = pageFromSettings();
        // A call that never joined (duration 0) gets no feedback popup.
        shadowOf(page).receiveResult(call(page), Activity.RESULT_OK, new Intent().putExtra("param_voice_call_timestamp", 0L));
        assertNull(page.getSupportFragmentManager().findFragmentByTag("tag_voice_call_feedback_info"));

        // The call screen's result: 65 s in room-7.
        shadowOf(page).receiveResult(call(page), Activity.RESULT_OK, new Intent()
                .putExtra("param_voice_call_timestamp", 65_000L).putExtra("param_voice_call_room_id", "room-7"));
        VoiceCallFeedbackDialogFragment feedback = (VoiceCallFeedbackDialogFragment)
                page.getSupportFragmentManager().findFragmentByTag("tag_voice_call_feedback_info");
        assertEquals("通话时长：1分5秒", ((TextView) feedback.dialog.findViewById(R.id.tv_desc)).getText().toString());
        feedback.dialog.findViewById(R.id.iv_praise).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.praised);
        // It closes 2 s after the last tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(feedback.isAdded());
    }

    @Test
    public void voiceCallFeedbackStillTakesATapAfterTheScreenTurns() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_feedback).performClick();
        ActivityController<FullScreenWebViewContainerActivity> controller = Robolectric.buildActivity(
                FullScreenWebViewContainerActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        FullScreenWebViewContainerActivity page = controller.get();
        shadowOf(page).receiveResult(call(page), Activity.RESULT_OK, new Intent()
                .putExtra("param_voice_call_timestamp", 65_000L).putExtra("param_voice_call_room_id", "room-7"));

        controller.recreate();
        VoiceCallFeedbackDialogFragment feedback = (VoiceCallFeedbackDialogFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("tag_voice_call_feedback_info");
        assertTrue(feedback.getDialog().isShowing());
        feedback.getDialog().findViewById(R.id.iv_praise).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void festivalPopupLeadsToTheSchedulePage() {
        // "My agents" page, opened the way the history pane opens it.
        Intent toPage = new Intent(RuntimeEnvironment.getApplication(), CWebviewActivity.class)
                .putExtra("url", ApiUrls.getMyAgentsUrl()).putExtra("title", "我的智能体");
        CWebviewActivity page = Robolectric.buildActivity(CWebviewActivity.class, toPage).setup().get();
        page.callNative("goto_spring_main_page", "{\"from\":\"agent\"}");
        shadowOf(Looper.getMainLooper()).idle();
        FestivalActivity festival = Robolectric.buildActivity(FestivalActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("agent", festival.resolveType());
        festival.findViewById(R.id.tv_goto).performClick();
        Intent schedule = shadowOf(festival).getNextStartedActivity();
        assertEquals(FullScreenWebViewContainerActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals(ApiUrls.getFestivitiesScheduleUrl(), schedule.getStringExtra("url"));
        assertTrue(festival.isFinishing());
    }
}
