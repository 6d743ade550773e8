/*
 * Shows the consent step that comes before account cancellation. The next button is enabled only
 * while the agreement checkbox is checked. Tapping it requests an SMS code through
 * AMServer.lgooffGetCode and then opens SignOutCodeCheckActivity whatever the result, passing
 * "issuccess" so that screen knows whether to start its resend countdown. The back key returns
 * RESULT_OK to the caller. signOut posts a cancellation without a code and opens
 * SignOutSuccessActivity when the server answers "success".
 */
package com.torrator.qingyan.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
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

public class SignOutTipActivity extends BaseActivity implements View.OnClickListener  {
    /**
     * Same endpoint that SignOutCodeCheckActivity builds.
     */
    public static final String URL_SIGN_OUT = AppConfig.getInstance().baseUrl + "user-api/user/logoff";

    private CheckBox checkButton;
    private TextView tvSignOut;
    private RelativeLayout rlBack;
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_logouttip);
        WindowUtils.setStatusBarColor(this,R.color.background);
        checkButton = (CheckBox)findViewById(R.id.cb_signout_checkbox);
        tvSignOut = (TextView)findViewById(R.id.tv_signout_submit);
        rlBack = (RelativeLayout)findViewById(R.id.rl_title);
        rlBack.setOnClickListener(view -> finish());
        // Button state follows the checkbox both ways; the analytics click is logged only when
        // checking.
        checkButton.setOnCheckedChangeListener((compoundButton, checked) -> {
                if (checked){
                    Analytics.getInstance().trackClick("cancle","cancel_agree_cl");
                    tvSignOut.setEnabled(true);
                }else{
                    tvSignOut.setEnabled(false);
                }
        });
        tvSignOut.setOnClickListener(v ->{

            // Both callbacks log the same click and open the code screen; only the extra differs.
            AMServer.lgooffGetCode("",new AMRetrofitCallback<Object>() {
                @Override
                public void failed(int code, String msg) {
                    // The failure message is shown before moving on, and the code screen then
                    // offers resend at once.
                    ToastUtils.showToastAsync(msg);
                    Analytics.getInstance().trackClick("cancle","cancel_next_cl");
                    Intent intent = new Intent(SignOutTipActivity.this, SignOutCodeCheckActivity.class);
                    intent.putExtra("issuccess",false);
                    startActivity(intent);
                }

                @Override
                public void success(Object accessInfo) {
                    Analytics.getInstance().trackClick("cancle","cancel_next_cl");
                    Intent intent = new Intent(SignOutTipActivity.this, SignOutCodeCheckActivity.class);
                    intent.putExtra("issuccess",true);
                    startActivity(intent);
                }
            });

        });
    }

    /**
     * Like SignOutCodeCheckActivity.signOut, but it sends no captcha and shows the fixed text
     * "注销失败" instead of the server message.
     */
    public void signOut(){
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String accessToken = AppConfig.getInstance().getAccessToken(AppContext.getInstance().getContext());
                accessToken = "Bearer " + accessToken;
                Map header = new HashMap();
                header.put("authorization",accessToken);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("authorization",accessToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String result = HttpUtils.httpPostJson(URL_SIGN_OUT,header,jsonObject);
                // An empty response, or a JSONException when "message" is missing, ends here
                // without any feedback to the user.
                if (!TextUtils.isEmpty(result)){
                    String message;
                    try {
                        JSONObject response = new JSONObject(result);
                        message = response.getString("message");//如果注销成功返回“success"
                        if (!TextUtils.isEmpty(message) && message.equals("success")){
                            runOnUiThread(() -> {
                                Intent intent = new Intent(SignOutTipActivity.this,SignOutSuccessActivity.class);
                                startActivity(intent);
                            });

                        }else {
                            runOnUiThread(() -> {
                                ToastUtils.showToastOnMain(SignOutTipActivity.this,"注销失败");
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        });

    }

    @Override
    public void onClick(View v) {

    }
}
