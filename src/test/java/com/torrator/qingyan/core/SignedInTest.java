package com.torrator.qingyan.core;

import android.app.Activity;

import com.torrator.qingyan.StandInTest;
import com.torrator.qingyan.login.DirectLoginUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.auth.LoginUtils;
import app.util.AppConfig;

/** Tests whose job starts with a signed-in user: signs in the way the login screen does. */
public abstract class SignedInTest extends StandInTest {

    protected void signIn(String phone) throws Exception {
        RuntimeEnvironment.getApplication();
        LoginUtils.requestCaptcha(phone);
        JSONObject login = new JSONObject(LoginUtils.loginWithPhone(phone, server.store().codeFor(phone)));
        Activity loginScreen = Robolectric.buildActivity(Activity.class).setup().get();
        DirectLoginUtil.loginWithTokens(login.getString("access_token"), login.getString("refresh_token"), loginScreen);
        waitUntil("the signed-in user", () -> server.store().user(phone).id.equals(AppConfig.getInstance().getUserId()));
    }
}
