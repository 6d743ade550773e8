/*
 * Runs the login screen, where a user enters a phone number, agrees to the privacy terms and picks
 * a login path: an SMS code, one-tap direct login, national-network login or WeChat. The phone
 * path does not call the network itself. It posts a LoginEvent on EventBus, and the code page or
 * countdown logic subscribes elsewhere. The screen also reads and writes shared state in the
 * AppConfig singleton (country code, privacy consent, login method, countdown phone) and in
 * LoginParamsStore. Each login path except the phone-number path first requires the privacy
 * checkbox, offering a dialog that ticks it and continues.
 */
package com.torrator.qingyan.login;

import app.home.NetworkUtils;
import android.app.Activity;
import android.content.Intent;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torrator.qingyan.R;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.setting.CWebviewActivity;
import com.torrator.qingyan.wxapi.WXApiHolder;

import app.dialog.CustomDialog;
import app.home.ScreenUtils;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppConfig;
import app.util.HttpUtils;
import app.util.ThrottledClickableSpan;
import app.util.ToastUtils;
import app.util.WindowUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import logging.Logger2;
import go.LoginParamsStore;

public class LoginFragment extends Fragment {
    private static final String TAG = "LoginFragment ";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private View mRootView;
    private EditText mPhoneNumEdit;
    private LinearLayout mPhoneNumEditLayout;
    private TextView mLoginBtn;
    private TextView mLoginPhoneTip;
    private CheckBox mPrivacyCheckbox;
    private TextView mTvPrivacy;
    private LinearLayout mSelectCountryCodeLl;
    private TextView mSelectCountryCodeTv;
    private String mPhoneNum;
    private ActivityResultLauncher<Intent> mGetCode;
    private ActivityResultLauncher<Intent> mApplyActivityResultLauncher; // Activity returned.
    private LinearLayout mDirectLogin;
    private ImageView mRightview;
    /**
     * Guards one-tap login while a request is in flight. It is set before calling DirectLoginUtil
     * and cleared only by the success or failure callback, so repeated taps in between do nothing.
     */
    private boolean isFastClick = false;
    private ImageView mLoadingView;

    private boolean isShowDirectLogin;
    private boolean isShowBack;

    /**
     * Reads the global country code rather than taking it as a parameter. Any number is accepted
     * for codes other than "+86". Under "+86" the number must be exactly 11 digits starting with
     * 1: "12345678901" passes and "22345678901" fails. The phoneNum argument must be non-null in
     * the "+86" case, because String.matches is called on it.
     */
    public static boolean isPhoneValid(String phoneNum) {
        if (!"+86".equals(AppConfig.getInstance().countryCode)) {
            return true;
        } else {
            String regex = "^(1)\\d{10}$";
            return phoneNum.matches(regex);
        }
    }

