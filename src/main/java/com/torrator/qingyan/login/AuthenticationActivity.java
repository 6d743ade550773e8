/*
 * Asks the user to re-enter their current password and checks it with the server. On success it
 * opens SetupNewPasswordActivity with that password in the "param_current_password" extra, then
 * closes itself. onCreate runs initView before initListener because the listeners use the view
 * fields that initView assigns. The password field's text drives the next button's background
 * through isPasswordFilled, and tapping the button runs verifyPassword. On tablets the login
 * column is set to 400dp wide at creation and again on each configuration change.
 */
package com.torrator.qingyan.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.ChatGLMAnalysisDataSource;

import app.util.Analytics;
import app.util.ToastUtils;
import app.util.WindowUtils;

import app.home.DeviceUtils;
import app.home.ScreenUtils;

import logging.Logger2;
import java.util.HashMap;
import java.util.Map;

public class AuthenticationActivity extends BaseActivity {
    private static final String TAG = "AuthenticationActivity";

    private View mLayoutRoot;
    private View mLayoutBack;

    private View mLayoutVerifyPassword;
    private PasswordEditText mPasswordEditText;
    private ImageView mIvClearPwd;
    private ImageView mIvShowPwdSwitch;
    /**
     * Its background shows whether a password has been typed; it stays clickable either way, so
     * verifyPassword does its own empty check.
     */
    private View mNextBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        initView();
        initListener();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On non-tablet devices the layout keeps the width it was inflated with.
        if (DeviceUtils.isPad(this)) {
            adjustLayoutWidth();
        }
    }

    /**
     * Converts 400dp to pixels using the root view's context and applies that width to the
     * ll_login container. It needs mLayoutRoot, so it must not run before initView has assigned
     * it.
     */
    public final int adjustLayoutWidth() {
        final int containerWidth;
        LinearLayout llLogin = mLayoutRoot.findViewById(R.id.ll_login);
        containerWidth = ScreenUtils.dp2px(mLayoutRoot.getContext(), 400.0F);
        ScreenUtils.setViewWidth(this, llLogin, containerWidth, true);
        return containerWidth;
    }

    /**
     * Runs when the root area is tapped. Clearing focus also fires the field's focus listener,
     * which restores the normal background and hides the clear icon.
     */
    public final void hideKeyboardAndClearFocus() {
        // 隐藏键盘
        WindowUtils.hideKeyboard(this, this);
        if (mPasswordEditText.isFocused()) {
            mPasswordEditText.clearFocus();
        }
    }

    public final void initView() {
        mLayoutRoot = findViewById(R.id.layout_root);
        mLayoutBack = findViewById(R.id.iv_verify_pwd_back);
        mLayoutVerifyPassword = findViewById(R.id.ll_verify_password);
        mPasswordEditText = findViewById(R.id.et_verify_password);
        mPasswordEditText.setDisableCopyPasteAndSpace(true);
        mIvClearPwd = findViewById(R.id.iv_clear_pwd);
        mIvShowPwdSwitch = findViewById(R.id.iv_show_pwd_switch);
        mNextBtn = findViewById(R.id.tv_verify_pwd_btn);

        // onConfigurationChanged only covers later changes, so the tablet width is also applied
        // here at creation.
        boolean isPad = DeviceUtils.isPad(this);
        if (isPad) {
            adjustLayoutWidth();
        }
    }

    public final void initListener() {
        mLayoutRoot.setOnClickListener(v -> hideKeyboardAndClearFocus());
        mLayoutBack.setOnClickListener(v -> finish());
        mIvClearPwd.setOnClickListener(v -> {
            mPasswordEditText.clearText();
        });
        mIvShowPwdSwitch.setOnClickListener(v -> {
            // Flips the field's visibility, then shows the icon that matches the new state: the
            // "show" icon when the password is visible, the "hide" icon otherwise.
            final boolean nextState = !mPasswordEditText.isPasswordVisible();
            mPasswordEditText.setPasswordVisible(nextState);
            mIvShowPwdSwitch.setImageResource(nextState ? R.drawable.icon_account_login_pwd_show : R.drawable.icon_account_login_pwd_hide);
        });
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Recomputed on every edit: btn_blue_bg once at least one character is present,
                // btn_blue5_bg when the field is empty.
                mNextBtn.setBackgroundResource(isPasswordFilled() ? R.drawable.btn_blue_bg : R.drawable.btn_blue5_bg);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon depends only on focus, so it shows on a focused but empty field
                // and hides whenever focus leaves.
                mLayoutVerifyPassword.setBackgroundResource(hasFocus ? R.drawable.btn_phone_focus_bg : R.drawable.btn_phone_normal_bg);
                mIvClearPwd.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        mNextBtn.setOnClickListener(v -> verifyPassword());
    }

    /**
     * Looks at the Unicode block of a single char, so CJK punctuation counts as well as
     * ideographs. For example, a fullwidth comma '，' falls in HALFWIDTH_AND_FULLWIDTH_FORMS, and
     * an en dash '–' falls in GENERAL_PUNCTUATION.
     */
    public final boolean isCjkChar(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS // 基本汉字
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS // 兼容汉字
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A // 扩展A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B // 扩展B
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION // 符号
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS // 半角和全角形式
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION // 常用标点
                ;
    }

    /**
     * Returns false for null or empty text, and true as soon as the count of matching chars is
     * above zero. "密码错误" gives true; "wrong password" gives false.
     */
    public final boolean containsChinese(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int chineseCount = 0;
        for (int i = 0; i < text.length(); i++) {
            if (isCjkChar(text.charAt(i))) {
                chineseCount++;
            }
        }
        return chineseCount > 0;
    }

    /**
     * Any non-empty real password counts, even a single character; no length or content rule is
     * applied here.
     */
    public final boolean isPasswordFilled() {
        return !TextUtils.isEmpty(mPasswordEditText.getRealPassword());
    }

    public final void verifyPassword() {
        // Captured once before the request, so the same value that was verified is the one passed
        // to the next screen.
        final String currentPwd = mPasswordEditText.getRealPassword();
        if (!isPasswordFilled()) {
            return;
        }
        // Both callbacks share this analytics map: "ct" is fixed, and "ctvl" becomes "1" on
        // success or "0" on failure.
        Map<String, Object> m = new HashMap<>();
        m.put("ct", "password_id_confirm");
        ChatGLMAnalysisDataSource.INSTANCE.verifyPassword(currentPwd, new AMRetrofitCallback<Object>() {
            @Override
            public void success(Object data) {
                m.put("ctvl", "1");
                Analytics.getInstance().trackClickWithParams("cebianlan", m);

                Intent intent = new Intent(AuthenticationActivity.this, SetupNewPasswordActivity.class);
                intent.putExtra("param_current_password", currentPwd);
                startActivity(intent);
                // Finishing removes this screen, so going back from the new-password screen skips
                // re-verification.
                finish();
            }

            @Override
            public void failed(int code, String message) {
                Logger2.d(TAG, "failed to verifyPassword, errorCode:" + code + ", errorMsg:" + message);
                m.put("ctvl", "0");
                Analytics.getInstance().trackClickWithParams("cebianlan", m);
                // For this one server code, a fixed toast is shown and the typed password is kept.
                // Every other failure shows a toast and then clears the field.
                if (code == 40125652) {
                    ToastUtils.showToastAsync("24小时内只能修改一次密码");
                } else {
                    // The server message is shown only when it contains CJK chars. Any other
                    // message, such as an English error, is replaced by the fixed Chinese
                    // "incorrect password" toast.
                    if (containsChinese(message)) {
                        ToastUtils.showToastAsync(message);
                    }else{
                        ToastUtils.showToastAsync("密码不正确，请重新输入");
                    }
                    mPasswordEditText.clearText();
                }
            }
        });
    }
}
