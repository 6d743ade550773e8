/*
 * Runs the account settings screen, which shows the bound phone number and WeChat account and
 * links to phone change, WeChat bind or unbind, and account sign-out. onCreate first shows the
 * locally cached phone, then initData fetches the profile. That fetch refreshes the views, updates
 * the cache, keeps the profile in userProfileData and turns on the row clicks. onClick reads
 * userProfileData to decide what each row does. A WeChat authorization code comes back through
 * WXApiHolder.eventBus, observed from onResume, to bindWechat, which posts it and reloads through
 * initData.
 */
package com.torrator.qingyan.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.dialog.CustomDialog;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.LoginData;
import com.torrator.qingyan.bean.UserProfile;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.wxapi.WXApiHolder;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.ToastUtils;
import app.util.WindowUtils;

import java.util.HashMap;
import java.util.Map;

import app.dialog.LoadingDialogManager;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAcountActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvPhone;
    private TextView tvWechat;
    private LinearLayout llPhone;
    private LinearLayout llWechat;
    /**
     * Null until the first successful fetch; onClick reads it to choose the WeChat branch and to
     * show a phone error message, and an unbind changes its wechat value in place.
     */
    private UserProfile userProfileData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);
        WindowUtils.setStatusBarColor(this, R.color.background_gray);
        ImageView back = findViewById(R.id.iv_setting_back);
        LinearLayout llSignOut = findViewById(R.id.ll_sign_out);
        tvPhone = findViewById(R.id.tv_phone);
        // Shows the cached phone at once, so the row is filled before the network answer arrives;
        // initData overwrites it on success.
        tvPhone.setText(AppConfig.getInstance().getPhone());
        tvWechat = findViewById(R.id.tv_wechat);
        llPhone = findViewById(R.id.ll_phone);
        llWechat = findViewById(R.id.ll_wechat);
        back.setOnClickListener(this);
        llSignOut.setOnClickListener(this);
        initData();
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("ct", "account_page");
        Analytics.getInstance().trackPageView("gerenye", eventParams);
    }

    /**
     * Can run several times (create, new intent, after a bind); each success replaces
     * userProfileData and the texts, and a failure leaves the screen as it was.
     */
    private void initData() {
        AMServer.getAccountInfo(new AMRetrofitCallback<UserProfile>() {
            @Override
            public void success(UserProfile data) {
                userProfileData = data;
                if(data != null && data.phone != null){
                    tvPhone.setText(data.phone.show_value);
                    AppConfig.getInstance().setPhone(data.phone.show_value);
                }
                // A null profile leaves wechat null, so neither row gets a listener and both stay
                // inert until a later fetch succeeds.
                UserProfile.DataInfo wechat = data != null ? data.wechat : null;
                if(wechat != null){
                    if(!TextUtils.isEmpty(wechat.show_value)){
                        tvWechat.setText(data.wechat.show_value);
                    }else{
                        tvWechat.setText("去绑定");
                    }
                    // The phone row is wired only inside this wechat check, so a profile with
                    // phone data but no wechat entry leaves the phone row unclickable.
                    llPhone.setOnClickListener(UserAcountActivity.this); // 添加点击事件;
                    llWechat.setOnClickListener(UserAcountActivity.this);   // 添加点击事件;
                }
            }

            @Override
            public void failed(int code, String message) {

            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refetches because the activity may be brought back with new account data, for example
        // after a phone change flow.
        initData();
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with an empty intent, while the top-left back icon in onClick
        // just finishes without setting a result.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_setting_back){
            finish();
        }else if (v.getId() == R.id.ll_sign_out) {
            Analytics.getInstance().trackPf("cancle", "cancel_cl");
            // Sign-out, phone change and WeChat actions are all blocked in study mode with the
            // same toast before any other check.
            if(AppConfig.getInstance().isStudyMode()){
                ToastUtils.showToastAsync("请退出学习模式后重试");
                return;
            }
            Intent intent = new Intent(this, SignOutTipActivity.class);
            startActivity(intent);
        }else if (v.getId() == R.id.ll_phone) {
            if(AppConfig.getInstance().isStudyMode()){
                ToastUtils.showToastAsync("请退出学习模式后重试");
                return;
            }
            // A non-empty error_message from the server blocks the phone change and is shown as
            // the reason instead of the dialog.
            if(userProfileData != null && userProfileData.phone != null && !TextUtils.isEmpty(userProfileData.phone.error_message)){
                ToastUtils.showToastAsync(userProfileData.phone.error_message);
                return;
            }

            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("ct", "account_page_click");
            eventParams.put("ctvl", "手机号");
            Analytics.getInstance().trackClickWithParams("gerenye", eventParams);

            new CustomDialog(this).build()
                    .reset()
                    .setTitle("更换手机号重要提醒")
                    .setMessage("新号码需未关联其他账号或未在本平台注册，更换后将发生以下变化：\n" +
                            "1、原手机号将无法登录当前账号  \n" +
                            "2、所有账号权益/资产将转移至新手机号（包括但不限于：会员权益/对话历史/智能体/清影视频作品等）\n" +
                            "\n" +
                            "您当前绑定的手机号码是：" + AppConfig.getInstance().getPhone() + "，确认更换手机号吗？")
                    .setMessageGravity(Gravity.LEFT)
                    .setNegativeButton("取消", R.color.gray, view -> {
                    })
                    .setPositiveButton("确认更换", R.color.phone_code_resend, view -> {
                        Map<String, Object> eventParams1 = new HashMap<>();
                        eventParams1.put("ct", "change_phone_confirm_click");
                        Analytics.getInstance().trackClickWithParams("gerenye", eventParams1);
                        // The phone-change flow starts only on the confirm button; the click event
                        // above is logged before the dialog, whatever the user picks.
                        startActivity(new Intent(this, CheckPhoneNumberActivity.class));
                    })
                    .show();
        } else if(v.getId() == R.id.ll_wechat){
            if(AppConfig.getInstance().isStudyMode()){
                ToastUtils.showToastAsync("请退出学习模式后重试");
                return;
            }
            // Does nothing until a profile with wechat data has loaded, so a tap before the fetch
            // returns is ignored.
            if(userProfileData == null || userProfileData.wechat == null){
                return;
            }
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("ct", "account_page_click");
            eventParams.put("ctvl", "微信账号");
            // An empty show_value means no WeChat is bound, so the tap starts WeChat
            // authorization. The code comes back through WXApiHolder.eventBus to bindWechat.
            if(TextUtils.isEmpty(userProfileData.wechat.show_value)){
                // If WeChat is not installed nothing is sent and no extra is added, but the click
                // event at the end of this branch is still logged.
                if (WXApiHolder.isWeChatInstalled(this)) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "zpqy_wechat_login";
                    WXApiHolder.getApi().sendReq(req);
                    eventParams.put("extra", "未绑定");
                }
            }else{
                eventParams.put("extra", userProfileData.wechat.show_value);
                new CustomDialog(this).build()
                        .reset()
                        .setTitle("确认解绑微信账号？")
                        .setMessage("将无法使用该微信账号登录此账号，请谨慎操作！")
                        .setMessageGravity(Gravity.CENTER)
                        .setNegativeButton("暂不解绑", R.color.gray, view -> {
                        })
                        .setPositiveButton("确认解绑", R.color.phone_code_resend, view -> {
                            // The success toast and reset below run only after the server
                            // confirms; a failure shows the server message and changes nothing.
                            AMServer.unBindWeChat(new AMRetrofitCallback<Object>() {
                                @Override
                                public void success(Object data) {
                                    Map<String, Object> eventParams1 = new HashMap<>();
                                    eventParams1.put("ct", "unbind_confirm_click");
                                    // Reads show_value before it is cleared two lines below, so
                                    // the event carries the unbound account name.
                                    eventParams1.put("pds", userProfileData.wechat.show_value);
                                    Analytics.getInstance().trackClickWithParams("gerenye", eventParams1);
                                    ToastUtils.showToastAsync("已成功解绑微信账号");
                                    tvWechat.setText("去绑定");
                                    // Clearing show_value locally makes the next tap take the bind
                                    // branch without refetching the profile.
                                    userProfileData.wechat.show_value = "";
                                }

                                @Override
                                public void failed(int code, String message) {
                                    ToastUtils.showToastAsync(message);
                                }
                            });
                        })
                        .show();
            }
            // Logged at tap time for both bind and unbind, before any dialog choice or server
            // result.
            Analytics.getInstance().trackClickWithParams("gerenye", eventParams);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            WXApiHolder.eventBus.removeObserver(event -> {
                WXApiHolder.AuthCodeEvent m = (WXApiHolder.AuthCodeEvent) event;
                handleWxAuthCode(m);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing the activity as owner ties the observer to its lifecycle; the same observer
        // instance from the field is used on every resume.
        WXApiHolder.eventBus.observe(this, wxAuthCodeObserver);
    }
    /**
     * Each event is cast to AuthCodeEvent and passed on, so the bus is expected to carry only auth
     * code events here.
     */
    private final Observer wxAuthCodeObserver = event -> handleWxAuthCode((WXApiHolder.AuthCodeEvent) event);

    private void handleWxAuthCode(WXApiHolder.AuthCodeEvent e) {
        bindWechat(e.code, this);
    }
    /**
     * The context is used only for its fragment manager to host the loading dialog; the code is
     * sent as a JSON body with the single key login_code.
     */
    public void bindWechat(String code, Activity context) {
        LoadingDialogManager.getInstance().showWithMessage(context.getFragmentManager(), "绑定中...");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("login_code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AMServer.bindWeChat(jsonObject, new AMRetrofitCallback<LoginData>() {

            @Override
            public void success(LoginData loginData) {
                // The loading dialog is dismissed on both outcomes, so it never outlives the
                // request.
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showToastAsync("绑定成功");
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("ct", "account_page_bind_click");
                eventParams.put("pds", "微信");
                Analytics.getInstance().trackClickWithParams("gerenye", eventParams);
                // Reloads the profile so the WeChat row shows the newly bound account rather than
                // the bind prompt.
                initData();
            }

            @Override
            public void failed(int code, String message) {
                ToastUtils.showToastAsync(message);
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }
}
