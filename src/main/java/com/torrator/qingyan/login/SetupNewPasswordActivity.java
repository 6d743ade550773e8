/*
 * Screen where a signed-in user types a new password twice and submits it. The current password
 * comes from an intent extra. Both fields are PasswordEditText, and their real buffers drive the
 * submit button's background and a three-level strength indicator on the first field. On submit,
 * the first password is validated and compared with the second, then sent with the current one to
 * updateNewPassword. On success, local login state is cleared and the home screen relaunched;
 * failures show a toast. Each outcome is reported as a password_update analytics event whose ctvl
 * marks success or failure.
 */
package com.torrator.qingyan.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.ChatGLMAnalysisDataSource;

import app.auth.LoginUtils;
import app.home.ScreenUtils;
import app.home.DeviceUtils;
import logging.Logger2;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.CookieUtils;
import app.util.ToastUtils;
import app.util.WindowUtils;

import java.util.HashMap;
import java.util.Map;

public class SetupNewPasswordActivity extends BaseActivity {

    // 密码强度状态
    private static final int PWD_STRENGTH_WEAK = 0, PWD_STRENGTH_MEDIUM = 1, PWD_STRENGTH_STRONG = 2;
    private static final String TAG = "SetupNewPasswordActivity";

    // 上一个页面传进来的当前密码
    public static final String PARAM_CURRENT_PASSWORD = "param_current_password";

    /**
     * mLayoutRoot also serves as a tap target that dismisses the keyboard; mConfirmPwdBtn's
     * background shows whether both fields hold text.
     */
    private View mLayoutRoot, mLayoutBack, mLayoutNewPwd, mLayoutNewPwdAgain, mLayoutPwdStrength, mConfirmPwdBtn;
    private PasswordEditText mNewPwdEdit, mNewPwdAgainEdit;
    private ImageView mIvClearPwd, mIvShowPwdSwitch, mIvClearPwdAgain, mIvShowPwdSwitchAgain;
    private TextView mTvPwdStrength;
    private ImageView mIvPwdStrengthOne, mIvPwdStrengthTwo, mIvPwdStrengthThree;

