package com.torrator.qingyan.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.torrator.qingyan.CustomCameraActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.StandInTest;
import com.torrator.qingyan.call.k12.K12Activity;
import com.torrator.qingyan.home.MainFragment;
import com.torrator.qingyan.homepager.HomeChatFragment;
import com.torrator.qingyan.homepager.HomePagerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** The AI teacher's call (call/k12): a photo taken during the call goes to the teacher. */
public class K12PhotoJobTest extends StandInTest {

    @Test
    public void aPhotoTakenDuringTheTeachersCallIsUploadedAndSentIntoTheRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class, launcher).setup().get();
        MainFragment[] main = new MainFragment[1];
        waitUntil("the home page", () -> (main[0] = find(home.getSupportFragmentManager().getFragments(), MainFragment.class)) != null);
        main[0].inputEditText.setText("讲讲这道题");
        main[0].sendButton.performClick();
        HomeChatFragment[] chat = new HomeChatFragment[1];
        waitUntil("the chat page", () -> (chat[0] = find(home.getSupportFragmentManager().getFragments(), HomeChatFragment.class)) != null
                && chat[0].homeFragment != null && chat[0].homeFragment.getView() != null);
        chat[0].homeFragment.callNative("open_ai_teacher", "");
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        K12Activity call = Robolectric.buildActivity(K12Activity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil("the call joins its room", () -> call.rtcEngine != null && call.rtcEngine.isInChannel());
        CallJobTest.Agent teacher = new CallJobTest.Agent();
        teacher.rtc.join(call.getRoomId(), "teacher", "agent-token");
        waitUntil("the teacher joins", () -> teacher.heard.contains("joined"));

        call.findViewById(R.id.mute_camera_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该设备无摄像头，不能调起相机", ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        call.findViewById(R.id.mute_camera_btn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(call).getNextStartedActivityForResult();
        assertEquals(CustomCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "question.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap page = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.WHITE);
            page.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(call).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil("the teacher gets the photo", () -> teacher.heard.stream().anyMatch(h -> h.contains("imgUrl")));
        String sent = teacher.heard.stream().filter(h -> h.contains("imgUrl")).findFirst().get();
        String url = new JSONObject(sent.substring("message ".length())).getString("content");
        assertTrue(url, url.startsWith(server.baseUrl() + "files/"));
        assertTrue(teacher.heard.contains("message {\"type\":\"photo\",\"content\":\"finish\"}"));

        call.findViewById(R.id.hangup_btn).performClick();
        waitUntil("the call ends", call::isFinishing);
        teacher.rtc.destroy();
    }
}
