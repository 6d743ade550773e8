package com.torrator.qingyan.camera;

import com.torrator.qingyan.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torrator.qingyan.aiimage.AIEditActivity;
import com.torrator.qingyan.home.HomeFragment;
import com.torrator.qingyan.homepager.HomePagerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.util.AppConfig;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageJobTest extends CameraStandIn {

    /** The erase page opened without a picture (HomeFragment.enterAIEditPage with no imageUrl), a picture picked from the album. */
    private AIEditActivity openWithAlbumPicture(int width, int height) throws Exception {
        CameraStandIn.install(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AIEditActivity.class).putExtra("from_ai_image", false);
        AIEditActivity edit = Robolectric.buildActivity(AIEditActivity.class, intent).setup().get();
        CameraStandIn.tap(edit.findViewById(R.id.flEmpty));
        Intent album = shadowOf(edit).getNextStartedActivityForResult().intent;
        File picture = CameraStandIn.drawPage(edit, "photo.jpg", 2, width, height);
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return edit;
    }

    @Test
    public void aTextPageOnAnotherHostGetsNoAnswerFromTheBridge() {
        String foreign = server.baseUrl().replace("127.0.0.1", "localhost") + "imageAddText";
        Intent start = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.torrator.qingyan.ImageEditPageActivity")
                .putExtra("url", AppConfig.getInstance().webBaseUrl + "imageAddText").putExtra("hideBack", true);
        ImageEditPageActivity own = Robolectric.buildActivity(ImageEditPageActivity.class, start).setup().get();
        app.util.ClickThrottle.lastActionTime = 0;
        own.callNative("open_new_web", "{\"url\":\"" + foreign + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ImageEditPageActivity other = Robolectric.buildActivity(ImageEditPageActivity.class, shadowOf(own).getNextStartedActivity()).setup().get();
        android.content.ClipboardManager clip = (android.content.ClipboardManager) own.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        other.callNative("copy_to_clipboard", "{\"value\":\"x\"}");
        assertFalse(clip.hasPrimaryClip());
        own.callNative("copy_to_clipboard", "{\"value\":\"x\"}");
        assertEquals("x", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void markedAreaIsSentAsAnEraseRequest() throws Exception {
        AIEditActivity edit = openWithAlbumPicture(800, 600);
        waitUntil("the picture in the editor", () -> ((android.widget.ImageView) edit.findViewById(R.id.photoView)).getDrawable() != null);
        // a member may erase (test-only: the membership the store would have sold)
        AppConfig.getInstance().aiClearStatus = 2;

        View canvas = edit.findViewById(R.id.editContainer);
        long t = SystemClock.uptimeMillis();
        float cx = canvas.getWidth() / 2f;
        float cy = canvas.getHeight() / 2f;
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 40, cy, 0));
        for (int i = 1; i <= 8; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, cx - 40 + i * 10, cy + i * 2, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, cx + 40, cy + 16, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.findViewById(R.id.llRedo).isEnabled());

        CameraStandIn.tap(edit.findViewById(R.id.tvStartClear));
        waitUntil("the erase request", edit::isFinishing);
        JSONObject request = new JSONObject(shadowOf(edit).getResultIntent().getStringExtra("result_info"));
        assertEquals("erase_img", request.getString("editType"));
        assertTrue(request.getString("image_url").startsWith(server.baseUrl() + "files/"));
        // the mask the stand-in received holds the stroke: not one colour all over
        java.awt.image.BufferedImage mask = javax.imageio.ImageIO.read(new java.net.URL(request.getString("mask_url")));
        boolean marked = false;
        for (int x = 0; x < mask.getWidth() && !marked; x++) {
            for (int y = 0; y < mask.getHeight() && !marked; y++) {
                marked = mask.getRGB(x, y) != mask.getRGB(0, 0);
            }
        }
        assertTrue(marked);
    }

    @Test
    public void tooSmallPictureIsRefused() throws Exception {
        AIEditActivity edit = openWithAlbumPicture(640, 480);
        assertEquals(edit.getString(R.string.pic_too_small_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.flEmpty).getVisibility());
    }

    /** A picture the page saves goes to the gallery under one ".jpg", not a doubled one. */
    @Test
    public void aSavedPictureKeepsOneExtension() throws Exception {
        String picture = upload(CameraStandIn.drawPage(RuntimeEnvironment.getApplication(), "named.jpg", 1));
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), ImageEditPageActivity.class.getName())
                .putExtra("url", AppConfig.getInstance().webBaseUrl + "imageAddText?prompt=cat&imgUrl=" + picture + "&assistantId=65940acff94777010aa6b796");
        ImageEditPageActivity page = Robolectric.buildActivity(ImageEditPageActivity.class, intent).setup().get();
        page.callNative("save_image", new JSONObject().put("imageUrl", picture).toString());
        waitUntil("the saved picture", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        try (android.database.Cursor saved = page.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{android.provider.MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            assertTrue(saved.moveToLast());
            assertTrue(saved.getString(0), saved.getString(0).matches("[0-9a-f]{32}\\.jpg"));
        }
    }

    @Test
    public void posterPageSavesTheEditedPicture() throws Exception {
        // as the big-picture preview's poster button opens it (PreviewDialogFragment), on a picture the chat holds
        String picture = upload(CameraStandIn.drawPage(RuntimeEnvironment.getApplication(), "poster.jpg", 1));
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), ImageEditPageActivity.class.getName())
                .putExtra("url", AppConfig.getInstance().webBaseUrl + "imageAddText?prompt=cat&imgUrl=" + picture + "&assistantId=65940acff94777010aa6b796")
                .putExtra("hideBack", true);
        ImageEditPageActivity page = Robolectric.buildActivity(ImageEditPageActivity.class, intent).setup().get();
        android.webkit.WebView web = ((com.torrator.qingyan.core.webview.AMWebview) page.findViewById(R.id.wv_landing_amwebview)).getWebView();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "imageAddText?"));

        // the page's "save" with the edited picture
        page.callNative("save_image", new JSONObject().put("imageUrl", picture).toString());
        waitUntil("the page told", () -> shadowOf(web).getLastEvaluatedJavascript() != null);
        assertEquals("javascript:ChatglmOpenNativeBridge.calljs('appImageResult', '1')", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // a save the page sends without the picture's address is answered as failed
        page.callNative("save_image", "{}");
        waitUntil("the page told", () -> shadowOf(web).getLastEvaluatedJavascript().contains("'appImageResult', '0'"));
        assertEquals("javascript:ChatglmOpenNativeBridge.calljs('appImageResult', '0')", shadowOf(web).getLastEvaluatedJavascript());
    }

    /** A picture the page saves that can't be had is answered as failed, not as saved. */
    @Test
    public void aPictureThatCantBeHadIsAnsweredAsFailed() throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), ImageEditPageActivity.class.getName())
                .putExtra("url", AppConfig.getInstance().webBaseUrl + "imageAddText?prompt=cat&assistantId=65940acff94777010aa6b796");
        ImageEditPageActivity page = Robolectric.buildActivity(ImageEditPageActivity.class, intent).setup().get();
        android.webkit.WebView web = ((com.torrator.qingyan.core.webview.AMWebview) page.findViewById(R.id.wv_landing_amwebview)).getWebView();
        page.callNative("save_image", new JSONObject().put("imageUrl", server.baseUrl() + "files/gone/picture.png").toString());
        waitUntil("the page told", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("appImageResult"));
        assertEquals("javascript:ChatglmOpenNativeBridge.calljs('appImageResult', '0')", shadowOf(web).getLastEvaluatedJavascript());
    }

    /** The chat page's web layer asks for the edit page on a picture; the edited picture comes back to the chat. */
    @Test
    public void theChatPageOpensTheEditPage() throws Exception {
        signIn("13800147001");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class, launcher).setup().get();
        waitUntil("the chat page", () -> find(home.getSupportFragmentManager(), HomeFragment.class) != null);
        HomeFragment page = find(home.getSupportFragmentManager(), HomeFragment.class);
        HomeFragment bridge = (HomeFragment) shadowOf(page.webView.getWebView()).getJavascriptInterface("ChatglmOpenJSBridge");
        shadowOf(home).clearNextStartedActivities();
        bridge.callNative("showImageEditPage", new JSONObject().put("imageUrl", server.baseUrl() + "files/cat.png").toString());
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AIEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(server.baseUrl() + "files/cat.png", edit.getStringExtra("image_uri"));
        // the edit the page sends back goes to the chat page's web layer
        shadowOf(home).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("result_info", "{\"editType\":\"erase_img\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:ChatglmOpenNativeBridge.calljs('imageEditCallback', '%7B%22editType%22%3A%22erase_img%22%7D')",
                shadowOf(page.webView.getWebView()).getLastEvaluatedJavascript());
    }

    /** Puts a picture on the stand-in backend the way the chat's uploads do; returns its URL. */
    private String upload(File file) throws Exception {
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), okhttp3.RequestBody.create(file, okhttp3.MediaType.get("image/jpeg"))).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.baseUrl() + "productivity-api/file/chat_upload").post(body).build()).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("result").getString("file_url");
        }
    }
}