    /**
     * Packs both flags into the arguments Bundle so they survive fragment re-creation.
     * onCreateView reads them back under the same keys.
     */
    public static LoginFragment newInstance(boolean isShowDirectLogin, boolean isShowBack) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, isShowDirectLogin);
        args.putBoolean(ARG_PARAM2, isShowBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Result launchers must be registered before the fragment is started, which is why this
        // one is created in onCreate and mGetCode in onCreateView.
        mApplyActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), res -> onApplyResult(res));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // If no arguments are set, both flags keep their Java default of false. The getBoolean
        // defaults (true, false) apply only when the Bundle exists but lacks a key.
        if (getArguments() != null) {
            isShowDirectLogin = getArguments().getBoolean(ARG_PARAM1,true);
            isShowBack = getArguments().getBoolean(ARG_PARAM2,false);
        }

        mRootView = inflater.inflate(R.layout.fragment_login, container, false);

        // In landscape the login column is given a fixed width converted from dp to pixels,
        // instead of stretching across the screen.
        if(ScreenUtils.isLandscape(getActivity())){
            View layout = mRootView.findViewById(R.id.ll_login);
            int width = ScreenUtils.dp2px(mRootView.getContext(), ScreenUtils.LANDSCAPE_WIDTH_DP);
            ScreenUtils.setViewWidth(getActivity(), layout, width, true);
            Logger2.info(TAG + "Landscape input width: " + layout.getWidth());
        }

        // Each time the view is created, the shared country selection resets to China. This must
        // happen before the login button's initial background is computed below, since
        // isPhoneValid reads this value.
        AppConfig.getInstance().countryCode = "+86";
        AppConfig.getInstance().countryName = "中国";

        // The callback is bound to the view lifecycle, so it is removed when the view is
        // destroyed.
        getActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (LoginParamsStore.getInstance().getStatusContext() != null) {
                    Logger2.debug("-----> back - " + "mLoginStatusContext");
                    LoginParamsStore.getInstance().getStatusContext().release();
                }
                LoginParamsStore.getInstance().clear();
                // Disabling the callback before calling onBackPressed lets the dispatcher fall
                // through to default back handling instead of re-entering this handler in a loop.
                setEnabled(false);
                Activity activity = getActivity();
                if(activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        mPhoneNumEdit = mRootView.findViewById(R.id.et_login_phone);
        mPhoneNumEditLayout = mRootView.findViewById(R.id.ll_login_phone);
        mLoginBtn = mRootView.findViewById(R.id.tv_login_btn);
        mLoginPhoneTip = mRootView.findViewById(R.id.tv_login_phone_tip);
        mPrivacyCheckbox = mRootView.findViewById(R.id.cb_privacy_checkbox);
        mTvPrivacy = mRootView.findViewById(R.id.tv_privacy);
        mSelectCountryCodeLl = mRootView.findViewById(R.id.ll_select_country_code);
        mSelectCountryCodeTv = mRootView.findViewById(R.id.tv_select_country_code);

        setupPrivacyText();

        LinearLayout backLayout = mRootView.findViewById(R.id.iv_login_back);
        LinearLayout faqLayout = mRootView.findViewById(R.id.ll_login_help);
        // The help link records an analytics click tagged with the SMS-code method, then opens the
        // feedback page in the in-app web view.
        faqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 埋点
                HashMap<String, Object> map = new HashMap<>();
                map.put("ct", "login_help_click");
                map.put("pds", "短信验证码");
                Analytics.getInstance().trackClickWithParams("denglu", map);

                Intent intent = new Intent(getActivity(), CWebviewActivity.class);
                intent.putExtra("url", ApiUrls.getFeedbackUrl());
                intent.putExtra("title", "帮助与反馈");
                getActivity().startActivity(intent);
            }
        });

        mDirectLogin = mRootView.findViewById(R.id.ll_go_directlogin);

        if (isShowBack){
            backLayout.setVisibility(View.VISIBLE);
        }else {
            backLayout.setVisibility(View.GONE);
        }
        if (isShowDirectLogin){
            mDirectLogin.setVisibility(View.VISIBLE);
        }else {
            mDirectLogin.setVisibility(View.GONE);
        }

        backLayout.setOnClickListener(v -> onBackClick(v));

        mLoginBtn.setOnClickListener(LFOnClickListener);
        mSelectCountryCodeLl.setOnClickListener(LFOnClickListener);
        mRootView.findViewById(R.id.ll_privacy_checkbox).setOnClickListener(LFOnClickListener);

        // Sets the initial button look: blue when the current text passes isPhoneValid, faded
        // otherwise. Under "+86" an empty field is invalid, so the button starts faded.
        mLoginBtn.setBackgroundResource(isPhoneValid(mPhoneNumEdit.getText().toString()) ? R.drawable.btn_blue_bg : R.drawable.btn_blue5_bg);
        mPhoneNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any typing clears a shown tip and swaps the error border back to the focused
                // border. The button colour is then recomputed on every change.
                if (!TextUtils.isEmpty(mLoginPhoneTip.getText().toString())) {
                    mLoginPhoneTip.setText("");
                    mPhoneNumEditLayout.setBackgroundResource(R.drawable.btn_phone_focus_bg);
                }
                mLoginBtn.setBackgroundResource(isPhoneValid(mPhoneNumEdit.getText().toString()) ? R.drawable.btn_blue_bg : R.drawable.btn_blue5_bg);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Switches the input border between focused and normal. dismissKeyboard relies on this by
        // clearing focus.
        mPhoneNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mPhoneNumEditLayout.setBackgroundResource(hasFocus ? R.drawable.btn_phone_focus_bg : R.drawable.btn_phone_normal_bg);
            }
        });

        mPrivacyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clears the tip only when it is the "please check the terms" message, so a
                // phone-number error stays visible. Consent is saved to AppConfig on every change,
                // including programmatic setChecked calls from the agreement dialogs.
                if (isChecked) {
                    String curTips = mLoginPhoneTip.getText().toString();
                    if (!TextUtils.isEmpty(curTips) && curTips.equals(getResources().getString(R.string.privacy_checked_tips))) {
                        mLoginPhoneTip.setText("");
                    }
                }
                AppConfig.getInstance().setPrivacyChecked(getContext(), isChecked);
            }
        });

        // A tap on the empty background hides the keyboard and drops focus from the phone field.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissKeyboard();
            }
        });

        mRightview = mRootView.findViewById(R.id.iv_right);
        mLoadingView = mRootView.findViewById(R.id.iv_loading);

        mDirectLogin.setOnClickListener(v -> onDirectLoginClick(v));

        // The country picker returns a code without "+" and a name; onCountryCodeResult applies
        // them.
        mGetCode = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            onCountryCodeResult(result);
        });

        ImageView mNationAuthBtn = mRootView.findViewById(R.id.iv_login_nationauth);
        ImageView mWeChatAuthBtn = mRootView.findViewById(R.id.iv_login_wechat);
        mWeChatAuthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without consent, the agreement dialog is shown and WeChat login starts only
                // after the user agrees, which also ticks the checkbox.
                if(!mPrivacyCheckbox.isChecked()){
                    new CustomDialog(getActivity()).build().reset().setTitle("请阅读并同意以下条款").setRegisterAgreementMessage(getActivity())
                            .setPositiveButton("同意并继续", R.color.phone_code_resend, new View.OnClickListener(){
                                @Override
                                public void onClick(View v){
                                    mPrivacyCheckbox.setChecked(true);
                                    onWeChatLoginClick(getActivity());
                                }
                            }).show();
                }else{
                    // 微信登录
                    onWeChatLoginClick(getActivity());
                }
            }
        });
        mNationAuthBtn.setOnClickListener(v -> onChinaNetLoginClick(v));

        return mRootView;
    }

    /**
     * Shared by the login button, the country selector and the privacy row, so one accepted click
     * on any of them blocks all three for 1000 ms. lastClickTime starts at 0, so the first click
     * always passes.
     */
    private View.OnClickListener LFOnClickListener = new View.OnClickListener() {
        private static final long MIN_CLICK_INTERVAL = 1000; // 点击间隔时间，单位毫秒
        private long lastClickTime = 0; // 上次点击时间

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            // Only accepted clicks update lastClickTime. With clicks at t, t+500 and t+1200 ms,
            // the first and third run and the second is dropped.
            if (currentTime - lastClickTime > MIN_CLICK_INTERVAL) {
                if (v.getId() == R.id.tv_login_btn) {
                    // 处理按钮点击事件
                    mPhoneNum = mPhoneNumEdit.getText().toString();
                    AppConfig.getInstance().loginMethod = "短信验证码";
                    // Outside "+86", any non-empty input is accepted. Under "+86", the number must
                    // be 11 characters and match the mobile pattern.
                    if (!TextUtils.isEmpty(mPhoneNum) && (!"+86".equals(AppConfig.getInstance().countryCode)
                            || mPhoneNum.length() == 11 && isPhoneValid(mPhoneNum))) {
                        if (!mPrivacyCheckbox.isChecked()) {
                            // 隐藏键盘
                            dismissKeyboard();
                            new CustomDialog(getActivity()).build().reset().setTitle("请阅读并同意以下条款").setRegisterAgreementMessage(getActivity())
                                    .setPositiveButton("同意并继续", R.color.phone_code_resend, new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v){
                                            // 埋点
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put("ct", "login_page_click");
                                            map.put("ctvl", "验证码登录");
                                            Analytics.getInstance().trackClickWithParams("denglu", map);

                                            mPrivacyCheckbox.setChecked(true);
                                            EventBus.getDefault().post(new LoginEvent(LoginEvent.GET_PHONE_CODE, mPhoneNum));
                                        }
                                    }).show();
                        } else {
                            // 埋点
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("ct", "login_page_click");
                            map.put("ctvl", "验证码登录");
                            Analytics.getInstance().trackClickWithParams("denglu", map);

                            // If a code countdown is already running for this same number, the
                            // user goes straight to the code entry page without requesting another
                            // SMS. A different number, or no active countdown, requests a new
                            // code.
                            if(AppConfig.getInstance().isCodeCountingDown && mPhoneNum.equals(AppConfig.getInstance().countingDownPhone)){
                                EventBus.getDefault().post(new LoginEvent(LoginEvent.ENTERTO_CHECK_PAGE, mPhoneNum));
                            }else{
                                Analytics.getInstance().trackEvent("pf", "denglu", "verifyCode_request", "");
                                EventBus.getDefault().post(new LoginEvent(LoginEvent.GET_PHONE_CODE, mPhoneNum));
                            }
                        }
                    } else {
                        // The error message and red border stay until the user types again or
                        // ticks the privacy box does not clear them, since only the terms tip is
                        // cleared there.
                        mLoginPhoneTip.setText("请输入正确手机号");
                        mPhoneNumEditLayout.setBackgroundResource(R.drawable.btn_phone_error_bg);
                    }
                }else if(v.getId() == R.id.ll_privacy_checkbox){
                    // The whole row toggles the checkbox, which fires the checked-change listener
                    // above.
                    mPrivacyCheckbox.setChecked(!mPrivacyCheckbox.isChecked());
                }else if(v.getId() == R.id.ll_select_country_code){
                    // 选择国家区号
                    mGetCode.launch(new Intent(getActivity(), AreaSelectActivity.class));
                }
                // 设置最近一次点击时间
                lastClickTime = currentTime;
            }
        }
    };

    /**
     * Applies the country chosen in the picker to the label and to AppConfig. The soft-input mode
     * is reset first, before the early returns, so it is restored even when the picker is
     * cancelled.
     */
    private void onCountryCodeResult(ActivityResult result) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        if (data == null) {
            return;
        }
        String code = data.getStringExtra("code");
        // code format like "86".
        String name = data.getStringExtra("name");
        mSelectCountryCodeTv.setText("+" + code);
        // The stored code is read back from the label, so it carries the "+" prefix (for example
        // "86" becomes "+86"). isPhoneValid compares against that form.
        AppConfig.getInstance().countryCode = mSelectCountryCodeTv.getText().toString();
        AppConfig.getInstance().countryName = name;

        // One-tap login is offered only for the China code. Picking any other country hides it.
        if ("86".equals(code)) {
            mDirectLogin.setVisibility(View.VISIBLE);
        }else{
            mDirectLogin.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the home page only when the launched activity returns RESULT_OK and its extra equals
     * the internal-beta success tag. Every other outcome is ignored.
     */
    private void onApplyResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        if (data == null) {
            return;
        }
        if (TextUtils.equals(data.getStringExtra("INTERNAL_BETA_SUCCESS_KEY"), LoginEvent.INTERNAL_BETA_SUCCESS)) {
            // 内测申请成功
            // Internal beta: Apply success.
            openHomePage(LoginEvent.INTERNAL_BETA_SUCCESS);
        }
    }

    // 点击返回按钮
    private void onBackClick(View v) {
        // Releases the pending login status context, if any, and clears the stored login
        // parameters before closing the activity, matching the system back handler.
        if (LoginParamsStore.getInstance().getStatusContext() != null) {
            Logger2.debug("-----> back - " + "mLoginStatusContext");
            LoginParamsStore.getInstance().getStatusContext().release();
        }
        LoginParamsStore.getInstance().clear();
        getActivity().finish();
    }

    // 一键登录
    private void onDirectLoginClick(View v) {
        // The network check runs before the in-flight guard, so an offline tap always shows the
        // toast and never starts the loading state.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            ToastUtils.showToastOnMain(getActivity(), "网络不可用");
            return;
        }

        if (!isFastClick) {
            // 埋点
            HashMap<String, Object> map = new HashMap<>();
            map.put("ct", "login_page_click");
            map.put("ctvl", "一键登录");
            Analytics.getInstance().trackClickWithParams("denglu", map);

            isFastClick = true;
            mLoadingView.setVisibility(View.VISIBLE);
            mRightview.setVisibility(View.GONE);
            // Shows an animated loading image in place of the arrow icon until a callback restores
            // it.
            Glide.with(getActivity()).asDrawable().load(R.drawable.direct_login_loading).into(mLoadingView);
            // Both callbacks restore the icon and release the guard. Only failure shows a toast,
            // and success leaves further navigation to DirectLoginUtil.
            DirectLoginUtil.gotoLogin(getActivity(), false, new OnCallBack() {
                @Override
                public void onSuccess() {
                    mLoadingView.setVisibility(View.GONE);
                    mRightview.setVisibility(View.VISIBLE);
                    isFastClick = false;
                }

                @Override
                public void onFailed() {
                    mLoadingView.setVisibility(View.GONE);
                    mRightview.setVisibility(View.VISIBLE);
                    isFastClick = false;
                    ToastUtils.showToastAsync("一键登录失败");
                }
            });
        }
    }

    private void onChinaNetLoginClick(View v) {
        // The click is tracked only once the user has agreed, either already or through the
        // dialog, and then national-network login starts.
        if (!mPrivacyCheckbox.isChecked()) {
            new CustomDialog(getActivity()).build().reset().setTitle("请阅读并同意以下条款").setRegisterAgreementMessage(getActivity())
                    .setPositiveButton("同意并继续", R.color.phone_code_resend, new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            // 埋点
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("ct", "login_page_click");
                            map.put("ctvl", "国网");
                            Analytics.getInstance().trackClickWithParams("denglu", map);

                            mPrivacyCheckbox.setChecked(true);
                            DirectLoginUtil.loginNational(getActivity());
                        }
                    }).show();
        } else {
            // 埋点
            HashMap<String, Object> map = new HashMap<>();
            map.put("ct", "login_page_click");
            map.put("ctvl", "国网");
            Analytics.getInstance().trackClickWithParams("denglu", map);

            DirectLoginUtil.loginNational(getActivity());
        }
    }

    /**
     * Static so other screens can start WeChat login with just an activity, without a fragment
     * instance.
     */
    public static void onWeChatLoginClick(FragmentActivity activity){
        requestWeChatLogin(activity);
    }

    public final void openHomePage(String from) {
        Intent intent = new Intent(getActivity(), HomePagerActivity.class);
        // Clearing the task removes the login screens from the back stack, so back from the home
        // page does not return here. The from value tells the home page which path led to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("native_scheme_route_from", from);
        startActivity(intent);
    }


    /* 工具方法 */
    public final void dismissKeyboard() {
        // Clearing focus also triggers the focus listener, which resets the input border to its
        // normal look.
        WindowUtils.hideKeyboard(mRootView.getContext(), getActivity());
        if (mPhoneNumEdit.isFocused()) {
            mPhoneNumEdit.clearFocus();
        }
    }

    public static void requestWeChatLogin(FragmentActivity activity){
        HashMap<String, Object> map = new HashMap<>();
        map.put("ct", "login_page_click");
        map.put("ctvl", "微信登录");
        Analytics.getInstance().trackClickWithParams("denglu", map);
        // The click is tracked even when WeChat is missing, but the login method is recorded and
        // an auth request is sent only if it is installed. Otherwise nothing further happens here.
        if (WXApiHolder.isWeChatInstalled(activity)) {
            AppConfig.getInstance().loginMethod = "微信";
            SendAuth.Req req = new SendAuth.Req();
            // The scope asks for user profile access. The WeChat SDK returns the state value with
            // its response, so the handler can match the reply.
            req.scope = "snsapi_userinfo";
            req.state = "zpqy_wechat_login";
            WXApiHolder.getApi().sendReq(req);
        }
    }

    public final void setupPrivacyText() {
        String privacyText = "未注册手机号将自动注册。勾选即代表您阅读并同意《用户协议》与《隐私政策》";
        SpannableString privacyStr = new SpannableString(privacyText);

        // The span offsets are character indices into privacyText. The range 23 to 29 covers
        // 《用户协议》 and 30 to 36 covers 《隐私政策》, with exclusive ends, so any edit to the sentence
        // requires recomputing all four spans.
        privacyStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue,null)),23,29, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        privacyStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue,null)),30,36, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Each clickable span records its own analytics click, then opens the matching web page
        // with its title. Underlines are turned off so only the blue colour marks the links.
        ThrottledClickableSpan agreement = new ThrottledClickableSpan(new ThrottledClickableSpan.SpanClickListener(){
            @Override
            public void onClick(View widget) {
                Analytics.getInstance().trackClick("denglu", "check_agr");
                Intent intent = new Intent(mRootView.getContext(), CWebviewActivity.class);
                intent.putExtra("url", getResources().getString(com.torrator.qingyan.core.widget.R.string.agreement_url));
                intent.putExtra("title", getResources().getString(com.torrator.qingyan.core.widget.R.string.agreement_title));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); // 去除下划线
            }
        });
        privacyStr.setSpan(agreement, 23,29, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ThrottledClickableSpan privacy = new ThrottledClickableSpan(new ThrottledClickableSpan.SpanClickListener(){
            @Override
            public void onClick(View widget) {
                // 隐私政策埋点
                Analytics.getInstance().trackClick("denglu", "check_pri");
                Intent intent = new Intent(mRootView.getContext(), CWebviewActivity.class);
                intent.putExtra("url", getResources().getString(com.torrator.qingyan.core.widget.R.string.privacy_url));
                intent.putExtra("title", getResources().getString(com.torrator.qingyan.core.widget.R.string.privacy_title));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); // 去除下划线
            }
        });
        privacyStr.setSpan(privacy, 30,36, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod is required for the clickable spans to receive taps. The transparent
        // highlight colour hides the selection tint when a link is pressed.
        mTvPrivacy.setHighlightColor(Color.TRANSPARENT);
        mTvPrivacy.setMovementMethod (LinkMovementMethod.getInstance());
        mTvPrivacy.setText(privacyStr);
    }
}
