/*
 * Runs the SMS-code step of account cancellation and submits the cancellation request. The screen
 * opens with a 60-second resend countdown when the caller reports that the first code was sent,
 * and otherwise with resend enabled at once. Resend asks the server for a new code and restarts
 * the countdown only on success. The code input stores the entered code in codeNum and enables
 * submit at six characters. Submit runs signOut on a ThreadPool worker, which posts the token and
 * code as JSON and opens SignOutSuccessActivity on a "success" message or toasts the server
 * message.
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
import com.torrator.qingyan.login.CodeInputView2;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.HttpUtils;
import app.util.ThreadPool;
import app.util.ToastUtils;
import app.util.WindowUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注销校验
 */
public class SignOutCodeCheckActivity extends BaseActivity implements View.OnClickListener  {

    /**
     * Built once when the class loads, from AppConfig's baseUrl; SignOutTipActivity builds the
     * same path.
     */
    public static final String URL_SIGN_OUT = AppConfig.getInstance().baseUrl + "user-api/user/logoff";

    private TextView mCodeResend;
    private TextView mCodeTip;
    private ImageView ivback;
    private CodeInputView2 mCodeInputView;
    private CountDownTimer mCountTimer;
    /**
     * Set true when a countdown starts and false when it finishes.
     */
    private boolean mTimering;
    /**
     * Last code passed to onComplete; signOut reads it later on a worker thread.
     */
    private String codeNum;
    private TextView mSumit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signoutcode_check);
        WindowUtils.setStatusBarColor(this,R.color.background);
        mCodeResend = (TextView) findViewById(R.id.tv_login_code_resend);
        mCodeInputView = (CodeInputView2) findViewById(R.id.ev_code_input_view);
        mCodeTip = (TextView) findViewById(R.id.tv_login_code_tip);
        String account = AppConfig.getInstance().getPhoneNumber();
        mCodeTip.setText("短信验证码已发至"+account);
        ivback = (ImageView) findViewById(R.id.iv_login_back);
        ivback.setOnClickListener(v -> {
            finish();
        });
        // mSumit is assigned further down in onCreate, so these callbacks rely on running after
        // onCreate has finished.
        mCodeInputView.setOnCompleteListener(new CodeInputView2.Listener() {
            @Override
            public void onComplete(String code) {
                codeNum = code;
                if (TextUtils.isEmpty(codeNum)){
                    return;
                }
                // After the empty check, submit is enabled only for exactly six characters, so
                // "12345" disables it and "123456" enables it.
                if (!TextUtils.isEmpty(codeNum) && code.length() == 6) {
                    mSumit.setEnabled(true);
                }else{
                    mSumit.setEnabled(false);
                }
            }

            @Override
            public void onUnComplete(String code) {
                // Compares the stored codeNum from the last completion with the current code's
                // length, so submit stays disabled until onComplete has stored a non-empty code.
                if (!TextUtils.isEmpty(codeNum) && code.length() == 6) {
                    mSumit.setEnabled(true);
                }else{
                    mSumit.setEnabled(false);
                }
            }
        });
        mCodeResend.setOnClickListener(v -> {
            AMServer.lgooffGetCode("",new AMRetrofitCallback<Object>() {
                @Override
                public void failed(int code, String msg) {
                    ToastUtils.showToastAsync(msg);
                }

                // Only a successful request restarts the countdown; on failure resend stays
                // clickable and the server message is shown.
                @Override
                public void success(Object accessInfo) {
                    Analytics.getInstance().trackClick("cancle","cancel_resend_cl");
                    //倒计时
                    startCountTimer();
                    ToastUtils.showToastOnMain(SignOutCodeCheckActivity.this,"已重新发送");
                }
            });
        });
        mSumit = (TextView)findViewById(R.id.tv_signout_submit);

        // SignOutTipActivity puts true here when its first code request succeeded and false when
        // it failed.
        boolean isSucess = getIntent().getBooleanExtra("issuccess",false);
        if (isSucess){
            startCountTimer();
        }else{
            // The code may not have been sent, so resend is offered at once with the clickable
            // colour.
            mCodeResend.setText("重新发送验证码");
            mCodeResend.setClickable(true);
            mCodeResend.setTextColor(ContextCompat.getColor(this, R.color.phone_code_resend));
        }
        mSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
            }
        });
    }

    /**
     * Posts the cancellation on a pool thread because HttpUtils.httpPostJson is called
     * synchronously here; UI work is posted back with runOnUiThread.
     */
    public void signOut(){
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String accessToken = AppConfig.getInstance().getAccessToken(AppContext.getInstance().getContext());
                // The "Bearer "-prefixed token goes both into the authorization header and into
                // the JSON body.
                accessToken = "Bearer " + accessToken;
                Map header = new HashMap();
                header.put("authorization",accessToken);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("authorization",accessToken);
                    // The captcha field is left out when no code has been entered.
                    if (!TextUtils.isEmpty(codeNum)) {
                        jsonObject.put("captcha", codeNum);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String result = HttpUtils.httpPostJson(URL_SIGN_OUT,header,jsonObject);
                // An empty response produces no message and no navigation.
                if (!TextUtils.isEmpty(result)){
                    String message;
                    try {
                        JSONObject response = new JSONObject(result);
                        // getString throws JSONException when "message" is absent; the catch only
                        // logs it, so the user sees nothing.
                        message = response.getString("message");//如果注销成功返回“success"
                        if (!TextUtils.isEmpty(message) && message.equals("success")){
                            runOnUiThread(() -> {
                                Intent intent = new Intent(SignOutCodeCheckActivity.this,SignOutSuccessActivity.class);
                                startActivity(intent);
                            });

                        }else {
                            runOnUiThread(() -> {
                                // Shows the server's own message text, which differs from
                                // SignOutTipActivity's fixed failure text.
                                ToastUtils.showToastOnMain(SignOutCodeCheckActivity.this,message);
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        });

    }

    /**
     * Disables resend and runs a 60-second countdown that updates the label each second and
     * re-enables resend at the end.
     */
    public void startCountTimer() {
        mCodeResend.setClickable(false);
        // Cancels any running timer first so two timers never write to the same label.
        if (mCountTimer != null) {
            mCountTimer.cancel();
        mCountTimer = null;
        }
        mTimering = true;
        mCodeResend.setText("60s后重新发送");
        mCodeResend.setTextColor(ContextCompat.getColor(this, R.color.phone_code_tip));
        mCodeResend.setClickable(false);
        mCountTimer = new CountDownTimer(60000, 1000L) {
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds: 59,400 ms gives (59400+999)/1000
                // = 60, and 1,200 ms gives 2, so the label never shows 0s before onFinish.
                mCodeResend.setText((millisUntilFinished + 999L) / 1000L + "s后重新发送");
            }

            public void onFinish() {
                mTimering = false;
                // Also clears the shared timer fields held in AppConfig.
                AppConfig.getInstance().codeTimerRunning = false;
                AppConfig.getInstance().codeTimerState = null;
                mCodeResend.setText("重新发送验证码");
                mCodeResend.setClickable(true);
                mCodeResend.setTextColor(ContextCompat.getColor(SignOutCodeCheckActivity.this, R.color.phone_code_resend));
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        // Stops the timer so onTick and onFinish no longer touch this destroyed activity's views.
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Clicks are handled by listeners set on each view in onCreate; this interface method does
     * nothing.
     */
    @Override
    public void onClick(View v) {

    }
}