    // 缓存当前用户密码
    private String mCurrentPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_new_pwd);

        // 初始化数据
        readCurrentPassword();

        // setContentView must run before initView looks up its views, and initListener must follow
        // initView because it attaches to the views found there.
        initView();
        initListener();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Pads re-apply the fixed container width on each configuration change, for example after
        // rotation.
        super.onConfigurationChanged(newConfig);
        // 需要单独适配的地方
        if (DeviceUtils.isPad(this)) {
            adjustLoginLayout();
        }
    }

    /**
     * Sets the ll_login container to 400 dp converted to pixels for this screen's density and
     * returns that pixel width.
     */
    public final int adjustLoginLayout() {
        LinearLayout containerLayout = mLayoutRoot.findViewById(R.id.ll_login);
        int containerWidth = ScreenUtils.dp2px(mLayoutRoot.getContext(), 400F);
        ScreenUtils.setViewWidth(this,
                containerLayout, containerWidth, true);
        return containerWidth;
    }

    /**
     * With no intent, or no extra under PARAM_CURRENT_PASSWORD, mCurrentPassword stays null and is
     * passed on as is to updateNewPassword.
     */
    public final void readCurrentPassword() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mCurrentPassword = intent.getStringExtra(PARAM_CURRENT_PASSWORD);
    }

    public final void initView() {
        mLayoutRoot = findViewById(R.id.layout_root);
        mLayoutBack = findViewById(R.id.iv_setup_pwd_back);

        mLayoutNewPwd = findViewById(R.id.ll_new_password);
        mNewPwdEdit = findViewById(R.id.et_new_password);
        // Only the first field blocks spaces and copy/paste. A space typed in the second field
        // still fails the equality check in submitNewPassword.
        mNewPwdEdit.setDisableCopyPasteAndSpace(true);
        mIvClearPwd = findViewById(R.id.iv_clear_pwd);
        mIvShowPwdSwitch = findViewById(R.id.iv_show_pwd_switch);

        mLayoutNewPwdAgain = findViewById(R.id.ll_new_password_again);
        mNewPwdAgainEdit = findViewById(R.id.et_new_password_again);
        mIvClearPwdAgain = findViewById(R.id.iv_clear_pwd_again);
        mIvShowPwdSwitchAgain = findViewById(R.id.iv_show_pwd_switch_again);

        mLayoutPwdStrength = findViewById(R.id.layout_pwd_strength);
        mTvPwdStrength = findViewById(R.id.tv_pwd_strength_tip_value);
        mIvPwdStrengthOne = findViewById(R.id.iv_pwd_strength_process_one);
        mIvPwdStrengthTwo = findViewById(R.id.iv_pwd_strength_process_two);
        mIvPwdStrengthThree = findViewById(R.id.iv_pwd_strength_process_three);

        mConfirmPwdBtn = findViewById(R.id.tv_confirm_pwd_btn);

        // Pads also get the width on first creation, since onConfigurationChanged covers only
        // later changes.
        if (DeviceUtils.isPad(this)) {
            adjustLoginLayout();
        }
    }

    public final void initListener() {
        // layout 根布局被点击
        mLayoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndClearFocus();
            }
        });
        // 返回按钮被点击
        mLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭当前页面
                finish();
            }
        });

        // 清除密码按钮被点击
        mIvClearPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNewPwdEdit.clearText();
            }
        });
        // "显示/隐藏密码"按钮被点击
        mIvShowPwdSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the field's own visibility flag, so the icon and the field stay
                // in step.
                boolean show = !mNewPwdEdit.isPasswordVisible();
                mNewPwdEdit.setPasswordVisible(show);
                mIvShowPwdSwitch.setImageResource(show ? R.drawable.icon_account_login_pwd_show : R.drawable.icon_account_login_pwd_hide);
            }
        });
        // 新密码输入控制：焦点变化、文本变化
        mNewPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus shows the clear icon and the focused background; losing focus hides the
                // icon, so clearing is only offered while the field is being edited.
                mLayoutNewPwd.setBackgroundResource(hasFocus ? R.drawable.btn_phone_focus_bg : R.drawable.btn_phone_normal_bg);
                mIvClearPwd.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        mNewPwdEdit.addTextChangedListener(new TextWatcher() {
            // The button background depends on the real buffers of both fields, not on the masked
            // display text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 设置"提交"按钮背景状态
                mConfirmPwdBtn.setBackgroundResource(hasBothPasswords() ? R.drawable.btn_blue_bg : R.drawable.btn_blue5_bg);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // s holds bullets, so the strength check reads the field's real buffer instead.
                String realPassword = mNewPwdEdit.getRealPassword();
                // The indicator appears only from 6 characters, the same minimum validatePassword
                // enforces. Shorter input hides it with INVISIBLE, which keeps its space in the
                // layout.
                if (realPassword.length() >= 6) {
                    int pwdStrength = evaluatePasswordStrength(realPassword);
                    showPasswordStrength(pwdStrength);
                } else if (mLayoutPwdStrength.getVisibility() == View.VISIBLE) {
                    mLayoutPwdStrength.setVisibility(View.INVISIBLE);
                }
            }
        });
        // 二次确认密码输入控制：焦点变化、文本变化
        // 清除密码按钮被点击
        mIvClearPwdAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNewPwdAgainEdit.clearText();
            }
        });
        // "显示/隐藏密码"按钮被点击
        mIvShowPwdSwitchAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = !mNewPwdAgainEdit.isPasswordVisible();
                mNewPwdAgainEdit.setPasswordVisible(show);
                mIvShowPwdSwitchAgain.setImageResource(show ? R.drawable.icon_account_login_pwd_show : R.drawable.icon_account_login_pwd_hide);
            }
        });
        // 二次确认密码输入控制：焦点变化
        mNewPwdAgainEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mLayoutNewPwdAgain.setBackgroundResource(hasFocus ? R.drawable.btn_phone_focus_bg : R.drawable.btn_phone_normal_bg);
                mIvClearPwdAgain.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        // Only the submit button state depends on this field; no strength indicator is shown for
        // the confirmation.
        mNewPwdAgainEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 设置"提交"按钮背景状态
                mConfirmPwdBtn.setBackgroundResource(hasBothPasswords() ? R.drawable.btn_blue_bg : R.drawable.btn_blue5_bg);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // "提交"按钮被点击
        mConfirmPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交重置请求
                submitNewPassword();
            }
        });
    }

    /**
     * The score counts the character classes present: letters, digits and everything else. For
     * example "abcdef" scores 1 (WEAK), "abc123" scores 2 (MEDIUM) and "abc12!" scores 3 (STRONG).
     * Character.isLetter also accepts non-ASCII letters such as CJK characters. Empty input
     * returns WEAK before the loop.
     */
    public final int evaluatePasswordStrength(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return PWD_STRENGTH_WEAK;
        }
        boolean hasLetter = false, hasDigit = false, hasOther = false;
        for (int i = 0; i < pwd.length(); i++) {
            char c = pwd.charAt(i);
            if (Character.isLetter(c)) {
                hasLetter = true;
            } else if (Character.isDigit((c))) {
                hasDigit = true;
            } else {
                hasOther = true;
            }
        }
        int score = 0;
        if (hasLetter) score++;
        if (hasDigit) score++;
        if (hasOther) score++;

        if (score >= 3) {
            return PWD_STRENGTH_STRONG;
        } else if (score >= 2) {
            return PWD_STRENGTH_MEDIUM;
        } else {
            return PWD_STRENGTH_WEAK;
        }
    }

    /**
     * Clearing focus fires each field's focus listener, which restores the normal background and
     * hides that field's clear icon.
     */
    public final void hideKeyboardAndClearFocus() {
        WindowUtils.hideKeyboard(this, SetupNewPasswordActivity.this);
        if (mNewPwdEdit.isFocused()) {
            mNewPwdEdit.clearFocus();
        }
        if (mNewPwdAgainEdit.isFocused()) {
            mNewPwdAgainEdit.clearFocus();
        }
    }

    /**
     * Checks only that both buffers are non-empty; equality is checked in submitNewPassword.
     */
    public final boolean hasBothPasswords() {
        String password = mNewPwdEdit.getRealPassword();
        String passwordAgain = mNewPwdAgainEdit.getRealPassword();
        return !TextUtils.isEmpty(password) && !TextUtils.isEmpty(passwordAgain);
    }

    /**
     * Checks run in order: both fields filled, first password valid, both equal; each failure
     * stops before any request. Only the first password goes through validatePassword, because an
     * equal second one meets the same rules. paramsMap is shared by the mismatch path and both
     * callback paths, which set ctvl to 0 on failure and 1 on success.
     */
    public final void submitNewPassword() {
        if (!hasBothPasswords()) {
            return;
        }
        String password = mNewPwdEdit.getRealPassword();
        boolean pwdAvailable = validatePassword(password);
        if (!pwdAvailable) {
            return;
        }
        // 校验两次密码是否一致
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("ct", "password_update");
        boolean isTwicePwdSame = TextUtils.equals(password, mNewPwdAgainEdit.getRealPassword());
        // On a mismatch, both fields are cleared and the keyboard hidden, so the user retypes
        // both.
        if (!isTwicePwdSame) {
            paramsMap.put("ctvl", "0");
            Analytics.getInstance().trackClickWithParams("cebianlan", paramsMap);
            ToastUtils.showToastAsync("两次输入的密码不一致，请重新输入");
            // 清空输入框，重新输入
            mNewPwdEdit.clearText();
            mNewPwdAgainEdit.clearText();
            hideKeyboardAndClearFocus();
            return;
        }
        // Sends the current password from the intent together with the new one; the result arrives
        // through this callback.
        ChatGLMAnalysisDataSource.INSTANCE.updateNewPassword(mCurrentPassword, password, new AMRetrofitCallback<Object>() {
            @Override
            public void failed(int errorCode, String errorMsg) {
                Logger2.d(TAG, "failed to updateNewPassword, errorCode:" + errorCode + ", errorMsg:" + errorMsg);
                paramsMap.put("ctvl", "0");
                Analytics.getInstance().trackClickWithParams("cebianlan", paramsMap);
                // This one server error code gets its own message; any other code gets a generic
                // retry message.
                if (errorCode == 40125652) {
                    ToastUtils.showToastAsync("24小时内只能修改一次密码");
                } else {
                    ToastUtils.showToastAsync("设置新密码错误，请稍后重试");
                }
            }

            @Override
            public void success(Object result) {
                // ctvl 1 marks success for the same password_update event that failures report
                // with 0.
                paramsMap.put("ctvl", "1");
                Analytics.getInstance().trackClickWithParams("cebianlan", paramsMap);
                // 用户登出
                ToastUtils.showToastAsync("已重置密码，请重新登录");
                // All local session state is cleared before HomePagerActivity is relaunched.
                AppConfig.getInstance().setLoggedIn(false);
                // 清除 cookie 缓存
                CookieUtils.clearCookies();
                // 清理登录缓存
                LoginUtils.clearLoginCache();
                // 清空用户状态缓存
                LoginUtils.clearUserState();
                // 用户操作埋点
                Analytics.getInstance().trackClick("gerenye", "logout");
                // 重新进入主页面
                HomePagerActivity.relaunchMain(SetupNewPasswordActivity.this);
            }
        });
    }


    /**
     * Each rule shows its own toast and returns false at the first failure, in the order empty,
     * space, length. Length counts UTF-16 chars and is inclusive at both ends: 5 fails, 6 and 20
     * pass, 21 fails.
     */
    public final boolean validatePassword(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToastAsync("密码不能为空");
            return false;
        } else if (pwd.contains(" ")) {
            ToastUtils.showToastAsync("密码不能包含空格");
            return false;
        }
        int pwdLen = pwd.length();
        if (pwdLen < 6 || pwdLen > 20) {
            ToastUtils.showToastAsync("密码长度需为6-20位");
            return false;
        }
        return true;
    }

    /**
     * The layout is made visible before the level is drawn. Each level sets the label, its color
     * and the three segment images; MEDIUM reuses the weak image for the third segment. A level
     * outside the three cases leaves the earlier label and images in place.
     */
    public final void showPasswordStrength(int level) {
        mLayoutPwdStrength.setVisibility(View.VISIBLE);
        switch (level) {
            case PWD_STRENGTH_WEAK:
                mTvPwdStrength.setText("弱");
                mTvPwdStrength.setTextColor(Color.parseColor("#FF8412"));
                mIvPwdStrengthOne.setImageResource(R.drawable.icon_pwd_strength_weak_one);
                mIvPwdStrengthTwo.setImageResource(R.drawable.icon_pwd_strength_weak_two);
                mIvPwdStrengthThree.setImageResource(R.drawable.icon_pwd_strength_weak_three);
                break;
            case PWD_STRENGTH_MEDIUM:
                mTvPwdStrength.setText("中");
                mTvPwdStrength.setTextColor(Color.parseColor("#2454FF"));
                mIvPwdStrengthOne.setImageResource(R.drawable.icon_pwd_strength_medium_one);
                mIvPwdStrengthTwo.setImageResource(R.drawable.icon_pwd_strength_medium_two);
                mIvPwdStrengthThree.setImageResource(R.drawable.icon_pwd_strength_weak_three);
                break;
            case PWD_STRENGTH_STRONG:
                mTvPwdStrength.setText("强");
                mTvPwdStrength.setTextColor(Color.parseColor("#13A819"));
                mIvPwdStrengthOne.setImageResource(R.drawable.icon_pwd_strength_strong_one);
                mIvPwdStrengthTwo.setImageResource(R.drawable.icon_pwd_strength_strong_two);
                mIvPwdStrengthThree.setImageResource(R.drawable.icon_pwd_strength_strong_three);
                break;
        }
    }
}
