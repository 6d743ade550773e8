/*
 * Second step of binding a phone number. The user enters the six-character SMS code sent to the
 * phone number from the intent, can request a new code after a 60-second countdown, and submits
 * phone plus code to the phone-login endpoint. The intent supplies phone, code (sent as phone_code
 * only when resending), and issuccess, which starts the countdown at once. It can also supply
 * idcard_auth_data and wechat_union_id, which are forwarded with the login request. The code
 * view's callbacks enable the submit button, and its click logs an event and calls phoneLogin. A
 * login that returns both tokens marks the phone as bound and hands the tokens to DirectLoginUtil.
 */
package com.torrator.qingyan.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.LoginData;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.ToastUtils;
import app.util.WindowUtils;

import app.home.ChannelUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneCodeCheckActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivback;
    private TextView mCodeResend;
    private TextView mCodeTip, mSumit;
    private CodeInputView2 mCodeInputView;
    private boolean mTimering;//是否正在倒计时
    private CountDownTimer mCountTimer;
    /**
     * Read from the intent; shown in the tip text and sent in both the resend and the login
     * requests.
     */
    private String phone;
    /**
     * Used only as phone_code in getCode; phoneLogin sends AppConfig's countryCode under that key
     * instead.
     */
    private String code;
    /**
     * Forwarded as cyber_identity_pid only when non-empty.
     */
    private String idcardAuthData;//身份证信息
    //微信
    private String wechatUnionId;
    /**
     * Set only in onComplete. onUnComplete never resets it, so it keeps the last completed
     * content.
     */
    private String codeNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphonecode_check);
        WindowUtils.setStatusBarColor(this, R.color.background);

        mCodeResend = findViewById(R.id.tv_login_code_resend);
        mCodeInputView = findViewById(R.id.ev_code_input_view);
        mCodeTip = findViewById(R.id.tv_login_code_tip);
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        mCodeTip.setText("短信验证码已发至" + phone);
        ivback = findViewById(R.id.iv_login_back);

        ivback.setOnClickListener(v -> finish());

        // 为验证码输入view添加用户输入完成后的回调
        mCodeInputView.setOnCompleteListener(content -> {
        });
        mCodeInputView.setOnCompleteListener(new CodeInputView2.Listener() {
            @Override
            public void onComplete(String content) {
                codeNum = content;
                // Empty content returns early and leaves the submit button in whatever state it
                // already had.
                if (TextUtils.isEmpty(codeNum)) {
                    return;
                }
                // Submit is enabled only for exactly six characters: "123456" enables it, while
                // "12345" disables it.
                if (TextUtils.isEmpty(codeNum) || content.length() != 6) {
                    mSumit.setEnabled(false);
                } else {
                    mSumit.setEnabled(true);
                }
            }

            @Override
            public void onUnComplete(String content) {
                // Before any onComplete has run, codeNum is null, so the button stays disabled
                // whatever the content is.
                if (TextUtils.isEmpty(codeNum) || content.length() != 6) {
                    mSumit.setEnabled(false);
                } else {
                    mSumit.setEnabled(true);
                }
            }
        });
        mCodeResend.setOnClickListener(v -> getCode());

        mSumit = findViewById(R.id.tv_signout_submit);
        // When issuccess is true, a code was already sent and the countdown starts now. Otherwise
        // resend is offered at once in the resend colour.
        if (getIntent().getBooleanExtra("issuccess", false)) {
            startCountTimer();
        } else {
            mCodeResend.setText("重新发送验证码");
            mCodeResend.setClickable(true);
            mCodeResend.setTextColor(ContextCompat.getColor(BindPhoneCodeCheckActivity.this, R.color.phone_code_resend));
        }
        mSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> m = new HashMap<>();
                m.put("ct", "bind_code_click");
                m.put("pds", TextUtils.isEmpty(wechatUnionId) ? "国网" : "微信登录");
                Analytics.getInstance().trackClickWithParams("denglu", m);
                phoneLogin();
            }
        });
        // Both extras are optional; when absent the fields stay null, which every later check
        // treats as empty.
        if (getIntent().hasExtra("idcard_auth_data")) {
            idcardAuthData = getIntent().getStringExtra("idcard_auth_data");
        }
