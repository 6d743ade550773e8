/*
 * Shows a bottom sheet holding a web view that loads the "key_news_data" URL and exposes this
 * fragment to the page as ChatglmOpenJSBridge. Page scripts call callNative with an action and
 * JSON params to open a purchase-confirm dialog, create an order, open another web page, or write
 * a log line. Orders go through AMServer.createTrade; on success the sheet closes and
 * PayDialogFragment takes over with the trade info. Replies to the page go through notifyWebJs,
 * which posts to the main thread and calls ChatglmOpenNativeBridge.calljs with a URL-encoded
 * argument. The Dialog is built once and reused until onDestroyView clears it.
 */
package com.torrator.qingyan.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.dialog.CustomDialog;

import cn.jiguang.verifysdk.api.PrivacyBean;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.order.TradeInfo;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.pay.PayDialogFragment;
import com.torrator.qingyan.setting.CWebviewActivity;

import app.util.Analytics;
import app.util.AppContext;
import app.util.ClickThrottle;
import app.util.MainThreadRunner;
import app.util.ToastUtils;

import app.home.ScreenUtils;
import app.home.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPayDialogFragment extends DialogFragment {

    public AMWebview payWebView;
    public Dialog dialog;

    public String newsData;

    public VideoPayDialogFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments carrying "key_news_data"; the same string serves as the analytics
        // value and as the URL loaded into the web view.
        newsData = getArguments().getString("key_news_data");
        setCancelable(true);
        // Retaining the instance keeps newsData and the cached dialog across configuration
        // changes.
        setRetainInstance(true);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Builds the dialog only once; later calls reuse it and only reapply the immersive flags
        // below.
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.BottomDialog);
            Map<String, String> vParams = new HashMap<>();
            vParams.put("ct", "preview_video_pay");
            vParams.put("ctvl", newsData);
            Analytics.getInstance().trackPageView("detail", vParams);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // requestWindowFeature has to come before setContentView, which happens further down.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View contentView = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_videopay_layout, null);
            ImageView ivClose = contentView.findViewById(R.id.iv_close);
            payWebView = contentView.findViewById(R.id.video_pay_webview);
            payWebView.loadUrl(newsData);
            // Only methods marked @JavascriptInterface, such as callNative, are reachable from
            // page scripts.
            payWebView.getWebView().addJavascriptInterface(this, "ChatglmOpenJSBridge");

            // 关闭按钮
            ivClose.setOnClickListener((View v) -> {
                Map<String, String> params = new HashMap<>();
                params.put("ct", "preview_file_close");
                Analytics.getInstance().trackClickWithParams("detail", params);
                VideoPayDialogFragment.this.getDialog().dismiss();
            });

            initView(contentView);
            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.animate_dialog); //动画
            WindowManager.LayoutParams wl = window.getAttributes(); //设置window属性
            wl.gravity = Gravity.BOTTOM;                            //设置重力
            wl.width = ScreenUtils.getScreenWidth(getActivity()); //设置宽度填充屏幕
            // The sheet fills the screen width and 70% of its height; a 2400 px tall screen gives
            // 1680 px.
            wl.height = (int) ((ScreenUtils.getScreenHeight(getActivity()) * 0.7f));
            wl.alpha = 1.0f;                                        //设置透明度: 完全不透明
            wl.dimAmount = 0.5f;                                     //设置黑暗度: 背景暗
            window.setAttributes(wl); //设置生效!!!
        }
        // Runs on every call, not just the first, so the navigation bar is hidden again whenever
        // the dialog is recreated.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);// 再次隐藏虚拟按键
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Dismisses before calling super when no activity is attached.
        if (getActivity() == null) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    public final void initView(View view) {
    }

    //实现与网页js通信
    @JavascriptInterface
    public void callNative(final String action, final String params) {
        // Params are logged only when present; a missing action ends the call.
        if (!TextUtils.isEmpty(params)) {
            Logger2.log("jsCallNative param: " + action + params);
        }
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (TextUtils.equals(action, "show_confirmDialog")) {
            int subjectId = 0;
            // 弹出订阅
            List<PrivacyBean> privacyBeans = null;
            boolean is_month = false;// 是否包月，默认false
            boolean is_ali = true;// 默认true
            boolean is_wechat = true;// 默认true
            try {
                JSONObject jsonObject = new JSONObject(params);
                JSONArray array = jsonObject.optJSONArray("privacy");
                privacyBeans = new ArrayList<>();// 设置隐私协议
                // Each privacy entry's name is wrapped in book-title brackets, so "用户协议" becomes
                // "《用户协议》", and it is paired with its URL.
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject temp = array.optJSONObject(i);
                        String name = temp.optString("name");
                        name = "《" + name + "》";
                        String url = temp.optString("url");
                        privacyBeans.add(new PrivacyBean(name, url, ""));
                    }
                }
                // 商品信息
                JSONObject goodsObject = jsonObject.optJSONObject("goods");
                if (goodsObject != null) {
                    is_month = (goodsObject.optInt("is_month", 0) == 1);
                    is_ali = (goodsObject.optBoolean("is_ali", true));
                    is_wechat = (goodsObject.optBoolean("is_wechat", true));
                    // getInt throws when subject_id is missing, and the catch below keeps whatever
                    // was parsed so far, leaving subjectId at 0. If the params are not valid JSON,
                    // privacyBeans stays null.
                    subjectId = goodsObject.getInt("subject_id");
                }
            } catch (Exception e) {
            }

            // Effectively-final copies for the anonymous click listeners below.
            int finalSubjectId = subjectId;
            boolean finalIs_wechat = is_wechat;
            boolean finalIs_ali = is_ali;
            new CustomDialog(getActivity())
                    .build()
                    .reset()
                    .setTitle("确认开通")
                    .setPrivacyMessageWithPrefix("我已阅读并同意", privacyBeans, getActivity())
                    .setNegativeButton("取消", R.color.engine_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.getInstance().trackClick("pay", "pay_deal_pop_cancel");
                        }
                    })
                    .setPositiveButton("同意并继续", R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 提示用户同意隐私协议等，此处直接同意
                            notifyWebJs("agreePrivacy", "");
                            // On agreement the page first gets an "agreePrivacy" notice with an
                            // empty payload, and then the order is created.
                            createOrder(finalSubjectId, finalIs_ali, finalIs_wechat);
                            Analytics.getInstance().trackClick("pay", "pay_deal_pop_agree");
                        }
                    })
                    .show();
            Analytics.getInstance().trackPageEnter("pay", "pay_deal_pop");
        } else if (TextUtils.equals(action, "creat_order")) {
            // 仅创单交易
            boolean is_ali = true, is_wechat = true;
            int subjectId = 0;
            try {
                JSONObject jsonObject = new JSONObject(params);
                // subject_id is required here, while is_ali and is_wechat default to true when
                // absent. If parsing fails, createOrder still runs with the values reached so far.
                subjectId = jsonObject.getInt("subject_id");
                if (jsonObject.has("is_ali")) {
                    is_ali = jsonObject.getBoolean("is_ali");
                }
                if (jsonObject.has("is_wechat")) {
                    is_wechat = jsonObject.getBoolean("is_wechat");
                }
            } catch (JSONException e) {
            }
            // 创单
            createOrder(subjectId, is_ali, is_wechat);

        } else if (action.equals("openWebviewWithTitle")) {
            //打开新的webview
            try {
                JSONObject jsonObject = new JSONObject(params);
                String url = jsonObject.getString("url");
                String title = jsonObject.getString("title");
                // canback defaults to false, and the page opens on the UI thread.
                boolean canback = jsonObject.optBoolean("canback", false);
                getActivity().runOnUiThread(() -> openWebPage(url, title, canback));
            } catch (JSONException e) {
            }
        } else if (TextUtils.equals(action, "chatglm_log")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonParam = new JSONObject(params);
                        // Missing level, tag or msg fields become empty strings through optString.
                        Logger2.logWithLevel(jsonParam.optString("level"), jsonParam.optString("tag"), jsonParam.optString("msg"));
                    } catch (Exception e) {
                        Logger2.logException("VideoPayDialogFragment", "failed to print chatglm_log.", e);
                    }
                }
            });
        } else if (TextUtils.equals(action, "web_base_open_with_browser")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonParam = new JSONObject(params);
                        String url = jsonParam.optString("jump_url");
                        // Skips the launch when the fragment has no context, then hands jump_url
                        // to any app that handles ACTION_VIEW.
                        if (VideoPayDialogFragment.this.getContext() == null) {
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        VideoPayDialogFragment.this.startActivity(intent);
                    } catch (Exception e) {
                        Logger2.logError("VideoPayDialogFragment failed to open to outer browser.");
                    }
                }
            });
        }
    }

    private void callWebJs(String functionName, String jsParam) {
        evaluateWebJs(functionName, jsParam);
    }

    public void notifyWebJs(String functionName, String jsParam) {
        // Posts to the main thread because web view calls must run there, while callNative may be
        // invoked from another thread.
        MainThreadRunner mainThreadRunner = new MainThreadRunner(() -> callWebJs(functionName, jsParam));
        mainThreadRunner.post();
    }

    private void openWebPage(String url, String title, boolean can_back) {
        // URLs rejected by StringUtils.isEmptyFlag, or taps within the ClickThrottle window, open
        // nothing.
        if (StringUtils.isEmptyFlag(url) || ClickThrottle.isThrottled()) return;
        Intent intent = new Intent(getActivity(), CWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // The canback flag is passed under the "isdelback" key.
        intent.putExtra("isdelback", can_back);
        startActivity(intent);
    }

    // 创单
    public void createOrder(int subjectId, boolean is_ali, boolean is_wechat) {
        JSONObject param = new JSONObject();
        try {
            // The subject id is sent to the server as "subject_number".
            param.put("subject_number", subjectId);
        } catch (Exception e) {
        }
        AMServer.createTrade(param, new AMRetrofitCallback() {
            @Override
            public void success(Object result) {
                handleTradeInfo((TradeInfo) result);
            }

            @Override
            public void failed(int code, String msg) {
                // Tracks the code and message joined with "/", so code 500 with "busy" gives
                // "creat_order_fail500/busy". An empty message falls back to a generic toast.
                Analytics.getInstance().trackPf("pay", "creat_order_fail" + code + "/" + msg);
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "订单创建失败");
                } else {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), msg);
                }
            }

            public void handleTradeInfo(TradeInfo tradeInfo) {
                // Only acts while the activity is alive. It copies the subject number and payment
                // flags onto the trade, closes this sheet, then shows the pay dialog.
                if (tradeInfo != null && getActivity() != null && !getActivity().isFinishing()) {
                    tradeInfo.subject_number = subjectId;
                    tradeInfo.is_ali = (is_ali);
                    tradeInfo.is_wechat = (is_wechat);
                    dismissAllowingStateLoss();
                    PayDialogFragment.showPayDialog(tradeInfo, getActivity(), false, false, () -> {
                    });
                }
            }
        });
    }

    public final void evaluateWebJs(String functionName, String json) {
        if (TextUtils.isEmpty(functionName)) {
            return;
        }
        try {
            // URLEncoder turns spaces into '+', so those are replaced with %20: "a b" becomes
            // "a%20b". If encoding throws, json keeps its raw value.
            json = URLEncoder.encode(json, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception e) {
        }
        // The function name goes into the script without encoding, and the result is passed to
        // onJsResult.
        String url = "javascript:ChatglmOpenNativeBridge.calljs('" + functionName + "', '" + json + "')";
        payWebView.getWebView().evaluateJavascript(url, value -> onJsResult(value));
    }

    public static void onJsResult(String result) {

    }

    public interface DismissListener {
    }

    public void setOnDismissListener(DismissListener listener) {
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the cached dialog makes the next onCreateDialog build a fresh one with a new
        // web view.
        dialog = null;
    }
}
