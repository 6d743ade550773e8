package com.torrator.qingyan.core.widget.photoview.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.setting.SettingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;

public class ImagePreviewJobTest extends SignedInTest {

    private static byte[] picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static void swipeLeft(NoTouchExceptionViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float[] xs = {pager.getWidth() * 0.9f, pager.getWidth() * 0.7f, pager.getWidth() * 0.4f, pager.getWidth() * 0.1f};
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, xs[3], y, 0));
    }

    @Test
    public void showsSeveralImagesSwipesAndSavesOne() throws Exception {
        signIn("13800005002");
        byte[] green = picture(Color.GREEN);
        String first = server.baseUrl() + server.store().addFile("first.png", "image/png", picture(Color.RED));
        String second = server.baseUrl() + server.store().addFile("second.png", "image/png", green);
        // A page opened from settings (feedback) asks to preview its pictures through the JS bridge.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_feedback).performClick();
        FullScreenWebViewContainerActivity page = Robolectric.buildActivity(FullScreenWebViewContainerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        page.callNative("preview_image", new JSONObject().put("urlList", new JSONArray().put(first).put(second))
                .put("urlIndex", 0).toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PreviewDialogFragment preview = BigImagePreview.getPreviewDialog(page, false);
        assertEquals(2, preview.viewPager.getAdapter().getCount());
        waitUntil("both pictures", () -> preview.viewPager.findViewWithTag(1) != null
                && ((PhotoView) preview.viewPager.findViewWithTag(1).findViewById(R.id.photoView)).getDrawable() != null);

        swipeLeft(preview.viewPager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, preview.currentIndex);
        assertEquals(1, preview.viewPager.getCurrentItem());

        // Offline, the download is refused with the code's own answer.
        ConnectivityManager connectivity = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        preview.downloadIcon.performClick();
        waitUntil("the offline answer", () -> "网络错误，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(connectivity).setActiveNetworkInfo(online);

        preview.downloadIcon.performClick();
        waitUntil("the saved picture", () -> "下载成功，已保存至本地相册".equals(ShadowToast.getTextOfLatestToast()));
        // The gallery holds the picture swiped to.
        ContentResolver gallery = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor saved = gallery.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, null, null, null);
             InputStream in = gallery.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.moveToLast() ? saved.getLong(0) : -1))) {
            assertArrayEquals(green, in.readAllBytes());
        }
    }
}
