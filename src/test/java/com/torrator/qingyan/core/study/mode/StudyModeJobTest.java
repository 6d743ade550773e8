package com.torrator.qingyan.core.study.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torrator.qingyan.R;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.core.study.mode.password.StudyModeCloseFragment;
import com.torrator.qingyan.core.study.mode.password.StudyModeConfirmPwdFragment;
import com.torrator.qingyan.core.study.mode.password.StudyModeSetupPwdFragment;
import com.torrator.qingyan.core.widget.inputview.PasswordInputView;
import com.torrator.qingyan.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.auth.LoginUtils;
import app.util.AppConfig;

public class StudyModeJobTest extends SignedInTest {

    private static final String PHONE = "13800005001";

    /** Settings' study-mode row opens StudyModeMainActivity, as the app does. */
    private StudyModeMainActivity openFromSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_study_mode).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(StudyModeMainActivity.class, intent).setup().get();
    }

    private static Fragment screen(StudyModeMainActivity activity) {
        return activity.getMainNavigationFragment();
    }

    /** Types the code into the password boxes, one digit a box. */
    private static void type(StudyModeMainActivity activity, String code) {
        PasswordInputView input = screen(activity).requireView().findViewById(R.id.piv_code);
        for (int i = 0; i < code.length(); i++) {
            ((EditText) input.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void turnOnWithANewPasswordThenOffWithIt() throws Exception {
        signIn(PHONE);
        String mainId = AppConfig.getInstance().getUserId();

        StudyModeMainActivity on = openFromSettings();
        TextView submit = screen(on).requireView().findViewById(R.id.tv_submit);
        assertEquals("开启学习模式", submit.getText().toString());
        submit.performClick();
        waitUntil("the set-password screen", () -> screen(on) instanceof StudyModeSetupPwdFragment);
        type(on, "2468");
        waitUntil("the confirm screen", () -> screen(on) instanceof StudyModeConfirmPwdFragment);
        type(on, "2469");
        waitUntil("the mismatch answer", () -> "两次密码输入不一致，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen(on) instanceof StudyModeSetupPwdFragment);
        type(on, "2468");
        waitUntil("the confirm screen", () -> screen(on) instanceof StudyModeConfirmPwdFragment);
        type(on, "2468");
        waitUntil("study mode on", () -> on.isFinishing());
        assertEquals("学习模式已开启", ShadowToast.getTextOfLatestToast());
        assertEquals("com.torrator.qingyan.homepager.HomePagerActivity",
                shadowOf(on).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals(mainId, AppConfig.getInstance().getUserId());

        // The home page asks for the (switched) user's info (NativeCallUtil's "updateUserInfo").
        LoginUtils.fetchUserInfo();
        waitUntil("the study-mode account", () -> AppConfig.getInstance().isStudyModeOn());

        StudyModeMainActivity off = openFromSettings();
        TextView close = screen(off).requireView().findViewById(R.id.tv_submit);
        assertEquals("关闭学习模式", close.getText().toString());
        close.performClick();
        waitUntil("the close screen", () -> screen(off) instanceof StudyModeCloseFragment);
        type(off, "1357");
        waitUntil("the wrong-password answer", () -> "密码错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
        type(off, "2468");
        waitUntil("study mode off", () -> off.isFinishing());
        assertEquals("学习模式已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(mainId, AppConfig.getInstance().getUserId());
    }

    @Test
    public void afterAWrongPasswordDeleteTakesBackTheDigitJustTyped() throws Exception {
        signIn("13800005019");
        StudyModeMainActivity on = openFromSettings();
        screen(on).requireView().findViewById(R.id.tv_submit).performClick();
        waitUntil("the set-password screen", () -> screen(on) instanceof StudyModeSetupPwdFragment);
        type(on, "2468");
        waitUntil("the confirm screen", () -> screen(on) instanceof StudyModeConfirmPwdFragment);
        type(on, "2468");
        waitUntil("study mode on", () -> on.isFinishing());
        LoginUtils.fetchUserInfo();
        waitUntil("the study-mode account", () -> AppConfig.getInstance().isStudyModeOn());

        StudyModeMainActivity off = openFromSettings();
        screen(off).requireView().findViewById(R.id.tv_submit).performClick();
        waitUntil("the close screen", () -> screen(off) instanceof StudyModeCloseFragment);
        type(off, "1357");
        waitUntil("the wrong-password answer", () -> "密码错误，请重试".equals(ShadowToast.getTextOfLatestToast()));

        PasswordInputView input = screen(off).requireView().findViewById(R.id.piv_code);
        ((EditText) input.getChildAt(0)).setText("2");
        input.getChildAt(1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", ((EditText) input.getChildAt(0)).getText().toString());
    }
}
