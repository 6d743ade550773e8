/*
 * First step of entering the new number. The submit view is enabled only while
 * LoginFragment.isPhoneValid accepts the text. Tapping it logs a click and asks
 * AMServer.getNewPhoneCode to send a code to that number. ChangeNewPhoneCodeCheckActivity then
 * opens with the number and a flag saying whether the send worked. It opens both on success and on
 * any failure except code 500, so only a 500 keeps the user on this screen.
 */
package com.torrator.qingyan.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.login.LoginFragment;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.Analytics;
import app.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNewPhoneNumberActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Its enabled state follows the text watcher set up in initListener.
     */
    private TextView mLoginBtn;
    private EditText mPhoneNumEdit;
    private LinearLayout mPhoneNumEditLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        mLoginBtn = (TextView) findViewById(R.id.tv_login_btn);
        mPhoneNumEdit = (EditText) findViewById(R.id.et_login_phone);
        mPhoneNumEditLayout = (LinearLayout) findViewById(R.id.ll_login_phone);
        ImageView iv_setting_back = findViewById(R.id.iv_login_back);
        iv_setting_back.setOnClickListener(view -> finish());
        initListener();
        mLoginBtn.setOnClickListener(this);

        HashMap<String, String> param = new HashMap<>();
        param.put("ct", "bind_phone_number_show");
        param.put("pds", "换绑手机号"); // 页面显示
        Analytics.getInstance().trackPageView("denglu", param);
        setupBaseFullscreen(findViewById(R.id.fl_root));
    }

    private void initListener() {
        mPhoneNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Rechecks the whole current text on every edit, not just the changed characters.
                mLoginBtn.setEnabled(LoginFragment.isPhoneValid(mPhoneNumEdit.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Highlights the input frame while it has focus and restores the normal background when
        // focus leaves.
        mPhoneNumEdit.setOnFocusChangeListener((view, isFocus) -> {
            if (isFocus) {
                mPhoneNumEditLayout.setBackgroundResource(R.drawable.btn_bindphone_focus_bg);
            } else {
                mPhoneNumEditLayout.setBackgroundResource(R.drawable.btn_bindphone_normal_bg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the submit view is registered with this listener.
        if (view.getId() == R.id.tv_login_btn) {
            HashMap<String, String> param = new HashMap<>();
            param.put("ct", "bind_phone_number_code_click");
            param.put("pds", "换绑手机号"); // 页面显示
            Analytics.getInstance().trackClickWithParams("denglu", param);
            getCode();
        }
    }

    /**
     * Posts {"phone": text} to getNewPhoneCode. Both outcomes below may lead to the code screen;
     * they differ in the "issuccess" flag.
     */
    public void getCode() {
        JSONObject object = new JSONObject();
        final String phone = mPhoneNumEdit.getText().toString();
        try {
            object.put("phone", mPhoneNumEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AMServer.getNewPhoneCode(object, new AMRetrofitCallback<Object>() {
            @Override
            public void success(Object loginData) {
                // The number is taken when the request is made, so the extra carries the number
                // the code was sent to.
                Intent intent = new Intent(ChangeNewPhoneNumberActivity.this, ChangeNewPhoneCodeCheckActivity.class);
                intent.putExtra("issuccess", true);
                intent.putExtra("phone", phone);
                startActivity(intent);
            }

            @Override
            public void failed(int code, String msg) {
                // Shows the server message first. For any code other than 500, the code screen
                // still opens with issuccess false, so the user can resend from there.
                ToastUtils.showToastAsync(msg);
                if(code != 500){
                    Intent intent = new Intent(ChangeNewPhoneNumberActivity.this, ChangeNewPhoneCodeCheckActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("issuccess", false);
                    startActivity(intent);
                }
            }
        });
    }
}
