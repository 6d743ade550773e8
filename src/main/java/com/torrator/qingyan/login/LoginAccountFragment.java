/*
 * Runs the account-and-password login screen. onCreateView inflates the layout, fits its width to
 * tablets or landscape phones, wires the inputs and registers a back handler that releases and
 * empties the shared LoginParamsStore before passing the press on. Text watchers recolor the login
 * button as the two fields fill. One throttled click listener serves the login button and the
 * privacy row. A filled-in login tap posts a LoginEvent on EventBus, either at once when the
 * privacy box is checked or after the user agrees in a dialog. A result launcher registered in
 * onCreate sends a successful internal-beta result to the home screen.
 */
package com.torrator.qingyan.login;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torrator.qingyan.R;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.setting.CWebviewActivity;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppConfig;
import app.util.ThrottledClickableSpan;
import app.util.WindowUtils;

import app.home.DeviceUtils;
import app.home.ScreenUtils;

import app.dialog.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import logging.Logger2;

import go.LoginParamsStore;
import java.util.HashMap;

public class LoginAccountFragment extends Fragment {
    private static final String TAG = "LoginAccountFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private boolean isFastClick = false;

    private View mRootView;
    private View mPhoneNumEditLayout;
    private View mLayoutPassword;
    private EditText mAccountEdit;
    private TextView mLoginBtn;
    private PasswordEditText mPasswordEdit;
    private CheckBox mPrivacyCheckbox;
    private TextView mTvPrivacy;
    private TextView mSelectCountryCodeTv;
    private ImageView mIvClearAccount;
    private ImageView mIvClearPwd;
    private ImageView mIvShowPwdSwitch;

