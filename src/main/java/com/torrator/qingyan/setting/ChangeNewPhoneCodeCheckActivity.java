/*
 * Second code screen of the phone rebinding flow. It takes the new number from the "phone" extra
 * and lets the user type a 6-character code. Tapping submit sends the number and the code to
 * AMServer.verifyNewPhone. The "issuccess" extra sets the first state of the resend view: true
 * starts the 60-second countdown at once, and false leaves resend tappable. Resending goes through
 * getCode, which restarts the same countdown only when the send succeeds, and onDestroy cancels
 * any running timer. A successful verification logs an analytics click and opens
 * UserAcountActivity.
 */
package com.torrator.qingyan.setting;

import android.content.Intent;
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
import com.torrator.qingyan.login.CodeInputView2;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNewPhoneCodeCheckActivity extends BaseActivity implements View.OnClickListener {
    private TextView mCodeResend;
    private CodeInputView2 mCodeInputView;
    /**
     * Last code reported by the input view; phoneLogin sends it as the captcha.
     */
    private String codeNum;
    /**
     * Number the code was sent to, read once from the intent; it is shown in the tip and sent with
     * every verify and resend request.
     */
    private String phone;
    /**
     * At most one timer is kept, because startCountTimer cancels any earlier timer before it
     * creates a new one.
     */
    private CountDownTimer mCountTimer;
    private boolean mTimering;
    private TextView mCodeTip;
    private TextView mSumit;
    private ImageView ivback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_code);
        mCodeResend = (TextView) findViewById(R.id.tv_login_code_resend);
        mCodeInputView = (CodeInputView2) findViewById(R.id.ev_code_input_view);
        mCodeTip = (TextView) findViewById(R.id.tv_login_code_tip);
        phone = getIntent().getStringExtra("phone");
        mCodeTip.setText("验证码已发至" + phone);
        ivback = findViewById(R.id.iv_login_back);
        ivback.setOnClickListener(view -> finish());
        // Submit is enabled only when the reported code is non-empty and exactly 6 characters
        // long; an empty report returns without changing the button state.
        mCodeInputView.setOnCompleteListener(new CodeInputView2.Listener() {
            @Override
            public void onComplete(String content) {
                codeNum = content;
                if (!TextUtils.isEmpty(codeNum)) {
                    if (!TextUtils.isEmpty(codeNum) && content.length() == 6) {
                        mSumit.setEnabled(true);
                    }else {
                        mSumit.setEnabled(false);
                    }
                }

            }

            // Enables submit only if a code was reported before and the current content has 6
            // characters; in every other case it disables submit.
            @Override
            public void onUnComplete(String content) {
                if (!TextUtils.isEmpty(codeNum) && content.length() == 6) {
                    mSumit.setEnabled(true);
                }else {
                    mSumit.setEnabled(false);
                }
            }
        });
        mCodeResend.setOnClickListener(view -> getCode());
        // Its enabled state is driven by the input listener registered above.
        mSumit = (TextView) findViewById(R.id.tv_signout_submit);
        // Defaults to false, so without the extra the screen assumes no code went out and offers
        // resend immediately.
        boolean success = getIntent().getBooleanExtra("issuccess", false);
        if (success) {
            startCountTimer();
        } else {
            mCodeResend.setText("重新发送验证码");
            mCodeResend.setClickable(true);
            mCodeResend.setTextColor(ContextCompat.getColor(this, R.color.phone_code_resend));
        }
        mSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneLogin();
            }
        });
        HashMap<String, String> param = new HashMap<>();
        param.put("ct", "bind_code_show");
        param.put("pds", "换绑手机号"); // 页面显示
        Analytics.getInstance().trackPageView("denglu", param);
        setupBaseFullscreen(findViewById(R.id.fl_root));
    }

    /**
     * Logs the click, then posts {"phone", "captcha"} built from the extra and the last reported
     * code. A failure shows the server message as a toast and leaves this screen open.
     */
    public void phoneLogin() {
        HashMap<String, String> param = new HashMap<>();
        param.put("ct", "bind_code_click");
        param.put("pds", "换绑手机号"); // 页面显示
        Analytics.getInstance().trackClickWithParams("denglu", param);
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phone);
            object.put("captcha", codeNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AMServer.verifyNewPhone(object, new AMRetrofitCallback<LoginData>() {
            @Override
            public void success(LoginData loginData) {
                ToastUtils.showToastAsync("手机号换绑成功");
                HashMap<String, String> param = new HashMap<>();
                param.put("ct", "change_phone_success");
                param.put("pds", "旧手机验证码"); // 页面显示
                Analytics.getInstance().trackClickWithParams("gerenye", param);
                // Opens the account screen; this activity does not call finish here.
                Intent intent = new Intent(ChangeNewPhoneCodeCheckActivity.this, UserAcountActivity.class);
                startActivity(intent);

            }

            @Override
            public void failed(int code, String msg) {
                ToastUtils.showToastOnMain(ChangeNewPhoneCodeCheckActivity.this, msg);
            }
        });
    }

    /**
     * Asks the server to send a code to the same number again. Only success restarts the
     * countdown; a failure leaves the resend view as it was.
     */
    public void getCode() {
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AMServer.getNewPhoneCode(object, new AMRetrofitCallback<Object>() {
            @Override
            public void success(Object loginData) {
                ToastUtils.showToastOnMain(ChangeNewPhoneCodeCheckActivity.this, "发送成功");
                startCountTimer();
            }

            @Override
            public void failed(int code, String msg) {
                ToastUtils.showToastOnMain(ChangeNewPhoneCodeCheckActivity.this, msg);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        // Cancelling the timer here keeps onTick and onFinish from updating views of a destroyed
        // screen.
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Locks resend, shows the full 60 seconds and starts a timer that ticks once per second until
     * onFinish unlocks resend.
     */
    public void startCountTimer() {
        mCodeResend.setClickable(false);
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        mTimering = true;
        mCodeResend.setText("60s后重新发送");
        mCodeResend.setTextColor(ContextCompat.getColor(this, R.color.phone_code_tip));
        mCodeResend.setClickable(false);
        // 60 000 ms in total, with a tick every 1 000 ms.
        mCountTimer = new CountDownTimer(60 * 1000, 1 * 1000) {

            @Override
            public void onFinish() {
                mTimering = false;
                // Clears the countdown flags held in the AppConfig singleton, which outlives this
                // screen.
                AppConfig.getInstance().codeCountdownActive = false;
                AppConfig.getInstance().codeCountdownState = null;
                mCodeResend.setText("重新发送验证码");
                mCodeResend.setClickable(true);
                mCodeResend.setTextColor(ContextCompat.getColor(ChangeNewPhoneCodeCheckActivity.this, R.color.phone_code_resend));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 999 rounds the seconds up. With 59 400 ms left, 60399 / 1000 gives 60;
                // with 58 001 ms left, it gives 59. Any positive remainder shows at least 1s.
                mCodeResend.setText((millisUntilFinished + 999) / 1000 + "s后重新发送");

            }
        }.start();
    }
}