//        wechat---------------
        if (getIntent().hasExtra("wechat_union_id")) {
            wechatUnionId = getIntent().getStringExtra("wechat_union_id");
        }
        Map<String, Object> m = new HashMap<>();
        m.put("ct", "bind_code_show");
        m.put("pds", TextUtils.isEmpty(wechatUnionId) ? "国网" : "微信登录");
        Analytics.getInstance().trackPageView("denglu", m);
        setupBaseFullscreen(findViewById(R.id.fl_root));
    }

    static void consumeStringStatic(String content) {
    }

    /**
     * Logs the resend click, then asks the server for a new code for the same phone. It restarts
     * the countdown only when the server reports success.
     */
    public void getCode() {
        Map<String, Object> m = new HashMap<>();
        m.put("ct", "re_get_code");
        m.put("pds", TextUtils.isEmpty(wechatUnionId) ? "国网绑定" : "微信绑定");
        Analytics.getInstance().trackClickWithParams("denglu", m);

        JSONObject params = new JSONObject();
        try {
            params.put("phone", phone);
            params.put("phone_code", code);
            params.put("rid", "");
            params.put("ismobile", 1);
            params.put("tm", "android");
            // The returned instance is discarded; the call just runs before the static
            // deviceFingerprint field is read.
            Analytics.getInstance();
            params.put("oaid", Analytics.deviceFingerprint);
            params.put("X-App-Fr", ChannelUtils.getChannel(AppContext.getInstance().getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AMServer.getLoginCode(params, new AMRetrofitCallback<Object>() {
            @Override
            public void success(Object data) {
                ToastUtils.showToastOnMain(BindPhoneCodeCheckActivity.this, "发送成功");
                startCountTimer();
            }

            @Override
            public void failed(int code, String message) {
                Map<String, Object> m = new HashMap<>();
                m.put("ct", "error_code");
                m.put("pds", TextUtils.isEmpty(wechatUnionId) ? "国网绑定" : "微信绑定");
                Analytics.getInstance().trackPageView("denglu", m);
                // The server's message is shown unchanged, and the resend link keeps its current
                // state.
                ToastUtils.showToastOnMain(BindPhoneCodeCheckActivity.this, message);
            }
        });
    }

    //开始验证码倒计时
    public void startCountTimer() {
        // Any running timer is cancelled first, so a resend during a countdown never leaves two
        // timers updating the same label.
        mCodeResend.setClickable(false);
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        mTimering = true;
        mCodeResend.setText("60s后重新发送");
        mCodeResend.setTextColor(ContextCompat.getColor(BindPhoneCodeCheckActivity.this, R.color.phone_code_tip));
        mCodeResend.setClickable(false);
        mCountTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 58990 ms left gives (58990 + 999) / 1000 = 59, so
                // the label reads "59s" rather than "58s".
                mCodeResend.setText((millisUntilFinished + 999) / 1000 + "s后重新发送");
            }

            @Override
            public void onFinish() {
                mTimering = false;
                // Finishing also clears the app-wide countdown flag and data held in AppConfig,
                // not just this screen's state.
                AppConfig.getInstance().codeCountdownRunning = false;
                AppConfig.getInstance().codeCountdownData = null;
                mCodeResend.setText("重新发送验证码");
                mCodeResend.setClickable(true);
                mCodeResend.setTextColor(ContextCompat.getColor(BindPhoneCodeCheckActivity.this, R.color.phone_code_resend));
            }
        };
        mCountTimer.start();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroy() {
        // Cancelling here stops onTick and onFinish from updating views after the activity is
        // destroyed.
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        super.onDestroy();
    }

    /**
     * 手机号验证码登录
     */
    public void phoneLogin() {
        JSONObject params = new JSONObject();
        try {
            params.put("phone", phone);
            // codeNum is the last completed input; the submit button is enabled only while the
            // current input is six characters long.
            params.put("captcha", codeNum);
            params.put("phone_code", AppConfig.getInstance().countryCode);
            params.put("ismobile", 1);
            params.put("tm", "android");
            Analytics.getInstance();
            params.put("oaid", Analytics.deviceFingerprint);
            params.put("X-App-Fr", ChannelUtils.getChannel(AppContext.getInstance().getContext()));
            params.put("ffr", AppConfig.getInstance().getFfr(AppContext.getInstance().getContext()));
            // The optional ID-card and WeChat values are added only when present, so a plain bind
            // sends neither key.
            if (!TextUtils.isEmpty(idcardAuthData)) {
                params.put("cyber_identity_pid", idcardAuthData);
            }
            if (!TextUtils.isEmpty(wechatUnionId)) {
                params.put("wechat_union_id", wechatUnionId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AMServer.phoneLogin(params, new AMRetrofitCallback<LoginData>() {
            @Override
            public void success(LoginData data) {
                // Only a non-null result carrying both an access token and a refresh token counts
                // as bound. Otherwise nothing is shown and the screen stays open.
                if (data != null && !TextUtils.isEmpty(data.access_token) && !TextUtils.isEmpty(data.refresh_token)) {
                    ToastUtils.showToastAsync("手机号绑定成功");
                    Map<String, Object> m = new HashMap<>();
                    m.put("ct", "account_page_bind_click");
                    m.put("pds", TextUtils.isEmpty(wechatUnionId) ? "国网" : "微信");
                    Analytics.getInstance().trackClickWithParams("gerenye", m);
                    // The bound flag is set before loginWithTokens runs.
                    AppConfig.getInstance().setPhoneBound(true);
                    DirectLoginUtil.loginWithTokens(data.access_token, data.refresh_token, BindPhoneCodeCheckActivity.this);
                }
            }

            @Override
            public void failed(int code, String message) {
                ToastUtils.showToastOnMain(BindPhoneCodeCheckActivity.this, message);
            }
        });
    }

}
