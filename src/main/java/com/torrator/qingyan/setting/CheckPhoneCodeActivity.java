/*
 * Code screen for the current number. The tip shows the number from AppConfig, and there is no
 * submit button: the code is checked as soon as the input view reports a complete 6-character
 * entry. A successful AMServer.verifyCurrentPhone opens ChangeNewPhoneNumberActivity, while a
 * failure only shows a toast. The "issuccess" extra sets the first resend state: true starts the
 * 60-second countdown, and false leaves resend tappable. Resends call getCurrentPhoneCode with an
 * empty body, and onDestroy cancels the timer.
 */
package com.torrator.qingyan.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.LoginData;
import com.torrator.qingyan.login.CodeInputView2;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.AppConfig;
import app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhoneCodeActivity extends BaseActivity {
    private TextView mCodeResend;
    /**
     * Last code reported by the input view.
     */
    private String codeNum;
    private CodeInputView2 mCodeInputView;
    /**
     * At most one timer runs, because startCountTimer cancels any earlier one.
     */
    private CountDownTimer mCountTimer;
    private TextView mCodeTip;
    private ImageView ivback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonecode_get);
        initView();
        setupBaseFullscreen(findViewById(R.id.fl_root));
    }

    @Override
    public void onDestroy() {
        // Stops the timer so its callbacks cannot update views after the screen is gone.
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        super.onDestroy();
    }

    private void initView() {
        mCodeResend = (TextView) findViewById(R.id.tv_login_code_resend);
        mCodeInputView = (CodeInputView2) findViewById(R.id.ev_code_input_view);
        mCodeTip = (TextView) findViewById(R.id.tv_login_code_tip);
        mCodeTip.setText("短信验证码已发至" + AppConfig.getInstance().getPhoneNumber());
        ivback = (ImageView) findViewById(R.id.iv_login_back);
        ivback.setOnClickListener(view -> finish());
        initData();
    }


    /**
     * Called from initView after the views are looked up, since it registers listeners on them and
     * may start the timer.
     */
    private void initData() {
        mCodeInputView.setOnCompleteListener(new CheckPhoneCodeInputListener(this));
        mCodeResend.setOnClickListener(view -> getCode());
        // A missing extra counts as false, so resend is offered immediately.
        boolean success = getIntent().getBooleanExtra("issuccess", false);
        if (success) {
            startCountTimer();
        } else {
            mCodeResend.setText("重新发送验证码");
            mCodeResend.setClickable(true);
            mCodeResend.setTextColor(ContextCompat.getColor(this, R.color.phone_code_resend));
        }
    }
    /**
     * Static nested listener that holds an explicit reference to the activity. It forwards only
     * completed input; incomplete input is ignored.
     */
    static class CheckPhoneCodeInputListener implements CodeInputView2.Listener {
        private final CheckPhoneCodeActivity activity;

        CheckPhoneCodeInputListener(CheckPhoneCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(String content) {
            activity.handleCodeInput(content);
        }

        @Override
        public void onUnComplete(String content) {
        }
    }

    // Verifies the current phone as soon as a full 6-digit code is entered
    void handleCodeInput(String content) {
        // Empty input returns without a request. Other input is stored but sent only at exactly 6
        // characters, so a 5-character string sends nothing.
        codeNum = content;
        if (TextUtils.isEmpty(codeNum)) {
            return;
        }
        if (!TextUtils.isEmpty(codeNum) && content.length() == 6) {
            verifyCurrentPhone(codeNum);
        }
    }
    /**
     * Requests a new code for the account's current number with an empty body, so this screen
     * sends no number. Only success restarts the countdown.
     */
    public void getCode() {
        JSONObject object = new JSONObject();
        AMServer.getCurrentPhoneCode(object, new AMRetrofitCallback<Object>() {
            @Override
            public void success(Object loginData) {
                ToastUtils.showToastOnMain(CheckPhoneCodeActivity.this, "发送成功");
                startCountTimer();
            }

            @Override
            public void failed(int code, String msg) {
                ToastUtils.showToastOnMain(CheckPhoneCodeActivity.this, msg);
            }
        });
    }

    /**
     * Locks resend, counts down 60 seconds in 1-second steps, then unlocks it in onFinish.
     */
    public void startCountTimer() {
        mCodeResend.setClickable(false);
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        mCodeResend.setText("60s后重新发送");
        mCodeResend.setTextColor(ContextCompat.getColor(this, R.color.phone_code_tip));
        mCodeResend.setClickable(false);
        mCountTimer = new CountDownTimer(60 * 1000, 1 * 1000) {

            @Override
            public void onFinish() {
                // Resets the countdown flags shared through the AppConfig singleton.
                AppConfig.getInstance().codeCountdownActive = false;
                AppConfig.getInstance().codeCountdownState = null;
                mCodeResend.setText("重新发送验证码");
                mCodeResend.setClickable(true);
                mCodeResend.setTextColor(ContextCompat.getColor(CheckPhoneCodeActivity.this, R.color.phone_code_resend));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 30 500 ms left gives 31499 / 1000 = 31, shown as 31s.
                mCodeResend.setText((millisUntilFinished + 999) / 1000 + "s后重新发送");

            }
        }.start();
    }

    /**
     * Posts {"captcha": code}. On success it moves on to entering the new number without finishing
     * this screen; on failure it shows the server message and stays here.
     */
    public void verifyCurrentPhone(String code) {
        JSONObject object = new JSONObject();
        try {
            object.put("captcha", code);
        } catch (JSONException e) {

        }
        AMServer.verifyCurrentPhone(object, new AMRetrofitCallback<LoginData>() {
            @Override
            public void success(LoginData loginData) {

                Intent intent = new Intent(CheckPhoneCodeActivity.this, ChangeNewPhoneNumberActivity.class);
                startActivity(intent);
            }

            @Override
            public void failed(int code, String msg) {
                ToastUtils.showToastOnMain(CheckPhoneCodeActivity.this, msg);
            }
        });
    }
}
