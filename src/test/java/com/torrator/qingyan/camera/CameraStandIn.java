package com.torrator.qingyan.camera;

import com.torrator.qingyan.*;
import com.torrator.qingyan.core.SignedInTest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Size;
import android.view.View;

import androidx.camera.core.ImageCapture;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Executor;

import app.camera3.CameraMode;

/**
 * The camera is a device: Robolectric's camera service gets one back camera (with a flash unit and
 * 4x zoom) that CameraX finds and binds, and what its sensor would take is the page the test draws
 * (ImageCapture.takePicture writes that file where the app asked). Use with
 * {@code @Config(shadows = CameraStandIn.Sensor.class, instrumentedPackages = "androidx.camera.core")} on the job tests that extend it.
 */
public abstract class CameraStandIn extends SignedInTest {

    /** The page in front of the lens. */
    static File page;

    @Implements(ImageCapture.class)
    public static class Sensor {
        @Implementation
        protected void takePicture(ImageCapture.OutputFileOptions options, Executor executor, ImageCapture.OnImageSavedCallback callback) {
            try {
                Files.copy(page.toPath(), options.getFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(options.getFile()))));
        }
    }

    /** Installs the camera and grants the camera and album permissions the screens ask for. */
    static void install(Application app) {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics c = Shadow.extract(camera);
        c.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        c.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        c.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        c.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        c.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        c.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{0});
        // internal formats: 0x21 blob (JPEG), 0x22 private (preview), 0x23 YUV
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (int format : new int[]{0x21, 0x22, 0x23}) {
            sizes.addOutputSize(format, new Size(1280, 960)).addOutputSize(format, new Size(320, 240));
        }
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        ShadowCameraManager manager = Shadow.extract(app.getSystemService(Context.CAMERA_SERVICE));
        manager.addCamera("0", camera);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * The camera screen as the chat opens it (MainFragment.realOpenCustomCamera) after setting the factory's mode,
     * e.g. "mode_full" (the tabs), "mode_ocr_text", "mode_wrong_question_book"; waits till the camera is bound.
     */
    static CustomCameraActivity openCamera(String mode) {
        Application app = RuntimeEnvironment.getApplication();
        install(app);
        CameraIntentFactory.INSTANCE.setMode(mode);
        Intent intent = CameraIntentFactory.INSTANCE.createIntentForMode(app, "65940acff94777010aa6b796",
                "solving_by_photo", "mainchat_photo", "single", "url", "拍照解题", CameraMode.CommonMode.INSTANCE, "", "");
        CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class, intent).setup().get();
        waitUntil("the camera bound", () -> camera.findViewById(R.id.ivFlashLight).getVisibility() == View.VISIBLE);
        return camera;
    }

    /** Photographs the page: the shutter, then waits for the screen the camera opens for it. */
    static Intent shoot(CustomCameraActivity camera, File page) {
        CameraStandIn.page = page;
        tap(camera.findViewById(R.id.ivCapture));
        waitUntil("the next screen", () -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        return shadowOf(camera).getNextStartedActivityForResult().intent;
    }

    /** A user's tap: later than the last one by more than the buttons' 500 ms throttle. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws a white page with one block of four black lines per question (what the reading finds), as a JPEG; a
     * negative count gives an all-dark picture, as with the lens covered.
     */
    static File drawPage(Context context, String name, int questions) throws IOException {
        return drawPage(context, name, questions, 640, 480);
    }

    static File drawPage(Context context, String name, int questions, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(questions < 0 ? Color.BLACK : Color.WHITE);
        Paint ink = new Paint();
        ink.setColor(Color.BLACK);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < questions; i++) {
            for (int line = 0; line < 4; line++) {
                canvas.drawRect(60, 40 + i * 140 + line * 18, 580, 52 + i * 140 + line * 18, ink);
            }
        }
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The fragment of that type in the screen, once its view is made (the home page, the chat page). */
    static <T> T find(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        for (androidx.fragment.app.Fragment f : manager.getFragments()) {
            Object found = type.isInstance(f) && f.getView() != null ? f : f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (found != null) {
                return type.cast(found);
            }
        }
        return null;
    }
}
