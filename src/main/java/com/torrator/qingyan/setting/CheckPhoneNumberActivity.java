/*
 * Entry screen of the phone rebinding flow. It shows the current number from AppConfig and offers
 * two paths, each logged to analytics. Getting a code calls AMServer.getCurrentPhoneCode and opens
 * CheckPhoneCodeActivity whatever the outcome, passing "issuccess" so that screen knows whether to
 * start its countdown. The other link opens ChangeNewPhoneCodeActivity directly, without
 * requesting a code for the current number.
 */
package com.torrator.qingyan.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckPhoneNumberActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkphonenumber_layout);
        initView();
        setupBaseFullscreen(findViewById(R.id.ll_phonenumber_parent));
    }

    private void initView() {
        String phonenumber = AppConfig.getInstance().getPhoneNumber();
        TextView tvphonenum = (TextView) findViewById(R.id.tv_current_phone);
        tvphonenum.setText(phonenumber);
        TextView tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        LinearLayout ll_changephonenumber = (LinearLayout) findViewById(R.id.ll_goto_changenumber);
        // Both entry buttons log the same "ct" value and are told apart only by "ctvl".
        ll_changephonenumber.setOnClickListener(view -> {
            HashMap<String, String> param = new HashMap<>();
            param.put("ct", "check_old_phone_click");
            param.put("ctvl", "无法收到验证码"); // 按钮名称
            Analytics.getInstance().trackClickWithParams("gerenye", param);
            Intent intent = new Intent(CheckPhoneNumberActivity.this, ChangeNewPhoneCodeActivity.class);
            startActivity(intent);
        });
        tv_get_code.setOnClickListener(view -> {
            getCode();
        });
        findViewById(R.id.iv_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Every failure, whatever its code, still opens the code screen, with issuccess false so
     * resend is offered at once; the server message is toasted first.
     */
    public void getCode() {
        HashMap<String, String> param = new HashMap<>();
        param.put("ct", "check_old_phone_click");
        param.put("ctvl", "获取验证码"); // 按钮名称
        Analytics.getInstance().trackClickWithParams("gerenye", param);
        // Empty body: no number is sent with this request.
        JSONObject object = new JSONObject();
        AMServer.getCurrentPhoneCode(object, new AMRetrofitCallback<Object>() {
            @Override
            public void success(Object loginData) {
                Intent intent = new Intent(CheckPhoneNumberActivity.this, CheckPhoneCodeActivity.class);
                intent.putExtra("issuccess", true);
                startActivity(intent);
            }

            @Override
            public void failed(int code, String msg) {
                ToastUtils.showToastAsync(msg);
                Intent intent = new Intent(CheckPhoneNumberActivity.this, CheckPhoneCodeActivity.class);
                intent.putExtra("issuccess", false);
                startActivity(intent);
            }
        });
    }
}
