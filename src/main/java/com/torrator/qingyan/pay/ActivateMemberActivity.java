/*
 * Shows the membership purchase screen. The header holds the user's name, avatar, VIP tag and
 * expiry tip, above a web page built from the pay-goods URL, plus a button that turns off
 * auto-renewal. The page calls native code through callNative, registered as ChatglmOpenJSBridge,
 * and native code answers by running ChatglmOpenNativeBridge.calljs through evaluateJavascript.
 * Page requests create an order either directly or after a consent dialog; createOrder gets a
 * trade from the server and hands it to PayDialogFragment. onCreate requires a logged-in user,
 * reads the intent extras, and calls initView, which binds the views, loads the page and fetches
 * profile and signing data. The needsResult flag decides whether closing returns RESULT_OK.
 */
package com.torrator.qingyan.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.CustomDialog;
import app.dialog.LoadingDialogManager;

import cn.jiguang.verifysdk.api.PrivacyBean;

import com.bumptech.glide.Glide;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.UserProfile;
import com.torrator.qingyan.bean.order.TradeInfo;
import com.torrator.qingyan.bean.user.UserInfo;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.image.CircleImageView;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.setting.CWebviewActivity;

import app.util.AppConfig;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.ClickThrottle;
import app.util.MainThreadRunner;
import app.util.ToastUtils;

import app.auth.LoginUtils;

