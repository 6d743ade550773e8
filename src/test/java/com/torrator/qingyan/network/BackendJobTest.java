package com.torrator.qingyan.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.torrator.qingyan.StandInTest;
import com.torrator.qingyan.bean.LoginData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import app.auth.LoginUtils;
import app.util.AppConfig;
import server.Store;

/** The app's network layer (AMServer over RetrofitClient, LoginUtils, TokenRefresher) to the stand-in and back. */
public class BackendJobTest extends StandInTest {

    @Test
    public void guestThenPhoneSignInThenTheKeptProfile() throws Exception {
        RuntimeEnvironment.getApplication();
        AtomicReference<LoginData> guest = new AtomicReference<>();
        AMServer.getGuestInfoNoLogin("{}", new AMRetrofitCallback<LoginData>() {
            @Override
            public void success(LoginData data) {
                guest.set(data);
            }

            @Override
            public void failed(int errorCode, String errMsg) {
            }
        });
        waitUntil("the guest's tokens", () -> guest.get() != null);
        assertFalse(guest.get().has_login);

        String phone = "13800500001";
        LoginUtils.requestCaptcha(phone);
        assertEquals("", LoginUtils.loginWithPhone(phone, "x" + server.store().codeFor(phone)));
        waitUntil("the server's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject login = new JSONObject(LoginUtils.loginWithPhone(phone, server.store().codeFor(phone)));

        // The app's return to the foreground: the stored tokens are refreshed, then the profile is fetched
        LoginUtils.saveTokens(login.getString("access_token"), login.getString("refresh_token"));
        LoginUtils.refreshToken(null);
        Store.User kept = server.store().user(phone);
        waitUntil("the kept profile", () -> kept.id.equals(AppConfig.getInstance().getUserId()));
        assertEquals(kept.nickname, AppConfig.getInstance().getNickname());
        assertNotEquals(login.getString("access_token"), AppConfig.getInstance().getAccessToken(RuntimeEnvironment.getApplication()));
    }
}
