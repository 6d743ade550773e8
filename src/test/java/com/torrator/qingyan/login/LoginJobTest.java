package com.torrator.qingyan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.autofill.AutofillValue;
import android.widget.EditText;
import android.widget.TextView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.homepager.ChatPagerDarkModeActivity;
import com.torrator.qingyan.setting.ScreenSteps;
import com.torrator.qingyan.setting.SettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.auth.LoginUtils;
import app.dialog.LoadingDialogManager;
import app.util.AppConfig;
import server.Store;

public class LoginJobTest extends ScreenSteps {

    /** The login page as LoginActivity.gotoLoginActivity opens it (a guest taps something that needs an account). */
    private LoginActivity openLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("isShowBack", true);
        return open(LoginActivity.class, intent);
    }

    private static void home() {
        waitUntil("home", () -> started("com.torrator.qingyan.homepager.HomePagerActivity"));
        assertTrue(AppConfig.getInstance().isLoggedIn());
    }

    @Test
    public void phoneAndCodeSignIn() throws Exception {
        LoginActivity login = openLogin();
        EditText phone = login.findViewById(R.id.et_login_phone);
        phone.setText("1380030000");
        login.findViewById(R.id.tv_login_btn).performClick();
        assertEquals("请输入正确手机号", ((TextView) login.findViewById(R.id.tv_login_phone_tip)).getText().toString());
        phone.setText("13800300002");
        Thread.sleep(1100);
        login.findViewById(R.id.tv_login_btn).performClick();
        answerDialog(R.id.btn_pos);
        waitUntil("the code page", () -> login.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof LoginCheckFragment && f.isVisible()));
        LoginCheckFragment check = (LoginCheckFragment) login.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LoginCheckFragment).findFirst().get();
        ((EditText) check.requireView().findViewById(R.id.ev_code_input_view)).setText(server.store().codeFor("13800300002"));
        home();
        assertEquals(server.store().user("13800300002").id, AppConfig.getInstance().getUserId());
    }

    @Test
    public void weChatsAnswerBindsAPhoneAndSignsIn() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.iv_login_wechat).performClick();
        answerDialog(R.id.btn_pos);
        waitForToast("该手机未安装微信");
        answerFromWeChat("code-7");

        BindPhoneNumberActivity bind = follow(BindPhoneNumberActivity.class);
        EditText phone = bind.findViewById(R.id.et_login_phone);
        phone.setText("2380030001");
        assertFalse(bind.findViewById(R.id.tv_login_btn).isEnabled());
        phone.setText("13800300001");
        bind.findViewById(R.id.tv_login_btn).performClick();
        answerDialog(R.id.btn_pos);
        BindPhoneCodeCheckActivity check = follow(BindPhoneCodeCheckActivity.class);
        ((EditText) check.findViewById(R.id.ev_code_input_view)).setText(server.store().codeFor("13800300001"));
        check.findViewById(R.id.tv_signout_submit).performClick();
        waitForToast("手机号绑定成功");
        home();
        assertEquals("wx-code-7", server.store().user("13800300001").wechatUnionId);
        assertEquals(server.store().user("13800300001").id, AppConfig.getInstance().getUserId());
    }

    @Test
    public void onceSignedInByWeChatTheLoginPageTakesNoLaterCode() throws Exception {
        LoginUtils.requestCaptcha("13823004302");
        LoginUtils.loginWithPhone("13823004302", server.store().codeFor("13823004302"));
        server.store().user("13823004302").wechatUnionId = "wx-code-8";
        openLogin();
        answerFromWeChat("code-8");
        home();
        answerFromWeChat("code-9"); // the next code is another page's (binding WeChat to an account)
        assertFalse(LoadingDialogManager.getInstance().visible);
    }

    @Test
    public void oneClickLoginFallsBackToTheLoginPage() {
        // A guest on a page that needs an account: one-click login first (JVerification), then the login page
        ChatPagerDarkModeActivity page = open(ChatPagerDarkModeActivity.class);
        follow(LoginActivity.class);
        assertTrue(page.isFinishing());
    }

    /** Types like a keyboard, a character at a time (PasswordEditText keeps the real text from each key). */
    @Test
    public void theLetterPopupGoesWhenTheAreaListTakesTheGesture() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.ll_select_country_code).performClick();
        View bar = follow(AreaSelectActivity.class).findViewById(R.id.side_bar);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 10, 5, 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void typeIn(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    @Test
    public void aSchoolAccountChangesItsPassword() throws Exception {
        Store.User school = server.store().addEduAccount("school-007", "start123");
        openLogin();
        // The account page's message (LoginAccountFragment posts it; nothing in the app opens that page)
        EventBus.getDefault().post(new LoginEvent(LoginEvent.GOTO_ACCOUNT_LOGIN, "school-007", "123"));
        waitForToast("账号或密码错误，请重新输入");
        EventBus.getDefault().post(new LoginEvent(LoginEvent.GOTO_ACCOUNT_LOGIN, "school-007", "start123"));
        home();

        open(SettingActivity.class).findViewById(R.id.tv_edit_password).performClick();
        AuthenticationActivity check = follow(AuthenticationActivity.class);
        PasswordEditText current = check.findViewById(R.id.et_verify_password);
        typeIn(current, "start124");
        check.findViewById(R.id.tv_verify_pwd_btn).performClick();
        waitForToast("密码错误");
        typeIn(current, "start123");
        check.findViewById(R.id.tv_verify_pwd_btn).performClick();
        SetupNewPasswordActivity setup = follow(SetupNewPasswordActivity.class);
        typeIn(setup.findViewById(R.id.et_new_password), "better456");
        typeIn(setup.findViewById(R.id.et_new_password_again), "better456");
        setup.findViewById(R.id.tv_confirm_pwd_btn).performClick();
        waitForToast("已重置密码，请重新登录");
        assertEquals("better456", school.password);
        assertFalse(AppConfig.getInstance().isLoggedIn());
    }

    @Test
    public void aPasswordFilledInAtOnceIsTheOneChecked() throws Exception {
        server.store().addEduAccount("school-008", "start123");
        openLogin();
        EventBus.getDefault().post(new LoginEvent(LoginEvent.GOTO_ACCOUNT_LOGIN, "school-008", "start123"));
        home();

        open(SettingActivity.class).findViewById(R.id.tv_edit_password).performClick();
        AuthenticationActivity check = follow(AuthenticationActivity.class);
        // A password manager fills the whole password in one change, not a key at a time.
        check.findViewById(R.id.et_verify_password).autofill(AutofillValue.forText("start123"));
        check.findViewById(R.id.tv_verify_pwd_btn).performClick();
        follow(SetupNewPasswordActivity.class);
    }
}