    private ImageView mRightview;
    private ImageView mLoadingView;
    private boolean isShowDirectLogin;
    private boolean isShowBack;
    /**
     * Account and password captured at the last accepted login tap; the privacy dialog's agree
     * button posts these stored values, not whatever the fields hold when it is pressed.
     */
    private String mAccount;
    private String mPassword;
    /**
     * Registered in onCreate with the StartActivityForResult contract; every result it receives is
     * passed to handleApplyResult.
     */
    private ActivityResultLauncher<Intent> mApplyActivityResultLauncher;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tablets redo the width adaptation here; the landscape width that onCreateView sets
        // on phones is not recomputed when the configuration changes.
        if (DeviceUtils.isPad(getActivity())) {
            int adaptedWidth = adaptLayoutWidth();
            Logger2.info(TAG + "Configuration changed, tablet layout adapted, maxWidth: " + adaptedWidth);
        }
    }

    public LoginAccountFragment() {
    }
    
    /**
     * Stores the two flags under ARG_PARAM1 and ARG_PARAM2. If a key is missing, onCreateView
     * falls back to true for the direct-login flag and false for the back flag; with no arguments
     * at all both fields stay false.
     */
    public static LoginAccountFragment newInstance(boolean isShowDirectLogin, boolean isShowBack) {
        LoginAccountFragment fragment = new LoginAccountFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, isShowDirectLogin);
        args.putBoolean(ARG_PARAM2, isShowBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here because the androidx activity-result API requires launchers to be
        // registered before the fragment is started; registering later throws
        // IllegalStateException.
        mApplyActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleApplyResult);
    }

    private void handleApplyResult(@NonNull ActivityResult result) {
        // Leads home only for RESULT_OK with a non-null Intent whose INTERNAL_BETA_SUCCESS_KEY
        // extra equals internal_beta_apply_success; TextUtils.equals returns false for a missing
        // extra, so cancelled results, absent data and other values are ignored.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data == null) {
                return;
            }
            String internalBetaResult = data.getStringExtra("INTERNAL_BETA_SUCCESS_KEY");
            if (TextUtils.equals(internalBetaResult, "internal_beta_apply_success")) {
                // 内测申请成功，跳转首页
                navigateToHome("internal_beta_apply_success");
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            isShowDirectLogin = getArguments().getBoolean(ARG_PARAM1, true);
            isShowBack = getArguments().getBoolean(ARG_PARAM2, false);
        }
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_acount_login, container, false);

        // 如果是平板设备，自适应布局宽度等属性
        if (DeviceUtils.isPad(getActivity())) {
            int adaptedWidth = adaptLayoutWidth();
            Logger2.info(TAG + "Tablet layout adapted, maxWidth: " + adaptedWidth);
        } else if (ScreenUtils.isLandscape(getActivity())){
            // 横屏模式，调整宽度
            LinearLayout loginLayout = mRootView.findViewById(R.id.ll_login);
            // On a phone in landscape the login column gets a fixed width of
            // ScreenUtils.LANDSCAPE_WIDTH_DP passed through dp2px, instead of the tablet maximum
            // used by adaptLayoutWidth.
            ScreenUtils.setViewWidth(getActivity(), loginLayout,
                ScreenUtils.dp2px(mRootView.getContext(), ScreenUtils.LANDSCAPE_WIDTH_DP), true);
            int finalWidth = loginLayout.getWidth();
            Logger2.info(TAG + "Landscape input width: " + finalWidth);
        }
        // Bound to the view lifecycle owner, so the callback is removed when this fragment's view
        // is destroyed, and each newly created view registers its own fresh callback.
        getActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // Release is called only when a status context exists, while clear runs
                        // either way, so leaving this screen with back always empties the shared
                        // login parameters.
                        if (LoginParamsStore.getInstance().getStatusContext() != null) {
                            Logger2.debug("-----> back - mLoginStatusContext");
                            LoginParamsStore.getInstance().getStatusContext().release();
                        }
                        LoginParamsStore.getInstance().clear();
                        // Disabled before forwarding the back press, so the dispatcher skips this
                        // callback instead of routing the press back into it again. The store is
                        // cleared after release has been told, so the callback still sees its
                        // context.
                        setEnabled(false);
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.onBackPressed();
                        }
                    }
                });

        // All views are looked up before any listener is attached, because the listeners below and
        // setupPrivacyText dereference these fields directly.
        mAccountEdit = mRootView.findViewById(R.id.et_login_phone);
        mPasswordEdit = mRootView.findViewById(R.id.et_login_password);
        mPhoneNumEditLayout = mRootView.findViewById(R.id.ll_login_phone);
        mLayoutPassword = mRootView.findViewById(R.id.ll_login_password);
        mLoginBtn = mRootView.findViewById(R.id.tv_login_btn);
        mPrivacyCheckbox = mRootView.findViewById(R.id.cb_privacy_checkbox);
        mTvPrivacy = mRootView.findViewById(R.id.tv_privacy);
        mSelectCountryCodeTv = mRootView.findViewById(R.id.tv_select_country_code);
        mIvClearAccount = mRootView.findViewById(R.id.iv_clear_account);
        mIvClearPwd = mRootView.findViewById(R.id.iv_clear_pwd);
        mIvShowPwdSwitch = mRootView.findViewById(R.id.iv_show_pwd_switch);

        // 设置清除账号按钮
        mIvClearAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the account TextWatcher, so the login button drops back
                // to the btn_blue5_bg background straight away.
                mAccountEdit.setText("");
            }
        });

        // 设置清除密码按钮
        mIvClearPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPasswordEdit.clearText();
            }
        });

        // 设置密码显示/隐藏开关
        mIvShowPwdSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the current state and picks the icon from the new value. The icon matches
                // the field only while this handler is the one that changes its visibility.
                boolean isVisible = !mPasswordEdit.isPasswordVisible();
                mPasswordEdit.setPasswordVisible(isVisible);
                mIvShowPwdSwitch.setImageResource(isVisible ?
                    R.drawable.icon_account_login_pwd_show : R.drawable.icon_account_login_pwd_hide);
            }
        });

        // Must run after mTvPrivacy is assigned above, since it sets the span text and movement
        // method on that view.
        setupPrivacyText();

        LinearLayout mTvHelp = mRootView.findViewById(R.id.ll_login_help);
        mTvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the help tap with its parameters before opening the feedback page in
                // CWebviewActivity under the given title.
                HashMap<String, String> params = new HashMap<>();
                params.put("ct", "login_help_click");
                params.put("pds", "短信验证码");
                Analytics.getInstance().trackClickWithParams("denglu", params);
                Intent intent = new Intent(getActivity(), CWebviewActivity.class);
                String url = ApiUrls.getFeedbackUrl();
                intent.putExtra("url", url);
                intent.putExtra("title", "帮助与反馈");
                getActivity().startActivity(intent);
            }
        });

        // The login button and the privacy row share one listener instance, so they also share one
        // throttle window: tapping the row and then the button within a second drops the second
        // tap.
        mLoginBtn.setOnClickListener(LFOnClickListener);

        View privacyLayout = mRootView.findViewById(R.id.ll_privacy_checkbox);
        privacyLayout.setOnClickListener(LFOnClickListener);

        // 根据输入状态设置登录按钮背景
        mLoginBtn.setBackgroundResource(isInputFilled() ? R.drawable.btn_blue_bg : R.drawable.btn_blue5_bg);

        // 账号
        mAccountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                mLoginBtn.setBackgroundResource(isInputFilled() ? R.drawable.btn_blue_bg : R.drawable.btn_blue5_bg);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 获取输入框的文本
                String accountText = mAccountEdit.getText().toString();
            }
        });

        // 账号输入框焦点变化
        mAccountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus also replaces the red error background left by a rejected login
                // tap. Losing focus restores the normal background and hides the clear icon.
                mPhoneNumEditLayout.setBackgroundResource(hasFocus ? R.drawable.btn_phone_focus_bg : R.drawable.btn_phone_normal_bg);
                mIvClearAccount.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        // 密码
        mPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                mLoginBtn.setBackgroundResource(isInputFilled() ? R.drawable.btn_blue_bg : R.drawable.btn_blue5_bg);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String accountText = mPasswordEdit.getText().toString();
            }
        });

        // 密码输入框焦点变化
        mPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                mLayoutPassword.setBackgroundResource(hasFocus ? R.drawable.btn_phone_focus_bg : R.drawable.btn_phone_normal_bg);
                mIvClearPwd.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });


        // Every change to the box is saved through AppConfig, including the changes made by the
        // privacy row tap and by the dialog's agree button, since both go through setChecked.
        mPrivacyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 当复选框状态改变时，此方法会被调用
                AppConfig.getInstance().setPrivacyChecked(getContext(), isChecked);
            }
        });

        // Tapping empty space on the screen closes the keyboard and takes focus away from the
        // account field.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboardAndClearFocus();
            }
        });

        mRightview = (ImageView)mRootView.findViewById(R.id.iv_right);
        mLoadingView = (ImageView)mRootView.findViewById(R.id.iv_loading);

        return mRootView;
    }

    /**
     * 自适应登录窗口布局宽度
     * 
     * @return 最终输入框宽度
     */
    public final int adaptLayoutWidth() {
        // Caps the login column at 400 dp converted by dp2px and asks setViewWidth to apply it.
        // The privacy row is then centered so that it lines up with the narrowed column.
        LinearLayout loginLayout = mRootView.findViewById(R.id.ll_login);

        // 设置合适宽度和居中
        int maxWidth = ScreenUtils.dp2px(mRootView.getContext(), 400.0F);
        ScreenUtils.setViewWidth(getActivity(), loginLayout, maxWidth, true);

        // 隐私条款居中
        LinearLayout privacyLayout = mRootView.findViewById(R.id.ll_privacy_checkbox);
        if (privacyLayout != null) {
            // The cast requires the privacy row's parent to be a LinearLayout; with any other
            // parent type it throws ClassCastException.
            LinearLayout.LayoutParams privacyParams = (LinearLayout.LayoutParams) privacyLayout.getLayoutParams();
            privacyParams.gravity = Gravity.CENTER_HORIZONTAL;
            privacyLayout.setLayoutParams(privacyParams);
        }

        // Returns the converted pixel width that was handed to setViewWidth, not a width measured
        // from the laid-out view.
        return maxWidth;
    }

    /**
     * Filters repeated taps by time. lastClickTime starts at 0, so the first tap always passes.
     */
    private View.OnClickListener LFOnClickListener = new View.OnClickListener() {
        private long lastClickTime = 0;
        private static final long MIN_CLICK_INTERVAL = 1000L; // 防重复点击间隔
        @Override
        public void onClick(View view) {
            long currentTime = System.currentTimeMillis();
            // A tap is accepted only when more than 1000 ms have passed since the last accepted
            // one. For example, with an accepted tap at 5000, a tap at 5800 is ignored (800), one
            // at 6000 is ignored (exactly 1000), and one at 6001 passes.
            if (currentTime - lastClickTime > MIN_CLICK_INTERVAL) {
                if (view.getId() == R.id.tv_login_btn) {
                    // The values are captured before validation, so mAccount and mPassword are
                    // updated even when the tap ends up rejected for empty input.
                    mAccount = mAccountEdit.getText().toString();
                    mPassword = mPasswordEdit.getRealPassword();
                    // 校验账号和密码输入框状态
                    if (isInputFilled()) {
                        // 提交！
                        if (!mPrivacyCheckbox.isChecked()) {
                            hideKeyboardAndClearFocus();
                            new CustomDialog(getActivity()).build().reset()
                                    .setTitle("请阅读并同意以下条款")
                                    .setRegisterAgreementMessage(getActivity())
                                    .setPositiveButton("同意并继续", R.color.phone_code_resend, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Checking the box first saves the consent through the
                                            // checkbox listener; the event then carries the
                                            // account and password captured when the login button
                                            // was tapped.
                                            mPrivacyCheckbox.setChecked(true);
                                            EventBus.getDefault().post(new LoginEvent("goto_account_login", mAccount, mPassword));
                                        }
                                    }).show();
                        } else {
                            EventBus.getDefault().post(new LoginEvent("goto_account_login", mAccount, mPassword));
                        }
                    } else {
                        // 账号输入框红色框
                        mPhoneNumEditLayout.setBackgroundResource(R.drawable.btn_phone_error_bg);
                    }
                } else if (view.getId() == R.id.ll_privacy_checkbox) {
                    mPrivacyCheckbox.setChecked(!mPrivacyCheckbox.isChecked());
                }

                // Updated only for accepted taps, so a run of ignored taps does not keep pushing
                // the window forward.
                lastClickTime = currentTime;
            }
        }
    };

    /**
     * 跳转到首页
     * @param event 跳转来源
     */
    public final void navigateToHome(String event) {
        // NEW_TASK together with CLEAR_TASK clears the current task before the home activity
        // starts, so pressing back from home cannot return to this login screen.
        Intent intent = new Intent(getActivity(), HomePagerActivity.class);
        // 设置Flag_activity_clear_task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // 传递数据
        intent.putExtra("native_scheme_route_from", event);
        startActivity(intent);
    }

    /**
     * Hides the keyboard through WindowUtils, then clears focus only from the account field; a
     * focused password field stays focused, and its clear icon stays visible.
     */
    public final void hideKeyboardAndClearFocus() {
        WindowUtils.hideKeyboard(mRootView.getContext(), getActivity());
        if (mAccountEdit.isFocused()) {
            mAccountEdit.clearFocus();
        }
    }

    public final void setupPrivacyText() {
        // The span offsets below are tied to this exact text: 《用户协议》 occupies indices 11 to 16 and
        // 《隐私政策》 occupies 18 to 23 of its 24 characters, so any change to the text means
        // recounting them.
        String fullAgreementText = "勾选即代表您阅读并同意《用户协议》和《隐私政策》";
        SpannableString spannableString = new SpannableString(fullAgreementText);

        int blueColor = getResources().getColor(R.color.blue, null);
        // Each range gets both a blue ForegroundColorSpan and a ThrottledClickableSpan with the
        // same end-exclusive bounds, 11 to 17 and 18 to 24, so the colored text is exactly the
        // clickable text.
        spannableString.setSpan(new ForegroundColorSpan(blueColor), 11, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(blueColor), 18, 24, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Tapping the user agreement logs check_agr and opens CWebviewActivity with the agreement
        // URL and title from the shared widget resources.
        ThrottledClickableSpan fwxyclickableSpan = new ThrottledClickableSpan(new ThrottledClickableSpan.SpanClickListener() {
            @Override
            public void onClick(View widget) {
                Analytics.getInstance().trackClick("denglu", "check_agr");
                // 跳转到协议页面
                Intent intent = new Intent(mRootView.getContext(), CWebviewActivity.class);
                String url = getResources().getString(com.torrator.qingyan.core.widget.R.string.agreement_url);
                intent.putExtra("url", url);
                intent.putExtra("title", getResources().getString(com.torrator.qingyan.core.widget.R.string.agreement_title));
                startActivity(intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Turns off the underline on the paint used to draw this span's text.
                ds.setUnderlineText(false);
            }
        });
        spannableString.setSpan(fwxyclickableSpan, 11, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Tapping the privacy policy logs check_pri and opens CWebviewActivity with the privacy
        // URL and title.
        ThrottledClickableSpan yszcclickableSpan = new ThrottledClickableSpan(new ThrottledClickableSpan.SpanClickListener() {
            @Override
            public void onClick(View widget) {
                Analytics.getInstance().trackClick("denglu", "check_pri");
                // 跳转到隐私页面
                Intent intent = new Intent(mRootView.getContext(), CWebviewActivity.class);
                String url = getResources().getString(com.torrator.qingyan.core.widget.R.string.privacy_url);
                intent.putExtra("url", url);
                intent.putExtra("title", getResources().getString(com.torrator.qingyan.core.widget.R.string.privacy_title));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        });

        spannableString.setSpan(yszcclickableSpan, 18, 24, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod is what routes touches on the text to the clickable spans, and the
        // transparent highlight color stops a colored box from appearing behind a link while it is
        // pressed.
        mTvPrivacy.setHighlightColor(Color.TRANSPARENT);
        mTvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        mTvPrivacy.setText(spannableString);
    }

    /**
     * True only when both the account text and the value from getRealPassword are non-empty; the
     * login click handler and the button coloring both rely on this one check.
     */
    public final boolean isInputFilled() {
        String account = mAccountEdit.getText().toString();
        String password = mPasswordEdit.getRealPassword();
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password);
    }
}
