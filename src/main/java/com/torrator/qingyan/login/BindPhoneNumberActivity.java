/*
 * Binds a phone number to an account that arrives from an ID-card or WeChat login: it collects a
 * country code and number, asks the server to send a login code, then opens
 * BindPhoneCodeCheckActivity. onCreate wires the views, resets the shared AppConfig country to
 * +86/中国, reads the optional identity extras and registers the area picker, whose result rewrites
 * the prefix and the length limit. Typing enables the button through LoginFragment.isPhoneValid.
 * onClick checks the number again, requires privacy consent (through a dialog if the box is
 * unchecked) and calls getCode, which forwards the identity extras whether the request succeeds or
 * fails.
 */
package com.torrator.qingyan.login;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CustomDialog;
import app.home.ChannelUtils;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.ThrottledClickableSpan;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.setting.CWebviewActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneNumberActivity extends BaseActivity implements View.OnClickListener {
    private TextView mLoginBtn;
    private EditText mPhoneNumEdit;
    private LinearLayout mPhoneNumEditLayout;
    private CheckBox mPrivacyCheckbox;
    private TextView mTvPrivacy;
    private LinearLayout mSelectCountryCodeLl;
    private TextView mSelectCountryCodeTv;
    /**
     * Launcher for AreaSelectActivity. registerForActivityResult must run in onCreate, before the
     * activity starts, so it is created there and only launched later from onClick.
     */
    private ActivityResultLauncher<Intent> mGetCode;
    private String mPhoneNum;
    /**
     * Both stay null when the matching extra is absent. They are passed through unchanged to the
     * code-check screen, and an empty wechatUnionId selects the non-WeChat analytics label.
     */
    private String idcardAuthData;
    private String wechatUnionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        mLoginBtn = findViewById(R.id.tv_login_btn);
        mPrivacyCheckbox = findViewById(R.id.cb_privacy_checkbox);
        mTvPrivacy = findViewById(R.id.tv_privacy);
        mSelectCountryCodeLl = findViewById(R.id.ll_select_country_code);
        mSelectCountryCodeTv = findViewById(R.id.tv_select_country_code);
        mPhoneNumEdit = findViewById(R.id.et_login_phone);
        mPhoneNumEditLayout = findViewById(R.id.ll_login_phone);
        ImageView ivLoginBack = findViewById(R.id.iv_login_back);
        ivLoginBack.setOnClickListener(v -> finish());
        // Each time the screen is created the shared AppConfig goes back to China. The "+86" test
        // in onClick compares against this string.
        AppConfig.getInstance().countryCode = "+86";
        AppConfig.getInstance().countryName = "中国";
        initPrivacyText();
        initListener();

        mLoginBtn.setOnClickListener(this);
        mSelectCountryCodeLl.setOnClickListener(this);
        if(getIntent().hasExtra("idcard_auth_data")){
            idcardAuthData = getIntent().getStringExtra("idcard_auth_data");
        }
        if(getIntent().hasExtra("wechat_union_id")){
            wechatUnionId = getIntent().getStringExtra("wechat_union_id");
        }
        mGetCode = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // On return from the picker the keyboard is set to resize the window.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data == null) return;
                String code = data.getStringExtra("code");
                String codeChr = data.getStringExtra("name");

                // The picker returns the code without a plus sign, so "852" is shown as "+852".
                // The same text is copied into AppConfig, keeping the "+86" comparison in onClick
                // in one format.
                mSelectCountryCodeTv.setText("+"+code);
                // Clearing the number avoids keeping input that may exceed the new length limit
                // set just below.
                mPhoneNumEdit.setText("");
                AppConfig.getInstance().countryCode = mSelectCountryCodeTv.getText().toString();
                AppConfig.getInstance().countryName = codeChr;
                // setFilters replaces any earlier filter. For example, code "1" allows 15
                // characters while "86" allows 11.
                if(!TextUtils.equals("86", code)) {
                    mPhoneNumEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
                } else {
                    mPhoneNumEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
                }
            }
        });

        HashMap<String, String> kv = new HashMap<>();
        kv.put("ct", "bind_phone_number_show");
        // The page-view source is "国网" unless a WeChat union id was passed in.
        kv.put("pds", TextUtils.isEmpty(wechatUnionId) ? "国网" : "微信登录");
        Analytics.getInstance().trackPageView("denglu", kv);
        setupBaseFullscreen(findViewById(R.id.fl_root));
    }

    /**
     * Keeps the login button's enabled state and the input border in step with the phone field.
     */
    public final void initListener() {
        mPhoneNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The full field text is checked again on every edit, so pasting or deleting also
                // updates the button.
                mLoginBtn.setEnabled(LoginFragment.isPhoneValid(mPhoneNumEdit.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The background switches between the focused and normal drawables as focus moves.
        mPhoneNumEdit.setOnFocusChangeListener((v, hasFocus) ->
                mPhoneNumEditLayout.setBackgroundResource(hasFocus ? R.drawable.btn_bindphone_focus_bg
                        : R.drawable.btn_bindphone_normal_bg)
        );
    }

    public final void initPrivacyText() {

        // The span offsets below are character indices into this sentence: the first 23 characters
        // come before the first 《, so "《用户协议》" spans 23 to 29, then "与" sits at 29, and "《隐私政策》"
        // spans 30 to 36. Any change to the wording requires recomputing them.
        SpannableString spannableString = new SpannableString("未注册手机号将自动注册。勾选即代表您阅读并同意《用户协议》与《隐私政策》");

        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue, null)), 23, 29, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue, null)), 30, 36, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Tapping the agreement link logs "check_agr" and opens CWebviewActivity with the
        // agreement URL and title from string resources.
        spannableString.setSpan(new ThrottledClickableSpan(new ThrottledClickableSpan.SpanClickListener() {
            @Override
            public void onClick(View widget) {
                Analytics.getInstance().trackClick("denglu", "check_agr");
                Intent intent = new Intent(BindPhoneNumberActivity.this, CWebviewActivity.class); // 跳转到网页

                String url = getResources().getString(com.torrator.qingyan.core.widget.R.string.agreement_url);
                String title = getResources().getString(com.torrator.qingyan.core.widget.R.string.agreement_title);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The underline is removed, so the links stand out only by the blue colour set
                // above.
                ds.setUnderlineText(false);
            }
        }), 23, 29, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Same as the agreement link, but logs "check_pri" and loads the privacy resources.
        spannableString.setSpan(new ThrottledClickableSpan(new ThrottledClickableSpan.SpanClickListener() {
            @Override
            public void onClick(View widget) {
                Analytics.getInstance().trackClick("denglu", "check_pri");
                Intent intent = new Intent(BindPhoneNumberActivity.this, CWebviewActivity.class); // 跳转到网页

                String url = getResources().getString(com.torrator.qingyan.core.widget.R.string.privacy_url);
                String title = getResources().getString(com.torrator.qingyan.core.widget.R.string.privacy_title);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }), 30, 36, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod the clickable spans receive no taps. The transparent
        // highlight hides the colour flash on press.
        mTvPrivacy.setHighlightColor(Color.TRANSPARENT);
        mTvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        mTvPrivacy.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_login_btn) {
            // The number is stored in a field, but getCode reads the EditText again rather than
            // this value.
            mPhoneNum = mPhoneNumEdit.getText().toString();

            if (TextUtils.isEmpty(mPhoneNum)) {
                return;
            }
            // Only +86 numbers must be exactly 11 characters and pass isPhoneValid. For other
            // country codes any non-empty input goes on, limited only by the 15-character filter.
            if ("+86".equals(AppConfig.getInstance().countryCode) && (mPhoneNum.length() != 11  || !LoginFragment.isPhoneValid(mPhoneNum))) {
                return;
            }
            // If consent is missing, the dialog's positive button ticks the box and then requests
            // the code. Dismissing the dialog sends nothing.
            if (!mPrivacyCheckbox.isChecked()) {
                new CustomDialog(this).build().reset()
                        .setTitle("请阅读并同意以下条款")
                        .setRegisterAgreementMessage(this)
                        .setPositiveButton("同意并继续", R.color.phone_code_resend, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPrivacyCheckbox.setChecked(true);
                                getCode();
                            }
                        })
                        .show();
            } else {
                getCode();
            }
        } else if (v.getId() == R.id.ll_privacy_checkbox) {
            mPrivacyCheckbox.setChecked(!mPrivacyCheckbox.isChecked());
        } else if (v.getId() == R.id.ll_select_country_code) {
            mGetCode.launch(new Intent(this, AreaSelectActivity.class));
        }
    }

    /**
     * Logs the click, builds the JSON body and requests the code. The result of the request
     * decides only the issuccess extra passed on.
     */
    public void getCode() {
        HashMap<String, String> kv = new HashMap<>();
        kv.put("ct", "bind_phone_number_code_click");
        kv.put("pds", TextUtils.isEmpty(wechatUnionId) ? "国网绑定" : "微信绑定");
        Analytics.getInstance().trackClickWithParams("denglu", kv);
        JSONObject object = new JSONObject();
        try {
            object.put("phone", mPhoneNumEdit.getText().toString());
            // The country code is sent with its plus sign, exactly as shown in the text view, e.g.
            // "+86".
            object.put("phone_code", mSelectCountryCodeTv.getText().toString());
            object.put("rid",  "");
            object.put("ismobile",  1);
            object.put("tm", "android");
            object.put("oaid",  Analytics.getInstance().deviceFingerprint);
            object.put("X-App-Fr", ChannelUtils.getChannel(AppContext.getInstance().getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AMServer.getLoginCode(object, new AMRetrofitCallback<Object>() {
            @Override
            public void success(Object body) {
                // On success the next screen receives issuccess=true along with the phone number,
                // the country code and the carried-over identity extras.
                Intent intent = new Intent(BindPhoneNumberActivity.this, BindPhoneCodeCheckActivity.class);
                intent.putExtra("issuccess", true);
                intent.putExtra("idcard_auth_data", idcardAuthData);
                intent.putExtra("wechat_union_id", wechatUnionId);
                intent.putExtra("phone", mPhoneNumEdit.getText().toString());
                intent.putExtra("code", mSelectCountryCodeTv.getText().toString());
                startActivity(intent);
            }

            @Override
            public void failed(int code, String msg) {
                // A failed request is logged as "error_code" and still opens the code-check
                // screen, with issuccess=false. The server's code and msg are not forwarded.
                HashMap<String, String> kv = new HashMap<>();
                kv.put("ct", "error_code");
                kv.put("pds", TextUtils.isEmpty(wechatUnionId) ? "国网绑定" : "微信绑定");
                Analytics.getInstance().trackClickWithParams("denglu", kv);
                Intent intent = new Intent(BindPhoneNumberActivity.this, BindPhoneCodeCheckActivity.class);
                intent.putExtra("issuccess", false);
                intent.putExtra("idcard_auth_data", idcardAuthData);
                intent.putExtra("wechat_union_id", wechatUnionId);
                intent.putExtra("phone", mPhoneNumEdit.getText().toString());
                intent.putExtra("code", mSelectCountryCodeTv.getText().toString());
                startActivity(intent);
            }
        });
    }
}
