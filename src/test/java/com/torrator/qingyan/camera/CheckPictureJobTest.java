package com.torrator.qingyan.camera;

import com.torrator.qingyan.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torrator.qingyan.bean.haipai.ImageToTextData;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.home.MainFragment;
import com.torrator.qingyan.homepager.HomePagerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = CameraStandIn.Sensor.class, instrumentedPackages = "androidx.camera.core")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckPictureJobTest extends CameraStandIn {

    /** The scan-a-question screen asked for the question's text; returns the crop screen it opens. */
    private static RectCropImageActivity scanAndCrop(CameraPreviewActivity scan, java.io.File page) {
        CameraStandIn.page = page;
        waitUntil("the camera bound", () -> scan.findViewById(R.id.ivFlashLight).getVisibility() == View.VISIBLE);
        CameraStandIn.tap(scan.findViewById(R.id.ivCapture));
        waitUntil("the crop screen", () -> shadowOf(scan).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(scan).peekNextStartedActivityForResult().intent;
        RectCropImageActivity cropper = Robolectric.buildActivity(RectCropImageActivity.class, crop).setup().get();
        waitUntil("the picture to crop", () -> cropper.findViewById(R.id.ivPic) != null
                && ((android.widget.ImageView) cropper.findViewById(R.id.ivPic)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        return cropper;
    }

    private static CameraPreviewActivity openScan() {
        CameraStandIn.install(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity.class)
                .putExtra("scanResultType", "text").putExtra("edu_source", "english_read_req");
        return Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void questionIsScannedCroppedAndRead() throws Exception {
        CameraPreviewActivity scan = openScan();
        RectCropImageActivity cropper = scanAndCrop(scan, CameraStandIn.drawPage(scan, "reading.jpg", 2));
        Intent crop = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertTrue(crop.getFloatExtra("bottom_position", -1) > 0.5f);

        CameraStandIn.tap(cropper.findViewById(R.id.tvFinish));
        waitUntil("the text read", cropper::isFinishing);
        shadowOf(scan).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
        ImageToTextData text = shadowOf(scan).getResultIntent().getParcelableExtra("value_image_to_text");
        assertTrue(text.getText(), text.getText().contains("8 行文字"));
    }

    @Test
    public void animatedPictureFromTheAlbumIsRefused() throws Exception {
        CameraPreviewActivity scan = openScan();
        waitUntil("the camera bound", () -> scan.findViewById(R.id.ivFlashLight).getVisibility() == View.VISIBLE);
        CameraStandIn.tap(scan.findViewById(R.id.albumContainer));
        Intent album = shadowOf(scan).getNextStartedActivityForResult().intent;
        java.io.File gif = new java.io.File(scan.getCacheDir(), "sticker.gif");
        java.nio.file.Files.write(gif.toPath(), "GIF89a".getBytes());
        shadowOf(scan).receiveResult(album, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(gif)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不支持该格式文件，请尝试其他格式", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(scan).peekNextStartedActivityForResult() == null && !scan.isFinishing());
    }

    @Test
    public void pageIsPreviewedRetakenAndDeleted() throws Exception {
        CustomCameraActivity camera = CameraStandIn.openCamera("mode_full");
        CameraStandIn.tap(camera.findViewById(R.id.tvCorrectWork));
        CameraStandIn.tap(camera.findViewById(R.id.tvTabMultiPage));
        // the lens was covered: the page can't be read
        CameraStandIn.page = CameraStandIn.drawPage(camera, "covered.jpg", -1);
        CameraStandIn.tap(camera.findViewById(R.id.ivCapture));
        RecyclerView list = camera.findViewById(R.id.rcvList);
        waitUntil("the page in the list", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        // its preview offers to take it again
        CameraStandIn.tap(list.getChildAt(0).findViewById(R.id.ivItemPic));
        Intent previewIntent = shadowOf(camera).getNextStartedActivity();
        QuestionPreviewActivity preview = Robolectric.buildActivity(QuestionPreviewActivity.class, previewIntent).setup().get();
        assertEquals(preview.getString(R.string.camera_page_indicator, 1, 1), ((TextView) preview.findViewById(R.id.tvPageIndex)).getText().toString());
        AMWebview tips = preview.findViewById(R.id.amWebViewErrorTips);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.errorTipsContainer).getVisibility());
        // the tips page's "take it again" button
        ((ImagePagerAdapter.JsBridge) shadowOf(tips.getWebView()).getJavascriptInterface("ChatglmOpenJSBridge"))
                .callNative("goto_photo_single_problem", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.isFinishing());

        // the camera opens the retake camera; the new picture replaces the page and is read
        waitUntil("the retake camera", () -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        Intent retakeIntent = shadowOf(camera).getNextStartedActivityForResult().intent;
        CameraRetakeActivity retake = Robolectric.buildActivity(CameraRetakeActivity.class, retakeIntent).setup().get();
        CameraStandIn.page = CameraStandIn.drawPage(camera, "again.jpg", 1);
        waitUntil("the retake camera bound", () -> { CameraStandIn.tap(retake.findViewById(R.id.ivCapture)); return retake.isFinishing(); });
        shadowOf(camera).receiveResult(retakeIntent, Activity.RESULT_OK, shadowOf(retake).getResultIntent());
        waitUntil("the page read", () -> camera.findViewById(R.id.tvConfirm).getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getItemCount());

        // deleted from its preview, the page leaves the list
        CameraStandIn.tap(list.getChildAt(0).findViewById(R.id.ivItemPic));
        preview = Robolectric.buildActivity(QuestionPreviewActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        CameraStandIn.tap(preview.findViewById(R.id.ivDeleteCurrent));
        CameraStandIn.tap(ShadowDialog.getLatestDialog().findViewById(com.torrator.qingyan.R.id.btn_pos));
        waitUntil("the page gone", () -> list.getAdapter().getItemCount() == 0);
        assertTrue(preview.isFinishing());
        assertEquals(View.GONE, camera.findViewById(R.id.tvConfirm).getVisibility());
    }

    @Test
    public void previewFollowsASwipeWhileOffline() throws Exception {
        CustomCameraActivity camera = CameraStandIn.openCamera("mode_full");
        CameraStandIn.tap(camera.findViewById(R.id.tvCorrectWork));
        CameraStandIn.tap(camera.findViewById(R.id.tvTabMultiPage));
        RecyclerView list = camera.findViewById(R.id.rcvList);
        for (int n = 1; n <= 2; n++) {
            CameraStandIn.page = CameraStandIn.drawPage(camera, "page" + n + ".jpg", 1);
            CameraStandIn.tap(camera.findViewById(R.id.ivCapture));
            int pages = n;
            waitUntil("the page in the list", () -> list.getAdapter().getItemCount() == pages && list.getChildCount() == pages);
        }
        CameraStandIn.tap(list.getChildAt(0).findViewById(R.id.ivItemPic));
        QuestionPreviewActivity preview = Robolectric.buildActivity(QuestionPreviewActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();

        // offline, the user swipes to the second page: the indicator follows it
        shadowOf((android.net.ConnectivityManager) preview.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((androidx.viewpager.widget.ViewPager) preview.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(preview.getString(R.string.camera_page_indicator, 2, 2), ((TextView) preview.findViewById(R.id.tvPageIndex)).getText().toString());
    }

    @Test
    public void albumPictureOfAQuestionIsCutOutAndUploaded() throws Exception {
        signIn("13800138006");
        CameraStandIn.install(RuntimeEnvironment.getApplication());
        // the client config the app keeps: the home assistant reads questions in album pictures
        app.util.AppConfig.getInstance().setCustomCamera("{\"common_ocr_list_new\":[\"65940acff94777010aa6b796\"]}");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class, launcher).setup().get();
        waitUntil("the home page", () -> find(home.getSupportFragmentManager(), MainFragment.class) != null);
        MainFragment chat = find(home.getSupportFragmentManager(), MainFragment.class);
        shadowOf(home).clearNextStartedActivities();

        // the photo panel album entry
        CameraStandIn.tap(chat.photoOperateLayout.findViewById(com.torrator.qingyan.R.id.llAlbum));
        Intent album = shadowOf(home).getNextStartedActivityForResult().intent;
        java.io.File picture = CameraStandIn.drawPage(home, "album.jpg", 1);
        shadowOf(home).receiveResult(album, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        waitUntil("the question found", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent cut = shadowOf(home).getNextStartedActivityForResult().intent;
        HandleCaptureImageActivity screen = Robolectric.buildActivity(HandleCaptureImageActivity.class, cut).setup().get();
        waitUntil("the picture and its box", () -> !((com.torrator.qingyan.ui.RectangleRangeSelectionView) screen.findViewById(R.id.rectangleView)).getSelectedRegions().isEmpty());
        CameraStandIn.tap(screen.findViewById(R.id.ivFinish));
        waitUntil("the question uploaded", screen::isFinishing);
        // the cut-out question, uploaded to the server, goes back to the chat page
        JSONObject question = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("key_output_data"));
        assertTrue(question.getJSONArray("img_urls").getJSONObject(0).getString("question_url").startsWith(server.baseUrl() + "files/"));
    }
}
