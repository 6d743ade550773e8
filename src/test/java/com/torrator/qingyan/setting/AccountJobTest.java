package com.torrator.qingyan.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;

import org.junit.Test;

import java.time.Duration;

import app.util.AppConfig;

public class AccountJobTest extends ScreenSteps {

    /** A settings row, clicked the way the user does (the side pane opens SettingActivity). */
    private void clickInSettings(int row) {
        open(SettingActivity.class).findViewById(row).performClick();
    }

    /** Types a code into a code box (CodeInputView2). */
    private static void type(android.app.Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.ev_code_input_view)).setText(code);
    }

    /** The same length, another code. */
    private static String wrong(String code) {
        return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
    }

    @Test
    public void profileTakesANicknameAndAGender() throws Exception {
        signIn("13800200001");
        clickInSettings(R.id.rl_user_info);
        UserInfoSetActivity info = follow(UserInfoSetActivity.class);
        TextView nickname = info.findViewById(R.id.tv_nickname);
        waitUntil("the nickname", () -> "用户0001".equals(nickname.getText().toString()));

        info.findViewById(R.id.rl_nickname_modify).performClick();
        NickNameModifyActivity modify = follow(NickNameModifyActivity.class);
        EditText name = modify.findViewById(R.id.et_modify_name);
        name.setText("   ");
        modify.findViewById(R.id.tv_modify_ok).performClick();
        waitForToast("没有输入昵称，请重新填写");
        name.setText("小明");
        modify.findViewById(R.id.tv_modify_ok).performClick();
        waitUntil("the nickname saved", modify::isFinishing);
        assertEquals("小明", server.store().user("13800200001").nickname);

        info.findViewById(R.id.rl_gender).performClick();
        InfoSelectDialogFragment picker = (InfoSelectDialogFragment) info.getSupportFragmentManager().findFragmentByTag("info");
        RecyclerView rows = picker.getDialog().findViewById(R.id.rv_new_data);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        rows.getChildAt(1).performClick();
        picker.getDialog().findViewById(R.id.tv_info_submit).performClick();
        waitForToast("修改成功");
        assertEquals("女", ((TextView) info.findViewById(R.id.tv_gender)).getText().toString());
        assertEquals(2, server.store().user("13800200001").gender);
    }

    @Test
    public void profileShowsWithAnAgeGroupAndJobTheAppDoesNotList() throws Exception {
        signIn("13813000001");
        server.store().user("13813000001").ageGroup = "60-100";
        server.store().user("13813000001").job = "retired";
        clickInSettings(R.id.rl_user_info);
        UserInfoSetActivity info = follow(UserInfoSetActivity.class);
        TextView nickname = info.findViewById(R.id.tv_nickname);
        waitUntil("the nickname", () -> "用户0001".equals(nickname.getText().toString()));
        assertEquals("", ((TextView) info.findViewById(R.id.tv_age)).getText().toString());
        assertEquals("", ((TextView) info.findViewById(R.id.tv_job)).getText().toString());
    }

    @Test
    public void changeThePhoneNumber() throws Exception {
        signIn("13800200002");
        clickInSettings(R.id.rl_sign_out);
        UserAcountActivity account = follow(UserAcountActivity.class);
        TextView phone = account.findViewById(R.id.tv_phone);
        waitUntil("the bound phone", () -> "138****0002".equals(phone.getText().toString()));
        account.findViewById(R.id.ll_phone).performClick();
        answerDialog(R.id.btn_pos);
        follow(CheckPhoneNumberActivity.class).findViewById(R.id.tv_get_code).performClick();
        type(follow(CheckPhoneCodeActivity.class), server.store().codeFor("13800200002"));

        ChangeNewPhoneNumberActivity newNumber = follow(ChangeNewPhoneNumberActivity.class);
        EditText number = newNumber.findViewById(R.id.et_login_phone);
        number.setText("2390020000");
        assertFalse(newNumber.findViewById(R.id.tv_login_btn).isEnabled());
        number.setText("13900200002");
        newNumber.findViewById(R.id.tv_login_btn).performClick();
        ChangeNewPhoneCodeCheckActivity newCode = follow(ChangeNewPhoneCodeCheckActivity.class);
        type(newCode, server.store().codeFor("13900200002"));
        newCode.findViewById(R.id.tv_signout_submit).performClick();
        waitForToast("手机号换绑成功");
        assertNotNull(server.store().user("13900200002"));
        assertNull(server.store().user("13800200002"));
    }

    @Test
    public void theNewNumberPageOffersNoCodeForAShortenedNumberWhenTheCountdownEnds() throws Exception {
        signIn("13812000002");
        ChangeNewPhoneCodeActivity page = open(ChangeNewPhoneCodeActivity.class);
        EditText number = page.findViewById(R.id.et_login_phone);
        TextView getCode = page.findViewById(R.id.tv_get_code);
        number.setText("13812000003");
        getCode.performClick();
        waitForToast("验证码已发送");
        number.setText("1381200000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送验证码", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
    }

    @Test
    public void closeTheAccount() throws Exception {
        signIn("13800200003");
        clickInSettings(R.id.rl_sign_out);
        follow(UserAcountActivity.class).findViewById(R.id.ll_sign_out).performClick();
        SignOutTipActivity tip = follow(SignOutTipActivity.class);
        tip.findViewById(R.id.cb_signout_checkbox).performClick();
        tip.findViewById(R.id.tv_signout_submit).performClick();
        SignOutCodeCheckActivity check = follow(SignOutCodeCheckActivity.class);
        String code = server.store().codeFor("13800200003");
        type(check, wrong(code));
        check.findViewById(R.id.tv_signout_submit).performClick();
        waitForToast("验证码错误");
        type(check, code);
        check.findViewById(R.id.tv_signout_submit).performClick();
        SignOutSuccessActivity done = follow(SignOutSuccessActivity.class);
        assertNull(server.store().user("13800200003"));
        assertFalse(AppConfig.getInstance().isLoggedIn());
        done.findViewById(R.id.tv_signout_success).performClick();
        waitUntil("home", () -> started("com.torrator.qingyan.homepager.HomePagerActivity"));
    }

    @Test
    public void bindWeChatTwice() throws Exception {
        signIn("13800200004");
        clickInSettings(R.id.rl_sign_out);
        UserAcountActivity account = follow(UserAcountActivity.class);
        TextView wechat = account.findViewById(R.id.tv_wechat);
        waitUntil("the account", () -> "去绑定".equals(wechat.getText().toString()));
        for (String code : new String[]{"first", "second"}) {
            account.findViewById(R.id.ll_wechat).performClick();
            waitForToast("该手机未安装微信");
            // WeChat (on the user's other app) answers while the page is away
            awayAndBack(account, () -> answerFromWeChat(code));
            waitUntil("bound", () -> "已绑定".equals(wechat.getText().toString()));
            assertEquals("wx-" + code, server.store().user("13800200004").wechatUnionId);
            account.findViewById(R.id.ll_wechat).performClick();
            answerDialog(R.id.btn_pos);
            waitUntil("unbound", () -> "去绑定".equals(wechat.getText().toString()));
        }
    }
}
