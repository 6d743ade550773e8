package com.torrator.qingyan.camera;

import com.torrator.qingyan.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.camera3.CameraMode;
import camera.overlay.CaptureQuestionTipsDialog;

@Config(shadows = CameraStandIn.Sensor.class, instrumentedPackages = "androidx.camera.core")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotographQuestionJobTest extends CameraStandIn {

    private CustomCameraActivity openCamera() {
        return CameraStandIn.openCamera("mode_full");
    }

    private static String title(CustomCameraActivity camera) {
        return ((TextView) camera.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void photographQuestionInEachMode() throws Exception {
        CustomCameraActivity camera = openCamera();
        assertEquals(camera.getString(R.string.camera_qy_camera), title(camera));

        // flash: off -> on
        CameraStandIn.tap(camera.findViewById(R.id.ivFlashLight));
        waitUntil("the flash on", () -> shadowOf(((android.widget.ImageView) camera.findViewById(R.id.ivFlashLight)).getDrawable())
                .getCreatedFromResId() == R.drawable.icon_flash_open);

        // zoom: a pinch on the preview
        View preview = camera.findViewById(R.id.previewView);
        pinch(preview);
        assertTrue(ProcessCameraProvider.getInstance(camera).get().getAvailableCameraInfos().get(0).getZoomState().getValue().getZoomRatio() > 1.5f);

        // capture question tab: one question
        CameraStandIn.tap(camera.findViewById(R.id.tvCaptureQuestion));
        waitUntil("the one-question mode", () -> title(camera).equals(camera.getString(R.string.camera_capture_one_question)));
        CameraStandIn.page = CameraStandIn.drawPage(camera, "question.jpg", 1);
        CameraStandIn.tap(camera.findViewById(R.id.ivCapture));
        waitUntil("the question cut out", () -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        Intent cut = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(HandleCaptureImageActivity.class.getName(), cut.getComponent().getClassName());
        JSONObject boxes = new JSONObject(cut.getStringExtra("key_input_data"));
        assertEquals(1, boxes.getJSONArray("regionList").length());

        // correct work tab, several pages: the page shows in the captured list
        CameraStandIn.tap(camera.findViewById(R.id.tvCorrectWork));
        waitUntil("the correct-work mode", () -> title(camera).equals(camera.getString(R.string.camera_correct_one_page)));
        CameraStandIn.tap(camera.findViewById(R.id.tvTabMultiPage));
        waitUntil("the multi-page mode", () -> title(camera).equals(camera.getString(R.string.camera_correct_multi_page)));
        CameraStandIn.page = CameraStandIn.drawPage(camera, "homework.jpg", 2);
        CameraStandIn.tap(camera.findViewById(R.id.ivCapture));
        RecyclerView list = camera.findViewById(R.id.rcvList);
        waitUntil("the page read and shown in the captured list", () -> list.getAdapter().getItemCount() == 1
                && camera.findViewById(R.id.tvConfirm).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.capturedList).getVisibility());

        // the pages go back to the chat that opened the camera
        // The page may be read within a second of the capture's tap, which the click throttle would swallow.
        app.util.ClickThrottle.lastActionTime = 0;
        CameraStandIn.tap(camera.findViewById(R.id.tvConfirm));
        assertTrue(camera.isFinishing());
        JSONObject pages = new JSONObject(shadowOf(camera).getResultIntent().getStringExtra("key_output_data"));
        assertTrue(pages.getJSONArray("page_img_urls").getJSONObject(0).getString("page_url").startsWith(server.baseUrl() + "files/"));
    }

    @Test
    public void blankPageIsNoQuestion() throws Exception {
        CustomCameraActivity camera = openCamera();
        CameraStandIn.tap(camera.findViewById(R.id.tvCaptureQuestion));
        CameraStandIn.page = CameraStandIn.drawPage(camera, "blank.jpg", 0);
        CameraStandIn.tap(camera.findViewById(R.id.ivCapture));
        waitUntil("the capture tips", () -> ShadowDialog.getLatestDialog() instanceof CaptureQuestionTipsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(camera).peekNextStartedActivityForResult());
    }

    @Test
    public void aSwipeBetweenModesLiftedNearTheBottomEndsTheDrag() {
        CustomCameraActivity camera = openCamera();
        View layout = camera.findViewById(R.id.dispatchLayout);
        ViewPager2 pager = camera.findViewById(R.id.viewPager);
        float w = layout.getWidth(), h = layout.getHeight();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.7f, h / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * 0.5f, h / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, w * 0.4f, h - 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.4f, h - 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(ViewPager2.SCROLL_STATE_IDLE, pager.getScrollState());
    }

    private static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        float[][] steps = {{100, 100}, {80, 120}, {40, 160}, {10, 190}};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
        for (int s = 0; s < steps.length; s++) {
            MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[2];
            c[0] = new MotionEvent.PointerCoords();
            c[0].x = steps[s][0];
            c[0].y = steps[s][0];
            c[1] = new MotionEvent.PointerCoords();
            c[1].x = steps[s][1] + 100;
            c[1].y = steps[s][1] + 100;
            int action = s == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (s + 1), action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
