/*
 * Screen for rebinding the account to a new phone number: the user enters the new number, an SMS
 * code and a name, requests the code, then submits all three for verification. One shared
 * TextWatcher keeps the get-code and submit buttons enabled only while the fields are valid. After
 * a code is sent, a 60-second CountDownTimer takes over the get-code button, and mTimering tells
 * the watcher to leave that button alone. Submitting needs a six-character code and the ticked
 * privacy checkbox, which a dialog can tick before verifyCurrentPhone is called.
 */
package com.torrator.qingyan.setting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.dialog.CustomDialog;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.LoginData;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.AppConfig;
import app.util.Analytics;
import app.util.ThrottledClickableSpan;
import app.util.ToastUtils;
import app.util.WindowUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNewPhoneCodeActivity extends BaseActivity {
    private TextView tvTitle;
    private TextView mTvPrivacy;
    private TextView mGetCode;//获取验证码
    private EditText mPhoneNumEdit;
    private EditText mPhoneCodeEdit;
    private EditText mNewPhoneNameEdit;
    private TextView mSubmit;
    /**
     * True from startCountTimer until the timer's onFinish; while set, the text watcher does not
     * change mGetCode.
     */
    private boolean mTimering;
    /**
     * Only one timer lives at a time: startCountTimer cancels the old one before creating another,
     * and onDestroy cancels the current one.
     */
    private CountDownTimer mCountTimer;
    private ImageView ivBack;

    private LinearLayout mPhoneNumEditLayout;
    private LinearLayout mPhoneCodeEditLayout;
    private LinearLayout mNewPhoneNumEditLayout;
    private CheckBox mPrivacyCheckbox;


    private void initListener() {
        // Starts disabled until the watcher sees a trimmed phone number of exactly 11 characters.
        mGetCode.setEnabled(false);
        mGetCode.setOnClickListener((v) -> {
            getCode();
        });

        mPhoneNumEdit.setOnFocusChangeListener((view, hasFocus) -> {
            mPhoneNumEditLayout.setBackgroundResource(hasFocus ? R.drawable.btn_phone_focus_bg : R.drawable.btn_phone_normal_bg);
        });
        mPhoneCodeEdit.setOnFocusChangeListener((view, hasFocus) -> {
            mPhoneCodeEditLayout.setBackgroundResource(hasFocus ? R.drawable.btn_phone_focus_bg : R.drawable.btn_phone_normal_bg);
        });
        mNewPhoneNameEdit.setOnFocusChangeListener((view, hasFocus) -> {
            mNewPhoneNumEditLayout.setBackgroundResource(hasFocus ? R.drawable.btn_phone_focus_bg : R.drawable.btn_phone_normal_bg);
        });
        // One watcher is shared by all three fields, so any edit re-evaluates both buttons from
        // the current contents of every field, not just the field that changed.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit needs a trimmed phone of exactly 11 characters plus a non-empty trimmed
                // code and name; the code's exact length is checked only on click.
                boolean success = !TextUtils.isEmpty(mPhoneNumEdit.getText().toString().trim()) && mPhoneNumEdit.getText().toString().trim().length() == 11 && !TextUtils.isEmpty(mPhoneCodeEdit.getText().toString().trim()) && !TextUtils.isEmpty(mNewPhoneNameEdit.getText().toString().trim());
                // During a countdown the timer owns mGetCode's text, colour and enabled state, so
                // the watcher skips it.
                if (!mTimering) {
                    if (mPhoneNumEdit.getText().toString().trim().length() == 11) {
                        mGetCode.setTextColor(getResources().getColor(R.color.phone_code_resend));
                        mGetCode.setEnabled(true);
                    } else {
                        mGetCode.setTextColor(getResources().getColor(R.color.phone_code_resend_dark));
                        mGetCode.setEnabled(false);
                    }
                }
                if (success) {
                    mSubmit.setEnabled(true);
                } else {
                    mSubmit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mNewPhoneNameEdit.addTextChangedListener(textWatcher);
        mPhoneCodeEdit.addTextChangedListener(textWatcher);
        mPhoneNumEdit.addTextChangedListener(textWatcher);


        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length is taken untrimmed, unlike the watcher's checks; anything other than
                // exactly six characters stops here with a toast, before the checkbox is looked
                // at.
                if (mPhoneCodeEdit.getText().length() != 6) {
                    ToastUtils.showToastAsync("验证码有误");
                    return;
                }

                // When the agreement is unticked, only the dialog's positive button goes on: it
                // ticks the box and then calls verifyCurrentPhone.
                if (!mPrivacyCheckbox.isChecked()) {
                    new CustomDialog(ChangeNewPhoneCodeActivity.this).build().reset()
                            .setTitle("请阅读并同意以下条款").setCarrierAuthMessage(ChangeNewPhoneCodeActivity.this).setPositiveButton("同意并继续", R.color.phone_code_resend, v1 -> {
                        mPrivacyCheckbox.setChecked(true);
                        verifyCurrentPhone();
                    }).show();


                } else {
                    verifyCurrentPhone();
                }


            }
        });
    }

    private void initPrivacyText() {
        SpannableString spannableString = new SpannableString("我已阅读并同意《运营商二要素验证用户授权书》");
        ForegroundColorSpan clickableSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue, null));
        // Indices 7 to 22 cover the bracketed title: the opening bracket is the eighth character
        // (index 7) and the string is 22 characters long, so both the colour span and the click
        // span run from the bracket to the end.
        spannableString.setSpan(clickableSpan, 7, 22, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ThrottledClickableSpan throttledClickableSpan = new ThrottledClickableSpan(new ThrottledClickableSpan.SpanClickListener() {
            @Override
            public void onClick(View widget) {
                Analytics.getInstance().trackClick("denglu", "check_agr");
                Intent intent = new Intent(ChangeNewPhoneCodeActivity.this, CWebviewActivity.class);
                intent.putExtra("url", AppConfig.getInstance().baseUrl + "/legal/twoFactorVerification");
                intent.putExtra("title", "运营商二要素验证用户授权书");
                startActivity(intent);


            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default link underline, so the title shows only the blue colour.
                ds.setUnderlineText(false);
            }
        });
        spannableString.setSpan(throttledClickableSpan, 7, 22, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // A transparent highlight hides the press highlight; the LinkMovementMethod set next is
        // what lets the click span receive taps at all.
        mTvPrivacy.setHighlightColor(Color.TRANSPARENT);
        mTvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        mTvPrivacy.setText(spannableString);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, if an EditText has focus and the touch lands outside its global
        // visible rect, focus is cleared and the keyboard hidden; raw coordinates are compared
        // against that rect.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    WindowUtils.hideKeyboardForView(this,v);
                }
            }
        }
        // The event is always passed on, so the tap still reaches whatever view was touched.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sends the phone text as typed, untrimmed; only a successful reply starts the countdown, so a
     * failure leaves the button enabled for another try.
     */
    public void getCode() {
        JSONObject params = new JSONObject();
        try {
            params.put("phone", mPhoneNumEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AMServer.getNewPhoneCode(params, new AMRetrofitCallback<Object>() {
            @Override
            public void failed(int errCode, String message) {
                ToastUtils.showToastOnMain(ChangeNewPhoneCodeActivity.this, message);
            }

            @Override
            public void success(Object bytes) {
                ToastUtils.showToastOnMain(ChangeNewPhoneCodeActivity.this, "验证码已发送");
                startCountTimer();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_newphone);
        mTvPrivacy = findViewById(R.id.tv_privacy);
        mGetCode = findViewById(R.id.tv_get_code);
        mPhoneNumEdit = findViewById(R.id.et_login_phone);
        mPhoneCodeEdit = findViewById(R.id.et_login_code);
        mNewPhoneNameEdit = findViewById(R.id.et_login_name_new);
        mSubmit = findViewById(R.id.tv_phone_change_btn);
        tvTitle = findViewById(R.id.tv_title);
        String phoneNumShow = AppConfig.getInstance().getPhoneNumber();
        // Puts the stored old number into the explanatory header text.
        tvTitle.setText("绑定新手机号后，可以使用它登录智启。\n 您的旧手机号为" + phoneNumShow + "。若新手机号与旧手机号不\n在同一人名下，将无法通过校验");
        mPrivacyCheckbox = findViewById(R.id.cb_privacy_checkbox);

        ivBack = findViewById(R.id.iv_login_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Focus and the keyboard are requested 200 ms later through the view's message queue,
        // after onCreate has returned.
        mPhoneNumEdit.postDelayed(() -> {
            mPhoneNumEdit.requestFocus();
            WindowUtils.toggleKeyboard(this);
        }, 200);

        mPhoneNumEditLayout = findViewById(R.id.ll_login_phone);
        mPhoneCodeEditLayout = findViewById(R.id.ll_login_phone_code);
        mNewPhoneNumEditLayout = findViewById(R.id.ll_login_phone_new);
        // The listeners and the privacy text use the views found above, so these calls must stay
        // after every findViewById.
        initListener();
        initPrivacyText();
        setupBaseFullscreen(findViewById(R.id.fl_root));
    }

    public void startCountTimer() {
        // Disabled first, so a second tap cannot request another code while the new timer is being
        // set up.
        mGetCode.setEnabled(false);
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        mTimering = true;
        mGetCode.setText("60s后重新发送");
        mGetCode.setTextColor(ContextCompat.getColor(this, R.color.phone_code_tip));
        // 60 000 ms in total, with a tick every 1 000 ms.
        mCountTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: with 58 900 ms left, (58 900 + 999) / 1000 = 59.
                // Since onTick only sees a positive remainder, the label never shows 0s before
                // onFinish.
                mGetCode.setText((millisUntilFinished + 999) / 1000 + "s后重新发送");
            }

            @Override
            public void onFinish() {
                // Clearing the flag hands the button back to the text watcher's rule.
                mTimering = false;
                mGetCode.setText("重新发送验证码");
                if (mPhoneNumEdit.getText().toString().trim().length() == 11) {
                    // The color and enabled state follow the current phone length, matching the watcher's rule.
                    mGetCode.setTextColor(getResources().getColor(R.color.phone_code_resend));
                    mGetCode.setEnabled(true);
                } else {
                    mGetCode.setTextColor(getResources().getColor(R.color.phone_code_resend_dark));
                    mGetCode.setEnabled(false);
                }

            }
        }.start();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further onTick and onFinish calls from touching this activity's views
        // after it is destroyed.
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        super.onDestroy();
    }

    public void verifyCurrentPhone() {
        JSONObject params = new JSONObject();
        try {
            // The new phone, the code and the name field's text (as realname) are sent untrimmed,
            // exactly as typed.
            params.put("phone", mPhoneNumEdit.getText().toString());
            params.put("captcha", mPhoneCodeEdit.getText().toString());
            params.put("realname", mNewPhoneNameEdit.getText().toString());
        } catch (JSONException e) {
        }


        AMServer.verifyNoCodePhone(params, new AMRetrofitCallback<LoginData>() {
            @Override
            public void failed(int errCode, String error) {
                // Failure only shows the server's message; the fields and checkbox keep their
                // values for another attempt.
                ToastUtils.showToastOnMain(ChangeNewPhoneCodeActivity.this, error);
            }

            @Override
            public void success(LoginData loginData) {
                // On success an analytics event is logged, the account screen is opened and this
                // screen is finished, so going back does not return here.
                HashMap map = new HashMap<String, String>();
                map.put("ct", "change_phone_success");
                map.put("pds", "无法收到验证码");
                Analytics.getInstance().trackClickWithParams("gerenye", map);
                ToastUtils.showToastAsync("手机号换绑成功");
                Intent intent = new Intent(ChangeNewPhoneCodeActivity.this, UserAcountActivity.class);
                startActivity(intent);
                finish();

            }
        });
    }
}
