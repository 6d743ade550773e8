package com.torrator.qingyan.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.PrivacyWebViewActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.setting.PrivacyDialog;
import com.torrator.qingyan.setting.ScreenSteps;
import com.torrator.qingyan.setting.SettingActivity;
import com.torrator.qingyan.update.UpdateUtils;
import com.torrator.qingyan.upload.UploadProgressDialog;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.AppConfig;

public class FirstStartJobTest extends ScreenSteps {
    @Rule
    public TestName name = new TestName();

    @Override
    protected boolean consented() {
        return !name.getMethodName().startsWith("firstStart");
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void firstStartAsksForConsentShowsThePolicyAndRestartsOnceAgreed() {
        Robolectric.buildActivity(HomePagerActivity.class, launcher()).create();
        PrivacyActivity privacy = follow(PrivacyActivity.class);
        PrivacyDialog dialog = (PrivacyDialog) privacy.getSupportFragmentManager().findFragmentByTag("privacy");

        TextView tips = dialog.getView().findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        int policy = text.toString().indexOf(privacy.getString(R.string.privacy_tips_key2));
        text.getSpans(policy, policy + 1, ClickableSpan.class)[0].onClick(tips);
        PrivacyWebViewActivity page = follow(PrivacyWebViewActivity.class);
        assertEquals(privacy.getString(com.torrator.qingyan.core.widget.R.string.privacy_url),
                shadowOf((android.webkit.WebView) page.findViewById(R.id.origin_webview)).getLastLoadedUrl());

        // Back does not pass the question by.
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(AppConfig.getInstance().isPrivacyAgreed(privacy));

        dialog.getView().findViewById(R.id.btn_enter).performClick();
        assertTrue(AppConfig.getInstance().isPrivacyAgreed(privacy));
        assertTrue(started(ProcessPhoenix.class.getName()));
    }

    @Test
    public void homeOffersANewReleaseAndInstallsWhatItDownloaded() throws Exception {
        byte[] apk = "stand-in package 2.0".getBytes();
        offerAndAgree(server.store().addFile("app.apk", "application/vnd.android.package-archive", apk), md5(apk), () -> {
            waitUntil("the installer", FirstStartJobTest::installerStarted);
            assertEquals(apk.length, new File(UpdateUtils.getDefaultApkPath()).length());
        });
    }

    @Test
    public void aDownloadThatFailsItsChecksumIsReportedAndNotInstalled() throws Exception {
        byte[] apk = "stand-in package 2.0".getBytes();
        offerAndAgree(server.store().addFile("app.apk", "application/vnd.android.package-archive", apk), md5("other".getBytes()), () -> {
            String failed = RuntimeEnvironment.getApplication().getString(R.string.updata_down_error);
            waitUntil("the failure notice", () -> failed.equals(latestNotificationTitle()));
            assertFalse(installerStarted());
        });
    }

    @Test
    public void aPageUploadsPicturesWithProgressAndFiltersWhatIsTooMany() throws Exception {
        signIn("13800300001");
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.tv_feedback).performClick();
        FullScreenWebViewContainerActivity page = follow(FullScreenWebViewContainerActivity.class);
        Object bridge = shadowOf(com.torrator.qingyan.setting.WebPageJobTest.webView(page.getWindow().getDecorView()))
                .getJavascriptInterface("ChatglmOpenJSBridge");
        bridge.getClass().getMethod("callNative", String.class, String.class)
                .invoke(bridge, "upload_img_video", "{\"multimedia_file_num\":2}");
        shadowOf(Looper.getMainLooper()).idle();

        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().setData(picture(page, "a.png"));
        picked.setClipData(ClipData.newRawUri("", picture(page, "b.png")));
        picked.getClipData().addItem(new ClipData.Item(picture(page, "c.png")));
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, picked);
        page.getSupportFragmentManager().executePendingTransactions();
        UploadProgressDialog progress = (UploadProgressDialog) page.getSupportFragmentManager().findFragmentByTag("upload_img_video_progress");
        assertEquals(page.getString(R.string.upload_progress_status, 0, 2), progress.statusView.getText().toString());
        waitForToast(page.getString(R.string.upload_result_all_success));
        assertTrue(ShadowToast.showedToast("最多支持2张，超出部分已过滤"));
        assertFalse(progress.isAdded());
        String script = shadowOf(com.torrator.qingyan.setting.WebPageJobTest.webView(page.getWindow().getDecorView())).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:ChatglmOpenNativeBridge.calljs('upload_img_video_callback', "));
        assertTrue(script, java.net.URLDecoder.decode(script, "UTF-8").contains(server.baseUrl().replace("/", "\\/") + "files\\/"));
    }

    private static Uri picture(Context context, String name) throws Exception {
        File f = new File(context.getCacheDir(), name);
        Files.write(f.toPath(), ("picture " + name).getBytes());
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
    }

    /**
     * A release is published; the launcher opens home, which checks for it half a second later and offers it; the
     * user agrees. The release is withdrawn afterwards (the stand-in serves every test of the run).
     */
    private void offerAndAgree(String path, String md5, Runnable then) {
        JsonObject r = new JsonObject();
        r.addProperty("id", name.getMethodName());
        r.addProperty("title", "2.0 更新");
        r.addProperty("description", "新版本");
        r.addProperty("version", "2.0");
        r.addProperty("vercode", 2_000_000);
        r.addProperty("url", server.baseUrl() + path);
        r.addProperty("md5", md5);
        r.addProperty("updatetype", 0);
        server.store().addRelease(r);
        try {
            UpdateUtils.mUpdateInfoChecked = false; // a new process has not checked yet
            Robolectric.buildActivity(HomePagerActivity.class, launcher()).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Dialog[] offer = new Dialog[1];
            waitUntil("the update dialog", () -> (offer[0] = updateDialog()) != null);
            offer[0].findViewById(R.id.tv_confirm_ok).performClick();
            then.run();
        } finally {
            server.store().removeRelease(name.getMethodName());
        }
    }

    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.tv_confirm_title);
            if (d.isShowing() && title != null && "2.0 更新".equals(title.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    private static boolean installerStarted() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if ("application/vnd.android.package-archive".equals(i.getType())) {
                return true;
            }
        }
        return false;
    }

    private static String latestNotificationTitle() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(R.mipmap.ic_launcher);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
