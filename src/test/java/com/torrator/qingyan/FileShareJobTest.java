package com.torrator.qingyan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.torrator.qingyan.setting.CWebviewActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import app.util.ShareJobTest;

/** AMFileProvider hands out a content URI for the image the app saved, and it opens the same bytes. */
// The Weibo SDK's device-fingerprint part is a native library for phones: instrumented, its loading and native calls do nothing here.
@Config(instrumentedPackages = "com.weibo.ssosdk")
public class FileShareJobTest extends StandInTest {

    @Test
    public void anImageSharedToWeChatGoesAsAContentUriOfTheSavedBytes() throws Exception {
        byte[] png = ShareJobTest.poster();
        String imageUrl = server.baseUrl() + server.store().addFile("poster.png", "image/png", png);
        ShareJobTest.installWeChat();

        CWebviewActivity page = ShareJobTest.openPage(server.baseUrl() + "posts/1");
        page.callNative("universalShare", "{\"type\":\"moments\",\"mediaType\":\"image\",\"imageUrl\":\"" + imageUrl + "\"}");
        SendMessageToWX.Req req = ShareJobTest.sentToWeChat();

        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        Uri shared = Uri.parse(((WXImageObject) req.message.mediaObject).imagePath);
        assertEquals("content", shared.getScheme());
        assertEquals("com.torrator.qingyan.fileprovider", shared.getAuthority());
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(shared);
        assertArrayEquals(png, in.readAllBytes());
    }

    @Test
    public void aShareWithoutAnImageSavesAndSendsNothing() throws Exception {
        ShareJobTest.installWeChat();
        CWebviewActivity page = ShareJobTest.openPage(server.baseUrl() + "posts/1");
        page.callNative("universalShare", "{\"type\":\"moments\",\"mediaType\":\"image\",\"imageUrl\":\"\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Pictures").exists());
    }
}