import app.home.StringUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import logging.Logger2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivateMemberActivity extends BaseActivity {
    public AMWebview webView;
    public String expireDate;
    public TextView createOrderText;
    public TextView vipTipText;
    public ImageView exitVipView;
    public String subjectId;
    public String payMode;
    public TextView userNameText;
    public String paySource = "";
    public CircleImageView avatarView;
    public ImageView vipTagView;
    public RelativeLayout backLayout;
    /**
     * Set to true by order creation and by user-info refresh requests. onBackPressed and the back
     * button then return RESULT_OK, so a caller that used launchForResult can tell that something
     * may have changed.
     */
    public boolean needsResult = false;
    public RelativeLayout avatarLayout;
    public String fromSource;
    public ImageView memberBgView;
    /**
     * Signing state from getPayUserInfo. The value 1 shows the active exit icon, and 0 makes the
     * exit button only show a toast. A successful cancel resets it to 0.
     */
    public int signStatus;
    /**
     * When this is 2, the exit button refuses to cancel and tells the user to do it on an Apple
     * device.
     */
    public int signType;

    /**
     * Only the "from" extra is set here. paySource, payMode and subjectId are therefore read back
     * as null in readIntentExtras, and buildVipUrl then leaves out the mode and subjectId
     * parameters.
     */
    public static void launch(Activity activity, String from) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent(activity, ActivateMemberActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    /**
     * Same as launch, but the caller receives RESULT_OK in onActivityResult when needsResult was
     * set before this screen closed.
     */
    public static void launchForResult(Activity activity, String from, int requestCode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent(activity, ActivateMemberActivity.class);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    private void runJs(String method, String param) {
        evaluateJavascript(method, param);
    }

    /**
     * Nothing opens for an empty url or while ClickThrottle reports a recent click, so a double
     * tap in the page opens only one CWebviewActivity.
     */
    private void openWebview(String url, String title, boolean isDelBack) {
        if (StringUtils.isEmptyFlag(url) || ClickThrottle.isThrottled()) {
            return;
        }

        Intent intent = new Intent(ActivateMemberActivity.this, CWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isdelback", isDelBack);

        startActivity(intent);
    }

    private void refreshUserInfo() {
        fetchUserInfo();
    }

    public static void onJsResult(String value) {
    }

    /**
     * The flag is set before the request is sent, so even a failed attempt makes closing return
     * RESULT_OK. The body always carries subject_number and adds source only when fromSource is
     * non-empty.
     */
    public void createOrder(int subjectNumber, boolean aliPay, boolean wechatPay) {

        this.needsResult = true;
        JSONObject subjectObj = new JSONObject();
        try {
            subjectObj.put("subject_number", subjectNumber);
            if (!TextUtils.isEmpty(fromSource)) {
                subjectObj.put("source", fromSource);
            }
        } catch (Exception e) {
            // ignore it.
        }
        //请求服务端生成订单
        AMServer.createTrade(subjectObj, new AMRetrofitCallback() {

            @Override
            public void success(Object o) {
                handleTradeInfo((TradeInfo) o);
            }

            @Override
            public void failed(int errorCode, String errMsg) {
                // The error code and message are appended directly to the event name, for example
                // code 500 with message "busy" gives "creat_order_fail500/busy".
                Analytics.getInstance().trackPf("pay", "creat_order_fail" + errorCode + "/" + errMsg);
                if (TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showToastOnMain(ActivateMemberActivity.this, "订单创建失败");
                } else {
                    ToastUtils.showToastOnMain(ActivateMemberActivity.this, errMsg);
                }
            }

            // A null trade, or an activity that is already finishing, ends the flow quietly.
            // Otherwise the trade is stamped with the chosen payment channels, subject number and
            // source, then shown in the pay dialog with paySource.
            public void handleTradeInfo(TradeInfo tradeInfo) {
                if (tradeInfo == null) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }
                tradeInfo.is_ali = aliPay;
                tradeInfo.is_wechat = wechatPay;
                tradeInfo.subject_number = subjectNumber;
                tradeInfo.from = fromSource;
                PayDialogFragment.showPayDialog(tradeInfo, ActivateMemberActivity.this, true, paySource, new PayDialogFragment.PayCallback() {
                    @Override
                    public void onPayDismissed() {
                    }
                });
            }
        });

    }


    /**
     * Example: with vip state 2, payMode "m" and subjectId "7", the URL becomes
     * base?vipstate=2&mode=m&subjectId=7. An empty or null mode or subject leaves out that
     * parameter, while vipstate is always present.
     */
    public final String buildVipUrl() {
        StringBuilder sb = new StringBuilder();
        String baseGoodsUrl = ApiUrls.getPayGoodsUrl();
        sb.append(baseGoodsUrl).append("?vipstate=").append(AppConfig.getInstance().getVipState());
        if (!TextUtils.isEmpty(payMode)) {
            sb.append("&").append("mode=").append(payMode);
        }
        if (!TextUtils.isEmpty(subjectId)) {
            sb.append("&").append("subjectId=").append(subjectId);
        }
        return sb.toString();
    }

    /**
     * Each extra overwrites its field even when absent. paySource can therefore become null here
     * despite its "" default.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        paySource = intent.getStringExtra("param_pay_source");
        payMode = intent.getStringExtra("param_mode");
        subjectId = intent.getStringExtra("param_subject_id");
        fromSource = intent.getStringExtra("from");
    }


    /**
     * On success the user info is saved and initData redraws the header from AppConfig and reloads
     * the page. Failures are ignored, so the screen keeps its previous state.
     */
    public void fetchUserInfo() {
        AMServer.getUserinfo(new AMRetrofitCallback() {

            @Override
            public void success(Object o) {
                handleUserInfo((UserInfo) o);
            }

            @Override
            public void failed(int errorCode, String errMsg) {
            }

            public void handleUserInfo(UserInfo userInfo) {
                if (userInfo == null) {
                    // A null result is reported as a parse error with code 0, and initData is not
                    // run.
                    Analytics.getInstance().trackErrorWithCode("denglu", "uinfo_parse_err", 0, "UserInfo object is null.");
                    return;
                }
                LoginUtils.saveUserInfo(userInfo);
                initData();
            }
        });
    }

    /**
     * Posts to the main thread through MainThreadRunner because callers such as callNative may run
     * off it, and the WebView must be touched on the UI thread.
     */
    public void callJS(String method, String param) {
        MainThreadRunner taskRuner = new MainThreadRunner(() -> {
            runJs(method, param);
        });
        taskRuner.post();
    }

    /**
     * Entry point for the page, exposed as ChatglmOpenJSBridge. JavascriptInterface methods run on
     * a WebView background thread, which is why every UI action below is posted to the main
     * thread. An unknown or empty method does nothing.
     */
    @JavascriptInterface
    public void callNative(String method, String param) {
        if (!TextUtils.isEmpty(param)) {
            Logger2.debug("jsCallNative param: " + method + param);
        }

        if (TextUtils.isEmpty(method)) {
            return;
        }

        // Builds a consent dialog from the page's JSON. Each entry of the privacy array becomes a
        // link whose name is wrapped in 《》, and goods supplies the subject id and payment flags.
        // Cancelling only logs an event; agreeing tells the page through agreePrivacy and then
        // creates the order.
        if (TextUtils.equals(method, "show_confirmDialog")) {
            int subjectNum = 0;
            boolean aliPay = true;
            boolean wechatPay = true;
            List<PrivacyBean> privacyBeans = null;
            // If parsing throws, the values read so far are kept. Input that is not JSON leaves
            // privacyBeans null, subject 0 and both channels enabled, and the dialog is still
            // shown.
            try {
                JSONObject jsonObject = new JSONObject(param);
                JSONArray jsonArray = jsonObject.optJSONArray("privacy");
                privacyBeans = new ArrayList<>();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject optJSONObject = jsonArray.optJSONObject(i);
                        privacyBeans.add(new PrivacyBean("《" + optJSONObject.optString("name") + "》", optJSONObject.optString("url"), ""));
                    }
                }
                JSONObject goods = jsonObject.optJSONObject("goods");
                if (goods != null) {
                    goods.optInt("is_month", 0);
                    aliPay = goods.optBoolean("is_ali", true);
                    wechatPay = goods.optBoolean("is_wechat", true);
                    subjectNum = goods.getInt("subject_id");
                }
            } catch (Exception e) {

            }
            // Copies into effectively final locals so the dialog lambdas and listeners can capture
            // them.
            boolean finalAliPay = aliPay;
            boolean finalWechatPay = wechatPay;
            int finalSubjectNum = subjectNum;
            List<PrivacyBean> finalPrivacyBeans = privacyBeans;
            runOnUiThread(() -> new CustomDialog(this).build().reset()
                    .setTitle("确认开通")
                    .setPrivacyMessageWithPrefix("我已阅读并同意", finalPrivacyBeans, this)
                    .setNegativeButton("取消", R.color.engine_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.getInstance().trackClick("pay", "pay_deal_pop_cancel");
                        }
                    })
                    .setPositiveButton("同意并继续", R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callJS("agreePrivacy", "");
                            createOrder(finalSubjectNum, finalAliPay, finalWechatPay);
                            Analytics.getInstance().trackClick("pay", "pay_deal_pop_agree");
                        }
                    })
                    .show());
            Analytics.getInstance().trackPageEnter("pay", "pay_deal_pop");
        } else if (TextUtils.equals(method, "creat_order")) {
            int subjectNum = 0;
            boolean aliPay = true;
            boolean wechatPay = true;
            try {
                JSONObject jsonObject = new JSONObject(param);
                subjectNum = jsonObject.getInt("subject_id");
                if (jsonObject.has("is_ali")) {
                    aliPay = jsonObject.getBoolean("is_ali");
                }
                if (jsonObject.has("is_wechat")) {
                    wechatPay = jsonObject.getBoolean("is_wechat");
                }
            } catch (JSONException e) {
            }

            createOrder(subjectNum, aliPay, wechatPay);
        } else if (method.equals("openWebviewWithTitle")) {
            // url and title are both required: if either is missing, getString throws and nothing
            // opens. canback defaults to false and is passed as the isdelback extra.
            try {
                JSONObject jsonObject = new JSONObject(param);
                String url = jsonObject.getString("url");
                String title = jsonObject.getString("title");
                boolean canback = jsonObject.optBoolean("canback", false);
                runOnUiThread(() -> {
                    openWebview(url, title, canback);
                });
            } catch (JSONException e) {
            }
        } else if (TextUtils.equals(method, "web_base_open_with_browser")) {
            // A missing jump_url gives an empty Uri. A failure to start the viewer, such as
            // ActivityNotFoundException when no app handles the link, is swallowed.
            try {
                JSONObject jsonObject = new JSONObject(param);
                String jump_url = jsonObject.optString("jump_url");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(jump_url));
                startActivity(intent);
            } catch (Exception e) {
            }
        } else if (TextUtils.equals(method, "chatglm_log")) {
            // Forwards the page's log line to Logger2. Missing fields become empty strings through
            // optString, and only invalid JSON reaches the catch.
            try {
                JSONObject jsonObject = new JSONObject(param);

                String tag = jsonObject.optString("tag");
                String level = jsonObject.optString("level");
                String msg = jsonObject.optString("msg");
                Logger2.log(level, tag, msg);
            } catch (Exception e) {
                Logger2.e("ActivateMemberActivity", "failed to print chatglm_log.", e);
            }
        } else if (TextUtils.equals(method, "refresh_user_info")) {
            // Marks the result as needed, then refetches user info on the main thread. When that
            // succeeds, fetchUserInfo ends in initData, which redraws the header and reloads the
            // page.
            try {
                this.needsResult = true;
                MainThreadRunner taskRuner = new MainThreadRunner(() -> {
                    refreshUserInfo();
                });
                taskRuner.post();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends a method and argument into the page through ChatglmOpenNativeBridge.calljs. An empty
     * method sends nothing. The result is passed to onJsResult, which ignores it.
     */
    public final void evaluateJavascript(String method, String param) {
        if (TextUtils.isEmpty(method)) {
            return;
        }
        try {
            // URL-encoding keeps quotes and line breaks in param from ending the single-quoted JS
            // string. URLEncoder writes spaces as '+', so they are changed to %20: "a b" becomes
            // "a+b" and then "a%20b". If encoding throws, for example on a null param, the raw
            // value is used.
            param = URLEncoder.encode(param, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception ignored) {
        }

        final String var = "javascript:ChatglmOpenNativeBridge.calljs('" + method + "', '" + param + "')";

        webView.getWebView().evaluateJavascript(var, result -> {
            onJsResult(result);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activatemember);

        // A logged-out user is sent to login and setup stops here. readIntentExtras and initView
        // never run, so the views and the web page are left unset.
        if (!AppConfig.getInstance().isLogin()) {
            //未登录
            LoginActivity.gotoLoginActivity(this);
            return;
        }
        // Makes the status bar transparent and lays the content out behind the status bar and
        // navigation bar, so the header background fills the top of the screen.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        readIntentExtras();
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Same result rule as the back button in initView. Both must stay in step so the caller
        // sees one behaviour however the screen is closed.
        if (this.needsResult) {
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    /**
     * The JS bridge is registered before initData loads the page, so the first page load can
     * already call callNative. initData runs first with cached AppConfig values, and getUserInfo
     * then refines the name, avatar and signing state from the server.
     */
    public final void initView() {
        backLayout = findViewById(R.id.rl_back);
        backLayout.setOnClickListener(v -> {
            if (needsResult) {
                setResult(RESULT_OK, new Intent());
            }
            finish();
        });
        createOrderText = findViewById(R.id.tv_creat_order);
        memberBgView = findViewById(R.id.iv_member_bg);
        userNameText = findViewById(R.id.tv_user_name);
        userNameText.setText(AppConfig.getInstance().getUserName());
        vipTipText = findViewById(R.id.tv_user_vip_tip);
        webView = findViewById(R.id.wv_main_amwebview_cm);
        // The bridge object is this activity, so the page can call only the
        // JavascriptInterface-annotated callNative.
        webView.getWebView().addJavascriptInterface(this, "ChatglmOpenJSBridge");

        avatarView = findViewById(R.id.iv_user_avatar);
        vipTagView = findViewById(R.id.iv_vip_tag);
        avatarLayout = findViewById(R.id.rl_user_avatar);
        exitVipView = findViewById(R.id.iv_exit_vip);
        initData();
        getUserInfo();
        exitVipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of checks: no auto-renewal signed (0) gives a toast, a type-2 signing
                // gives a different toast, and only then is the confirmation dialog shown.
                if (signStatus == 0) {
                    ToastUtils.showToastAsync("暂未开通自动续费服务");
                    return;
                }
                if (signType == 2) {
                    ToastUtils.showToastAsync("请至苹果设备操作");
                    return;
                }
                new CustomDialog(ActivateMemberActivity.this).build().reset()
                        .setTitle("关闭自动续费")
                        .setMessage("关闭后将失去连续订阅的优惠价格，确定关闭吗？")
                        .setNegativeButton("再想想", R.color.phone_code_tip, null)
                        .setPositiveButton("确认关闭", R.color.phone_code_resend, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A loading dialog covers the request and is dismissed on both
                                // success and failure.
                                LoadingDialogManager.getInstance().show(getFragmentManager(), "处理中...");
                                AMServer.cancleVip(new JSONObject().toString(), new AMRetrofitCallback() {
                                    @Override
                                    public void success(Object value) {
                                        // On success the icon switches to the inactive one and
                                        // signStatus drops to 0, so a second tap shows the "not
                                        // enabled" toast. The WebView's history and cache are
                                        // cleared before reloading so the page shows the new
                                        // state.
                                        ToastUtils.showToastAsync("已关闭自动续费");
                                        exitVipView.setImageResource(R.drawable.icon_novip_exit);
                                        signStatus = 0;
                                        LoadingDialogManager.getInstance().dismiss();
                                        webView.getWebView().clearHistory();
                                        webView.getWebView().clearCache(true);
                                        webView.getWebView().reload();
                                    }

                                    @Override
                                    public void failed(int errorCode, String errMsg) {
                                        LoadingDialogManager.getInstance().dismiss();
                                    }
                                });
                            }
                        }).show();
            }
        });
    }

    /**
     * Sends two independent requests that may finish in either order. The profile request fills in
     * the name and avatar, and the pay-user request fills in signStatus, signType and the exit
     * icon.
     */
    public void getUserInfo() {
        AMServer.getUserProfile(new AMRetrofitCallback() {
            @Override
            public void failed(int errorCode, String errMsg) {
            }

            @Override
            public void success(Object value) {
                handleProfile((UserProfile) value);
            }

            public void handleProfile(UserProfile userProfile) {
                // Skips the update once the activity is finishing or destroyed, because Glide must
                // not load into a dead activity.
                if (ActivateMemberActivity.this == null || ActivateMemberActivity.this.isFinishing() || ActivateMemberActivity.this.isDestroyed()) {
                    return;
                }
                if (userProfile == null) {
                    return;
                }
                // The name and avatar are replaced only when the server sends a non-empty
                // show_value, so the AppConfig name set in initView stays otherwise. Glide shows
                // ic_title_user while loading and on error.
                if (userProfile.nickname != null && !TextUtils.isEmpty(userProfile.nickname.show_value)) {
                    userNameText.setText(userProfile.nickname.show_value);
                }

                if (userProfile.avatar != null && !TextUtils.isEmpty(userProfile.avatar.show_value)) {
                    Glide.with(ActivateMemberActivity.this).load(userProfile.avatar.show_value).placeholder(R.drawable.ic_title_user).error(R.drawable.ic_title_user).into(avatarView);
                }
            }
        });
        AMServer.getPayUserInfo(new AMRetrofitCallback() {
            @Override
            public void failed(int errorCode, String errMsg) {
            }

            @Override
            public void success(Object value) {
                handleProfile((UserProfile) value);
            }

            public void handleProfile(UserProfile userProfile) {
                if (userProfile == null) {
                    return;
                }
                signStatus = userProfile.sign_status;
                signType = userProfile.sign_type;
                // Any value other than 1 shows the inactive exit icon. The click handler itself
                // still checks for 0.
                if (signStatus == 1) {
                    exitVipView.setImageResource(R.drawable.icon_vip_exit);
                } else {
                    exitVipView.setImageResource(R.drawable.icon_novip_exit);
                }
            }
        });
    }

    /**
     * Renders the header from AppConfig, then reloads the page. fetchUserInfo calls it again after
     * saving new data, and each call reloads the page.
     */
    public final void initData() {
        // The expiry time is multiplied by 1000, which treats it as seconds for SimpleDateFormat,
        // so 86400 formats as 1970-01-02 in UTC. The value -1 skips formatting, and expireDate
        // keeps its earlier value, which is null the first time.
        if (AppConfig.getInstance().getVipExpireTime() != -1L) {
            expireDate = new SimpleDateFormat("yyyy-MM-dd").format(AppConfig.getInstance().getVipExpireTime() * 1000L);
        }
        // State 2 gets the upcoming-expiry tip, the VIP avatar background and the VIP tag. State 1
        // gets the non-member text. Any other state is shown as already expired on expireDate.
        if (AppConfig.getInstance().getVipState() == 2) {
            vipTipText.setText("您的会员将于" + expireDate + "到期");
        } else {
            vipTipText.setText(AppConfig.getInstance().getVipState() == 1 ? "非会员" : "会员已于" + expireDate + "到期");
        }
        if (AppConfig.getInstance().getVipState() == 2) {
            avatarLayout.setBackgroundResource(R.drawable.avatar_bg_vip);
        } else {
            avatarLayout.setBackgroundResource(R.drawable.avatar_bg_vip_no);
        }
        vipTagView.setImageResource(AppConfig.getInstance().getVipState() == 2 ? R.drawable.icon_vip_true : R.drawable.icon_vip_false);
        String msg = buildVipUrl();
        webView.loadUrl(msg);
    }
}
