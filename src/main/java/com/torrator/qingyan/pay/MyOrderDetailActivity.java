/*
 * Hosts an order-detail web page in an AMWebview and lets the page's script drive native actions
 * through a bridge that calls callNative. On creation the activity fetches user info, and both the
 * success and the failure path load the pay-order URL with the current VIP state and a timestamp.
 * Script events open the membership screen, show the pay dialog, open another web page, open an
 * external app for a link, or forward a log line. The membership, pay and web-page flows each end
 * by reloading the order page. A waitingVipOpen flag, set when the membership flow starts, decides
 * whether an EventBus VIP event triggers a refetch.
 */
package com.torrator.qingyan.pay;

import androidx.activity.result.contract.ActivityResultContracts;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.order.TradeInfo;
import com.torrator.qingyan.bean.user.UserInfo;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.login.LoginEvent;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.setting.CWebviewActivity;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import app.util.WindowUtils;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.OpenVideoEvent;
import app.util.ApiUrls;
import app.util.DarkModeUtils;

import app.dialog.LoadingDialogManager;
import app.auth.LoginUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import logging.Logger2;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailActivity extends BaseActivity {
    /**
     * Wrapper whose getWebView() is the underlying WebView; the bridge is attached to it, and it
     * is paused, resumed and destroyed along with the activity.
     */
    public AMWebview webView;
    /**
     * Launches CWebviewActivity from openWebview; whatever result comes back, the order page is
     * reloaded with cleared history and cache.
     */
    public ActivityResultLauncher resultLauncher;
    /**
     * True only between a script openPayGoods request and the next open_vip_sucess event; any
     * event delivered while it is false, such as a sticky one replayed at registration, is
     * ignored.
     */
    public boolean waitingVipOpen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WindowUtils.setTransparentStatusBar(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail);

        webView = findViewById(R.id.wv_cwebview_webview);
        webView.setFragmenManager(getSupportFragmentManager());
        initWebViewListener();
        // The recreate listener is set before the bridge is added, and it re-runs configWebView so
        // that a recreated WebView also gets the bridge.
        configWebView();

        // Light status bar mode is turned on only when night mode is off.
        WindowUtils.setLightStatusBarEnabled(this.getWindow(), !DarkModeUtils.isNightModeActive(this));

        RelativeLayout back = findViewById(R.id.rl_cwebview_back);
        TextView subTitle = findViewById(R.id.tv_cwebview_subtitle);
        subTitle.setVisibility(View.VISIBLE);
        subTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().trackPf("pay", "order_qa_click");
                Intent intent = new Intent(MyOrderDetailActivity.this, CWebviewActivity.class);
                intent.putExtra("url", ApiUrls.getPayQuestionUrl());
                intent.putExtra("title", "常见问题");
                MyOrderDetailActivity.this.startActivity(intent);
            }
        });
        back.setOnClickListener(view -> onBackPressed());
        // Nothing else in onCreate loads a URL, so the page appears only once this request's
        // callback runs.
        fetchUserInfo();

        // Registered during onCreate because the Activity Result API requires registration before
        // the activity is started.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback() {
                    public void handleResult(ActivityResult result) {
                        webView.getWebView().clearHistory();
                        webView.getWebView().clearCache(true);
                        // The time parameter makes every load a distinct URL; for example, VIP
                        // state 1 gives the pay-order URL plus "?vipstate=1&time=" followed by the
                        // current milliseconds.
                        final String url = ApiUrls.getPayOrderUrl() + "?vipstate=" + AppConfig.getInstance().getVipState() + "&time=" + System.currentTimeMillis();
                        webView.loadUrl(url);
                    }

                    @Override
                    public void onActivityResult(Object result) {
                        handleResult((ActivityResult) result);
                    }
                });
        // Registered last; a sticky OpenVideoEvent posted earlier is delivered right away but is
        // ignored, because waitingVipOpen is still false.
        EventBus.getDefault().register(this);
    }

    /**
     * Does the same reload as the result-launcher callback, but skips it when the inner WebView is
     * null.
     */
    public final void loadVipStatusUrl() {
        if (webView.getWebView() != null) {
            webView.getWebView().clearHistory();
            webView.getWebView().clearCache(true);
            final String url = ApiUrls.getPayOrderUrl() + "?vipstate=" + AppConfig.getInstance().getVipState() + "&time=" + System.currentTimeMillis();
            webView.loadUrl(url);
        }
    }

    /**
     * On success, the user info is saved before loadVipStatusUrl reads the VIP state from
     * AppConfig. A null user info dismisses the dialog without reloading, while a failure still
     * reloads using the stored state.
     */
    public final void fetchUserInfo() {
        AMServer.getUserinfo(new AMRetrofitCallback() {
            public void onUserInfo(UserInfo userInfo) {
                LoadingDialogManager.getInstance().dismiss();
                if (userInfo != null) {
                    LoginUtils.saveUserInfo(userInfo);
                    loadVipStatusUrl();
                }
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialogManager.getInstance().dismiss();
                loadVipStatusUrl();
            }

            @Override
            public void success(Object result) {
                onUserInfo((UserInfo) result);
            }
        });
    }

    // openPayGoods：开通会员
    // payOrder： 支付
    @JavascriptInterface
    public void callNative(String event, String command) {
        // Script calls arrive on a WebView thread rather than the main thread, so every branch
        // that touches views or launches a screen posts its work with runOnUiThread.
        if (TextUtils.isEmpty(event)) {
            Logger2.warn("CWebviewActivity callNative called, event:" + event);
            return;
        }
        Logger2.info("CWebviewActivityjsCallNative: " + event + command);
        if (!TextUtils.isEmpty(command)) {
            Logger2.info("CWebviewActivityjsCallNative param: " + command);
        }
        // If command is not valid JSON, the exception is swallowed and neither the flag nor the
        // membership screen is touched.
        if (event.equals("openPayGoods")) {
            try {
                JSONObject json = new JSONObject(command);
                String from = json.optString("from");
                runOnUiThread(() -> {
                    waitingVipOpen = true;
                    openActivateMember(from);
                });
            } catch (Exception ignored) {}
        } else if (TextUtils.equals(event, "chatglm_log")) {
            try {
                JSONObject logJson = new JSONObject(command);
                Logger2.log(logJson.optString("level"), logJson.optString("tag"), logJson.optString("msg"));
            } catch (Exception e) {
                Logger2.error("CWebviewActivity", "failed to print chatglm_log.", e);
            }
        } else if (event.equals("payOrder")) {
            // The TradeInfo is created outside the try block, so a parse failure still opens the
            // pay dialog with only the fields set before the exception.
            TradeInfo tradeInfo = new TradeInfo();
            try {
                JSONObject json = new JSONObject(command);
                tradeInfo.trade_order_number = json.optString("out_trade_number", "");
                tradeInfo.trade_cost = json.optString("product_value", "");
                tradeInfo.is_ali = true;
                // is_wechat is the inverse of is_continue: {"is_continue":true} gives false, and a
                // missing key gives true.
                tradeInfo.is_wechat = !json.optBoolean("is_continue", false);
            } catch (JSONException ignored) {}
            runOnUiThread(() -> payWithTradeInfo(tradeInfo));
        } else if (event.equals("openWebviewWithTitle")) {
            // When parsing fails, title and url stay null and openWebview still launches with
            // those null extras.
            String title = null, url = null;
            try {
                JSONObject json = new JSONObject(command);
                title = json.optString("title");
                url = json.optString("url");
            } catch (Exception e) {

            }

            String finalUrl = url;
            String finalTitle = title;
            runOnUiThread(() -> openWebview(finalUrl, finalTitle));
        } else if (TextUtils.equals(event, "web_base_open_with_browser")) {
            try {
                JSONObject logJson = new JSONObject(command);
                String jump_url = logJson.optString("jump_url");
                // ACTION_VIEW hands the link to whichever app claims it; if none does,
                // startActivity throws and the warning below is logged.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(jump_url));
                this.startActivity(intent);
            } catch (Exception e) {
                Logger2.warn("CWebviewActivity failed to open to outer browser.");
            }
        }
    }

    private void openActivateMember(String from) {
        // Request code 100 is the value checked in onActivityResult.
        ActivateMemberActivity.launchForResult(this, from, 100);
    }

    private void payWithTradeInfo(TradeInfo tradeInfo) {
        showPayDialog(tradeInfo);
    }

    public void showPayDialog(TradeInfo tradeInfo) {
        // The completion callback refetches user info, which reloads the page so it shows the new
        // VIP state.
        PayDialogFragment.showPayDialog(tradeInfo, this, false, true, () -> refreshUserInfo());
    }

    private void openWebview(String url, String title) {
        Intent intent = new Intent(getBaseContext(), CWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        resultLauncher.launch(intent);
    }

    public final void configWebView() {
        // Makes the @JavascriptInterface methods of this activity callable from page script under
        // this name.
        webView.getWebView().addJavascriptInterface(this, "ChatglmOpenJSBridge");
    }

    private void reconfigWebView() {
        configWebView();
    }

    private void refreshUserInfo() {
        fetchUserInfo();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOpenVipEvent(OpenVideoEvent openVipEvent) {
        String result = openVipEvent.getName();
        // The flag is cleared before the fetch, so a repeated success event causes only one
        // refetch per membership flow.
        if (TextUtils.isEmpty(result)) return;
        if (result.equals("open_vip_sucess")) {
            if (waitingVipOpen) {
                waitingVipOpen = false;
                fetchUserInfo();
            }
        }
    }

    public final void initWebViewListener() {
        webView.setOnWebViewReCreateListener(() -> reconfigWebView());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent loginEvent) {
        String event = loginEvent.getAction();
        // Every path through this method finishes the activity. Only the
        // internal_beta_apply_success action also sets RESULT_OK with an extra, and
        // internal_beta_go_login just finishes.
        if (TextUtils.isEmpty(event)) {
            finish();
            Logger2.info("CWebviewActivity onLoginEvent called, but ");
            return;
        }
        Logger2.info("CWebviewActivity onLoginEvent called, event:" + loginEvent);
        if (!event.equals("internal_beta_go_login")) {
            if (TextUtils.equals(event, "internal_beta_apply_success")) {
                Intent intent = new Intent();
                intent.putExtra("INTERNAL_BETA_SUCCESS_KEY", "internal_beta_apply_success");
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 开通会员后，刷新网页地址
        if (requestCode == 100 && resultCode == RESULT_OK){
         if (webView != null) {
             if (AppConfig.getInstance().getVipState() != 2) {
                 final String url = ApiUrls.getPayOrderUrl() + "?vipstate=" + AppConfig.getInstance().getVipState();
                 webView.getWebView().loadUrl(url);
             }
         }
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused before super.onPause and resumed after super.onResume, so it is
        // inactive during the activity's own pause and resume handling.
        webView.getWebView().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.getWebView().onResume();
    }

    @Override
    public void onDestroy() {
        // Unregistering before the WebView is destroyed keeps queued main-thread events from
        // reaching a torn-down view.
        EventBus.getDefault().unregister(this);
        webView.destroyWebView();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
