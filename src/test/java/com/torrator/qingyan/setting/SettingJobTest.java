package com.torrator.qingyan.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.torrator.qingyan.EnvirSettingActivity;
import com.torrator.qingyan.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppConfig;

public class SettingJobTest extends ScreenSteps {

    /** The side pane's settings button opens SettingActivity (HistoryPageFragment's intent). */
    private SettingActivity openSettings() {
        return open(SettingActivity.class);
    }

    @Test
    public void settingsShowTheProfileThenLogOut() throws Exception {
        signIn("13800100001");
        SettingActivity settings = openSettings();
        TextView name = settings.findViewById(R.id.tv_user_name);
        waitUntil("the profile's nickname", () -> "用户0001".equals(name.getText().toString()));
        assertEquals("非会员", ((TextView) settings.findViewById(R.id.tv_user_vip_tip)).getText().toString());

        settings.findViewById(R.id.tv_logout).performClick();
        answerDialog(R.id.tv_confirm_ok);
        waitUntil("home, signed out", () -> started("com.torrator.qingyan.homepager.HomePagerActivity")
                && "".equals(AppConfig.getInstance().getToken()));
        assertFalse(AppConfig.getInstance().isLoggedIn());
        assertEquals("", AppConfig.getInstance().getToken());
    }

    @Test
    public void darkModeIsStoredAndTheAppRestarts() throws Exception {
        signIn("13800100002");
        openSettings().findViewById(R.id.ll_darkmode).performClick();
        DarkmodeActivity dark = follow(DarkmodeActivity.class);
        dark.findViewById(R.id.ll_dark_light).performClick();
        assertNull("the mode in use asks for no restart", ShadowDialog.getLatestDialog());
        dark.findViewById(R.id.ll_dark_night).performClick();
        answerDialog(R.id.btn_pos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(started(ProcessPhoenix.class.getName()));
        assertEquals(2, AppConfig.getInstance().getDarkModeSetting(dark));
    }

    @Test
    public void theTermsPageOpensOnAnAddressOfNoRealSite() throws Exception {
        signIn("13800100004");
        openSettings().findViewById(R.id.tv_agreement).performClick();
        CWebviewActivity terms = follow(CWebviewActivity.class);
        String url = shadowOf(WebPageJobTest.webView(terms.getWindow().getDecorView())).getLastLoadedUrl();
        assertEquals(url, "example.com", Uri.parse(url).getHost());
    }

    @Test
    public void theEnvironmentPageRefusesABadAddressAndStoresAGoodOne() throws Exception {
        signIn("13800100003");
        openSettings().findViewById(R.id.ll_environment_change).performClick();
        EnvirSettingActivity envir = follow(EnvirSettingActivity.class);
        EditText url = envir.findViewById(R.id.et_envir_base_url);
        url.setText("127.0.0.1:9");
        envir.findViewById(R.id.tv_envir_apply).performClick();
        waitForToast(envir.getString(R.string.envir_url_invalid));
        assertEquals(server.baseUrl(), AppConfig.getInstance().getBaseUrl());

        url.setText("http://127.0.0.1:9/");
        envir.findViewById(R.id.tv_envir_apply).performClick();
        waitUntil("the restart", () -> started(ProcessPhoenix.class.getName()));
        assertEquals("http://127.0.0.1:9/", AppConfig.getInstance().getBaseUrl());
    }
}
