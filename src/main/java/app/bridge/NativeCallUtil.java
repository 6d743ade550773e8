/*
 * Turns named requests from a web page into native actions, and sends results back to the page by
 * evaluating a bridge function in a WebView. dispatchNativeCall parses each request's JSON params
 * and picks a branch by the function name: sharing, browser and settings jumps, audio playback,
 * and the Alipay sign and reward flows. Those flows chain across calls through shared static
 * state. requestAiWalletSign stores the sign order number that checkSignStatus posts, and
 * requestAiReward stores the trade order number that checkRewardStatus posts, so each check must
 * follow its request. The last dispatched WebView is kept statically for later notifications.
 */
package app.bridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.auth.AlipayManager;
import app.auth.LoginUtils;
import app.dialog.CustomDialog;
import app.dialog.LoadingDialogManager;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.DownloadUtil;
import app.util.LoginChecker;
import app.util.ShareUtil;
import app.util.ToastUtils;

import com.torrator.qingyan.VideoPlayActivity;
import com.torrator.qingyan.bean.order.AlipayInfo;
import com.torrator.qingyan.core.widget.R;
import com.torrator.qingyan.core.widget.badge.RewardSuccessDialog;
import com.torrator.qingyan.home.AgentManagerDialogFragment;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.network.datasource.ShareParams;
import com.torrator.qingyan.setting.SettingActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import logging.Logger2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import player.PlayerListener;
import player.SoundManager;

/**
 * Holds only static members and is declared abstract, so it is used through the class and never
 * instantiated.
 */
public abstract class NativeCallUtil {
    /**
     * Last WebView handed to dispatchNativeCall with a non-null activity; checkSignStatus notifies
     * it through getCurrentWebView. It stays null until the first dispatch and is replaced by each
     * later one, so a reply may reach a newer page than the one that asked.
     */
    public static WebView currentWebView;

    public static WebView getCurrentWebView() {
        return currentWebView;
    }

    /**
     * Forwards straight to callJs; the audio and sign-status callbacks use it to push state to the
     * page.
     */
    public static void notifyWebView(String functionName, String data, WebView webView) {
        callJs(functionName, data, webView);
    }

    /**
     * Entry point used by the pay-first dialog; it runs the same flow as requestAlipayAuth.
     */
    public static void startAlipayLogin(Activity activity) {
        requestAlipayAuth(activity);
    }

    public static void startAiReward(Activity activity, String assistantId) {
        requestAiReward(activity, assistantId);
    }

    public static void startAiWalletSign(Activity activity, JSONObject params) {
        requestAiWalletSign(activity, params);
    }

    /**
     * Calls the page's ChatglmOpenNativeBridge.calljs with the name and encoded param. An empty
     * name returns before anything else; otherwise the call is counted in analytics even if the
     * WebView turns out to be null.
     */
    public static void callJs(String functionName, String param, WebView webView) {
        if (TextUtils.isEmpty(functionName)) return;
        Analytics.getInstance().trackEvent("pf", "jsb", functionName, "");
        try {
            // URL-encoding keeps quotes and line breaks from ending the single-quoted JS string.
            // The replace turns the form encoder's plus signs into %20, so "a b" is sent as
            // "a%20b". If encoding throws, the param is sent unencoded.
            param = URLEncoder.encode(param, "UTF-8").replaceAll("\\+", "%20");

        } catch (Exception e) {
            Logger2.error("CallNativeUtil" + " failed to evaluateJavascript, because occur e:" + e);
        }
        final String call = "javascript:ChatglmOpenNativeBridge.calljs('" + functionName + "', '" + param + "')";
        Logger2.info("CallNativeUtil" + functionName + "" + "callJs: " + call);
        if (webView == null) {
            Logger2.error("CallNativeUtil" + " failed to evaluateJavascript, because occur e: webview is null");
            return;
        }
        // The JS return value goes to onJsResult, whose body is empty, so it is dropped.
        webView.evaluateJavascript(call, s -> onJsResult(s));
    }

    public static void onJsResult(String value) {

    }

    /**
     * NEW_TASK is added only when starting from a non-Activity context such as the application;
     * any launch error is printed and ignored.
     */
    public static void openSettings(Context context) {
        try {
            Intent intent = new Intent(context, SettingActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches auth info from the server and runs the Alipay auth with it. On a successful result
     * it passes the parsed fields to requestAiWalletSign. A response without auth_info does
     * nothing and shows no message.
     */
    public static void requestAlipayAuth(Activity activity) {
        AMServer.getAlipayLoginAuth(new AMRetrofitCallback<AlipayInfo>() {
            public void handleInfo(@Nullable AlipayInfo info) {
                if (info != null && !TextUtils.isEmpty(info.getAuth_info())) {
                    AlipayManager.auth(activity, info.getAuth_info(), new AlipayManager.AuthCallback() {
                        @Override
                        public void onSuccess(Map<String, String> result) {
                            // 处理授权结果
                            if (result != null && result.containsKey("result") && result.get("result") != null) {
                                try {
                                    // The result is a query string, so it is parsed into a
                                    // JSONObject of strings; e.g.
                                    // "success=true&auth_code=A&target_id=B" gives
                                    // {success:"true", auth_code:"A", target_id:"B"}. Parse or
                                    // later errors are caught and dropped without a message.
                                    JSONObject authResult = UrlQueryParser.parseQueryString(result.get("result"));
                                    // optBoolean also accepts the string "true" in any case, which
                                    // is what the parser produces; any other value, or a missing
                                    // key, ends the flow silently.
                                    if (authResult.optBoolean("success")) {
                                        startAiWalletSign(activity, authResult);
                                    }
                                } catch (Exception e) {

                                }
                            } else {
                                // Shown only when the result map lacks a non-null "result" entry,
                                // not when success is false.
                                ToastUtils.showToastAsync("支付宝授权失败");
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            ToastUtils.showToastAsync(error);
                        }
                    });
                }
            }

            @Override
            public void failed(int code, @Nullable String msg) {
                // The server's message is shown as given and may be null.
                ToastUtils.showToastAsync(msg);
            }

            @Override
            public void success(@Nullable AlipayInfo aliPayInfo) {
                handleInfo(aliPayInfo);
            }
        });
    }

    /**
     * Missing keys become empty strings through optString, so the player may get an empty video or
     * audio URL. Invalid JSON is swallowed and nothing opens.
     */
    public static void openVideoFullscreen(String params, AppCompatActivity activity) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String video_url = jsonObject.optString("video_url");
            String audio_url = jsonObject.optString("audio_url");
            Intent intent = new Intent(activity, VideoPlayActivity.class);
            intent.putExtra("param_video_url", video_url);
            intent.putExtra("param_audio_url", audio_url);
            activity.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Same dispatch without a share listener, so share outcomes are not reported back to the
     * caller.
     */
    public static void handleNativeCall(String functionName, String params, AppCompatActivity activity, WebView webView) {
        dispatchNativeCall(functionName, params, activity, webView, null);
    }

    /**
     * Runs the branch whose name equals functionName; unknown names do nothing. functionName must
     * be non-null, since the first test calls equals on it. Most branches parse params as JSON and
     * drop parse errors, so a bad payload gives no feedback to the page. shareCallback is used
     * only by the universalShare branch.
     */
    public static void dispatchNativeCall(String functionName, String params,
                                          AppCompatActivity activity, WebView webView,
                                          ShareUtil.ShareListener shareCallback) {
        // Without an activity nothing runs, and currentWebView is left unchanged.
        if (activity == null) {
            return;
        }
        // Stored before branching so later asynchronous replies, such as the one in
        // checkSignStatus, can reach this page.
        currentWebView = webView;
        if (functionName.equals("universalShare")) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                // type picks the channel: moments, wechat, xiaohs, weibo, more, or anything else
                // for copy-link. mediaType "image" makes the two WeChat channels share only
                // imageUrl.
                String businessType = jsonObject.optString("type");
                String mediaType = jsonObject.optString("mediaType");
                if (TextUtils.equals("moments", businessType)) {
                    final String title = jsonObject.optString("title");
                    final String url = jsonObject.optString("url");
                    final String content = jsonObject.optString("text");
                    final String imgUrl = jsonObject.optString("imageUrl");
                    if (TextUtils.equals(mediaType, "image")) {
                        // The moments branch differs from the wechat one only in passing true
                        // instead of false to the ShareUtil call.
                        ShareUtil.getInstance(activity).shareWeixinImageUrl(activity, imgUrl, true, shareCallback);
                    } else {
                        ShareUtil.getInstance(activity).shareWebpageWithListener(activity, url, title, content, imgUrl, true, shareCallback);
                    }

                } else if (TextUtils.equals("wechat", businessType)) {
                    final String title = jsonObject.optString("title");
                    final String url = jsonObject.optString("url");
                    final String content = jsonObject.optString("text");
                    final String imgUrl = jsonObject.optString("imageUrl");

                    if (TextUtils.equals(mediaType, "image")) {
                        ShareUtil.getInstance(activity).shareWeixinImageUrl(activity, imgUrl, false, shareCallback);
                    } else {
                        ShareUtil.getInstance(activity).shareWebpageWithListener(activity, url, title, content, imgUrl, false, shareCallback);
                    }

                } else if (TextUtils.equals("xiaohs", businessType)) {
                    final String title = jsonObject.optString("title");//需要标题
                    final String content = jsonObject.optString("text");//需要描述
                    // A missing imgUrlArr leaves the list empty rather than failing.
                    JSONArray imagesArray = jsonObject.optJSONArray("imgUrlArr");
                    final ArrayList<String> imageUrls = new ArrayList<String>();//需要图片数组
                    if (imagesArray != null) {
                        for (int i = 0; i < imagesArray.length(); i++) {
                            String image = imagesArray.optString(i);
                            imageUrls.add(image);
                        }
                    }
                    String videoUrl = jsonObject.optString("videoUrl");//需要视频
                    // The share runs on the main thread after a 10 ms delay, whatever thread
                    // called in; values used inside the Runnable must be effectively final.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A non-empty videoUrl wins: the first image, or "" if there is none,
                            // becomes the cover and the other images are ignored. For example,
                            // imgUrlArr ["a","b"] with a video gives cover "a". Without a video,
                            // all images go to a note.
                            if (!TextUtils.isEmpty(videoUrl)) {
                                String coverUrl = imageUrls.isEmpty() ? "" : imageUrls.get(0);
                                ShareUtil.getInstance(activity).shareXhsVideo(title, content, videoUrl, coverUrl, shareCallback);
                            } else {
                                ShareUtil.getInstance(activity).shareXhsNote(title, content, imageUrls, shareCallback);
                            }
                        }
                    }, 10);

                } else if (TextUtils.equals("weibo", businessType)) {
                    final String title = jsonObject.optString("title");
                    JSONArray imagesArray = jsonObject.optJSONArray("imgUrlArr");
                    final ArrayList<String> imageUrls = new ArrayList<String>();//需要图片数组
                    if (imagesArray != null) {
                        for (int i = 0; i < imagesArray.length(); i++) {
                            String image = imagesArray.optString(i);
                            imageUrls.add(image);
                        }
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> shareWeibo(activity, title, imageUrls, shareCallback), 10);
                } else if (TextUtils.equals("more", businessType)) {
                    // The text field fills both the subject and the body of the system share
                    // sheet; title and url are not read here.
                    final String title = jsonObject.optString("text");
                    //调用系统分享
                    Intent sharePlainTextIntent = new Intent(Intent.ACTION_SEND);
                    sharePlainTextIntent.setType("text/plain");
                    sharePlainTextIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    sharePlainTextIntent.putExtra(Intent.EXTRA_TEXT, title);
                    // 设置弹出框标题
                    activity.startActivity(Intent.createChooser(sharePlainTextIntent, "分享至"));
                } else {
                    // Any other type, including a missing one, copies url. getString throws when
                    // url is absent, and the catch below swallows it, so nothing is copied and the
                    // callback is not told.
                    final String url = jsonObject.getString("url");
                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData clipData = ClipData.newPlainText("Label", url);
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(clipData);
                    ToastUtils.showToastOnMain(activity, "复制成功");
                    // This is the only share branch that reports success itself; the others hand
                    // the callback to ShareUtil.
                    if (shareCallback != null) {
                        shareCallback.onShareSuccess();
                    }
                }

            } catch (JSONException e) {
            }
        } else if (TextUtils.equals(functionName, "updateUserInfo")) {
            // Refreshes the user info; params are ignored.
            LoginUtils.fetchUserInfo();
        } else if (TextUtils.equals(functionName, "open_share_panel")) {
            //打开分享弹窗
            try {
                JSONObject jsonObject = new JSONObject(params);
                final String imgUrl = jsonObject.optString("imageUrl");
                String mediaType = jsonObject.optString("mediaType");
                // Only img, ppt and image open the panel; any other mediaType, or bad JSON, does
                // nothing.
                if (TextUtils.equals("img", mediaType) || TextUtils.equals("ppt", mediaType)
                        || TextUtils.equals("image", mediaType)) {
                    ShareParams shareParams = new ShareParams();
                    // img and image both use status "16". img fixes pds to a poster label, while
                    // image takes pds from the params, defaulting to "".
                    if (TextUtils.equals("img", mediaType)) {
                        shareParams.setImageUr(imgUrl);
                        shareParams.setStatus("16");
                        shareParams.setPds("海报");
                    }
                    if (TextUtils.equals("image", mediaType)) {
                        String extra = jsonObject.optString("pds", "");
                        shareParams.setImageUr(imgUrl);
                        shareParams.setStatus("16");
                        shareParams.setPds(extra);
                    } else if (TextUtils.equals("ppt", mediaType)) {
                        shareParams.setImageUr(imgUrl);
                        final String title = jsonObject.optString("title");
                        final String content = jsonObject.optString("text");
                        final String momentContent = jsonObject.optString("momentContent");
                        final String url = jsonObject.optString("url");
                        String extra = jsonObject.optString("pds", "");
                        // ppt uses status "20" and also carries title, text, momentContent and
                        // pds.
                        shareParams.setStatus("20");
                        shareParams.setText(content);
                        shareParams.setTitle(title);
                        // This replaces the imgUrl set above, so for ppt the panel's image field
                        // holds url.
                        shareParams.setImageUr(url);
                        shareParams.setMomentContent(momentContent);
                        shareParams.setPds(extra);
                    }
                    AgentManagerDialogFragment.showShareFragment(activity.getSupportFragmentManager(), shareParams);
                }

            } catch (Exception e) {
            }


        } else if (TextUtils.equals(functionName, "web_base_open_with_browser")) {
            //跳系统浏览器
            try {
                JSONObject jsonObject = new JSONObject(params);
                final String url = jsonObject.optString("jump_url");
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // setFlags replaces all flags with NEW_TASK. The BROWSABLE category limits matches
                // to activities that declare it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
            }
        } else if (TextUtils.equals(functionName, "go_to_personal_center")) {
            //跳设置
            openSettings(activity);
        } else if (TextUtils.equals(functionName, "video_fullscreen")) {
            openVideoFullscreen(params, activity);
        } else if (TextUtils.equals(functionName, "web_base_goto_appstore")) {
            // Uses the application context and this app's own package name; params are ignored.
            LoginChecker.instance.openStore(AppContext.getInstance().getContext(), AppContext.getInstance().getContext().getPackageName());
        } else if (TextUtils.equals(functionName, "save_ppt_image")) {
            saveShareImage(params, activity);
        } else if (TextUtils.equals(functionName, "ai_wallet_sign")) {
            //签约
            String assistantId = "";
            try {
                JSONObject jsonObject = new JSONObject(params);
                assistantId = jsonObject.optString("assistant_id");
            } catch (JSONException e) {

            }
            CustomDialog dialog = new CustomDialog(activity).build();
            // If payment must come first, a dialog explains it and the login starts only on the
            // positive button; otherwise the Alipay auth starts at once. Both paths end in
            // requestAlipayAuth.
            if (AppConfig.getInstance().needsPayFirst()) {
                // A second variable is needed because assistantId is reassigned above, and the
                // click listener may capture only effectively final locals.
                String finalAssistantId = assistantId;
                dialog.reset().setTitle("开启赞赏能力")
                        .setAppreciationMessage(activity)
                        .setPositiveButton("立即开通赞赏", R.color.phone_code_resend, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startAlipayLogin(activity);
                                Map<String, String> exp = new HashMap<>();
                                exp.put("ct", "glms_create_pay_first_cl");
                                exp.put("asid", finalAssistantId);
                                Analytics.getInstance().trackClickWithParams("glms", exp);
                            }
                        })
                        .setNegativeButton("取消", R.color.dialog_cancel, null)
                        .show();
                // The page-view event is sent when the dialog is shown and the click event only
                // when the user confirms; cancel sends nothing.
                Map<String, String> exp = new HashMap<>();
                exp.put("ct", "glms_create_pay_first_pv");
                exp.put("asid", assistantId);
                Analytics.getInstance().trackPageView("glms", exp);
            } else {
                requestAlipayAuth(activity);
            }

        } else if (TextUtils.equals(functionName, "ai_wallet_reward")) {
            //赞赏
            try {
                JSONObject jsonObject = new JSONObject(params);
                String assistantId = jsonObject.optString("assistant_id");
                String assistantName = jsonObject.optString("assistant_name");
                String assistantAvatar = jsonObject.optString("assistant_avatar");
                String pds = jsonObject.optString("pds");
                // Built before the branch so either variant reuses it after reset.
                CustomDialog dialog = new CustomDialog(activity).build();
                // Kept in static fields for later use. checkRewardStatus reads rewardAssistantId as
                // the asid of its done event.
                ApiUrls.rewardAssistantName = assistantName;
                ApiUrls.rewardAssistantAvatar = assistantAvatar;
                ApiUrls.rewardAssistantId = assistantId;
                // Both branches run the same reward flow on confirm. They differ only in the
                // message and the analytics names: _firstshow_ for the popup variant and _show_
                // for the other.
                if (AppConfig.getInstance().needsRewardPopup()) {
                    dialog.reset().setTitle("赞赏智能体创作者")
                            .setRewardMessage(activity)
                            .setPositiveButton("同意并赞赏", R.color.phone_code_resend, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startAiReward(activity, assistantId);
                                    AppConfig.getInstance().setRewardPopupShown(false);
                                    Map<String, String> exp = new HashMap<>();
                                    exp.put("ct", "glms_paywindow_firstshow_cl");
                                    exp.put("pds", pds);
                                    exp.put("asid", assistantId);
                                    Analytics.getInstance().trackClickWithParams("glms", exp);
                                }
                            })
                            .setNegativeButton("取消", R.color.dialog_cancel, null)
                            .show();
                    Map<String, String> exp = new HashMap<>();
                    exp.put("ct", "glms_paywindow_firstshow_pv");
                    exp.put("pds", pds);
                    exp.put("asid", assistantId);
                    Analytics.getInstance().trackPageView("glms", exp);
                } else {
                    dialog.reset().setTitle("赞赏智能体创作者")
                            .setMessage("谢谢你的喜爱，可以通过支付宝赞赏来激励创作者哦～")
                            .setPositiveButton("立即赞赏", R.color.phone_code_resend, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startAiReward(activity, assistantId);
                                    AppConfig.getInstance().setRewardPopupShown(false);
                                    Map<String, String> exp = new HashMap<>();
                                    exp.put("ct", "glms_paywindow_show_cl");
                                    exp.put("pds", pds);
                                    exp.put("asid", assistantId);
                                    Analytics.getInstance().trackClickWithParams("glms", exp);
                                }
                            })
                            .setNegativeButton("取消", R.color.dialog_cancel, null)
                            .show();
                    Map<String, String> exp = new HashMap<>();
                    exp.put("ct", "glms_paywindow_show_pv");
                    exp.put("pds", pds);
                    exp.put("asid", assistantId);
                    Analytics.getInstance().trackPageView("glms", exp);
                }
            } catch (Exception e) {
            }
        } else if (TextUtils.equals(functionName, "play_online_audio")) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                String url = jsonObject.optString("url");
                // An empty or missing url returns without touching the current player.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // Each play creates a new player whose listener reports state to the page: "0"
                // once prepared and "1" on completion. It sends to this call's webView, captured
                // here, not to currentWebView, which later calls may replace.
                SoundManager.getInstance().createPlayer().setOnCompletionListener(new PlayerListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        notifyWebView("play_online_audio_state_notify", "1", webView);
                    }

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        notifyWebView("play_online_audio_state_notify", "0", webView);
                    }
                });
                SoundManager.getInstance().play(url);

            } catch (JSONException e) {
                Logger2.logError("CallNativeUtil", "failed to play_online_audio", e);
            }
        } else if (TextUtils.equals(functionName, "stop_online_audio")) {
            // Stops playback; no state notice is sent to the page here.
            SoundManager.getInstance().stop();
        }

    }

    /**
     * Reached from the weibo branch after the main-thread delay; the image list may be empty.
     */
    public static void shareWeibo(AppCompatActivity activity, String title, ArrayList<String> imageUrls, ShareUtil.ShareListener shareCallback) {
        ShareUtil.getInstance(activity).shareWeiboImages(activity, title, imageUrls, shareCallback);
    }

    /**
     * Downloads imageUrl and, when the download reports back, opens the system chooser to send the
     * image's content URI. The read-permission flag lets the receiving app open that URI. Invalid
     * JSON does nothing.
     */
    public static void saveShareImage(String params, AppCompatActivity activity) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String url = jsonObject.optString("imageUrl");
            DownloadUtil.downloadImageQuietly(url, new DownloadUtil.ImageCallback() {
                @Override
                public void onResult(@Nullable String filePath, @Nullable Uri contentUri) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The null check sits inside the callback; a null activity only skips the
                    // chooser.
                    if (activity != null) {
                        activity.startActivity(Intent.createChooser(intent, "分享图片"));
                    }
                }
            });
        } catch (JSONException e) {

        }
    }


    /**
     * Posts the trade order number that requestAiReward stored and reports the result. Status 5
     * logs a done event and shows the success dialog, 1 shows an in-progress toast, and any other
     * value shows a failure toast. A null body or a failed request shows nothing. Like
     * checkSignStatus, it first sets AlipayManager.launchMode to 0.
     */
    public static void checkRewardStatus(AppCompatActivity activity) {
        AlipayManager.launchMode = 0;
        JSONObject postData = new JSONObject();
        try {
            // If no order number was stored, put with a null value removes the key, so the body is
            // "{}".
            postData.put("trade_order_number", RewardSuccessDialog.tradeOrderNumber);
        } catch (JSONException e) {

        }
        AMServer.aiReWardStatus(postData.toString(), new AMRetrofitCallback<AlipayInfo>() {
            public void handleInfo(@Nullable AlipayInfo checkStatusInfo) {
                if (checkStatusInfo != null) {
                    if (checkStatusInfo.getStatus() == 5) {
                        Map<String, String> exp = new HashMap<>();
                        exp.put("ct", "glms_paywindow_done");
                        exp.put("asid", ApiUrls.rewardAssistantId);
                        Analytics.getInstance().trackPageView("glms", exp);
                        RewardSuccessDialog.getInstance().showNow(activity.getSupportFragmentManager(), "reward");
                    } else if (checkStatusInfo.getStatus() == 1) {
                        ToastUtils.showToastAsync("赞赏进行中");
                    } else {
                        ToastUtils.showToastAsync("赞赏失败");
                    }
                }
            }

            @Override
            public void failed(int code, @Nullable String msg) {
            }

            @Override
            public void success(@Nullable AlipayInfo checkStatusInfo) {
                handleInfo(checkStatusInfo);
            }
        });
    }

    /**
     * Posts the sign order number saved by requestAiWalletSign. Any non-null response, whatever
     * its status, tells the page with ai_wallet_bind_notify and empty data. Failures are silent.
     */
    public static void checkSignStatus(AppCompatActivity activity) {
        AlipayManager.launchMode = 0;
        JSONObject postData = new JSONObject();
        try {
            postData.put("sign_order_no", AppConfig.getInstance().signOrderNo);//签约单号
        } catch (JSONException e) {

        }
        AMServer.aiReWardSignStatus(postData.toString(), new AMRetrofitCallback<AlipayInfo>() {
            public void handleInfo(@Nullable AlipayInfo checkStatusInfo) {
                if (checkStatusInfo != null) {
                    // Sent to getCurrentWebView at response time, so it reaches whichever page
                    // dispatched last; if that is null, callJs logs and returns.
                    notifyWebView("ai_wallet_bind_notify", "", getCurrentWebView());
                }
            }

            @Override
            public void failed(int code, @Nullable String msg) {
            }

            @Override
            public void success(@Nullable AlipayInfo checkStatusInfo) {
                handleInfo(checkStatusInfo);
            }
        });
    }

    /**
     * Shows a loading dialog, asks the server for a reward trade for assistantId, then opens the
     * trade URL. The dialog is dismissed on every response, success or failure.
     */
    public static void requestAiReward(Activity activity, String assistantId) {
        LoadingDialogManager.getInstance().show(activity.getFragmentManager(), "跳转中");
        JSONObject postData = new JSONObject();
        try {
            postData.put("assistant_id", assistantId);
        } catch (JSONException e) {

        }
        AMServer.aiReWardUrl(postData.toString(), new AMRetrofitCallback<AlipayInfo>() {
            public void handleInfo(@Nullable AlipayInfo signInfo) {
                LoadingDialogManager.getInstance().dismiss();
                // A missing trade_url only closes the dialog, with no message.
                if (signInfo != null && !TextUtils.isEmpty(signInfo.getTrade_url())) {//唤起支付宝
                    // Stored before the jump so checkRewardStatus can query this order afterwards.
                    RewardSuccessDialog.tradeOrderNumber = signInfo.getTrade_order_number();
                    AlipayManager.jumpToUrl(activity, signInfo.getTrade_url());
                }
            }

            @Override
            public void failed(int code, @Nullable String msg) {
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showToastAsync(msg);
            }

            @Override
            public void success(@Nullable AlipayInfo signInfo) {
                handleInfo(signInfo);
            }
        });
    }

    /**
     * authResult must hold auth_code and target_id. If auth_code is missing, get throws before
     * either field is added, and an empty body is sent. A null response throws inside handleInfo
     * and is caught after the dialog is dismissed.
     */
    public static void requestAiWalletSign(Activity activity, JSONObject authResult) {
        LoadingDialogManager.getInstance().show(activity.getFragmentManager(), "开通中");
        JSONObject postData = new JSONObject();
        try {
            postData.put("auth_code", authResult.get("auth_code"));
            postData.put("state", authResult.get("target_id"));
        } catch (JSONException e) {

        }
        AMServer.aiWalletSign(postData.toString(), new AMRetrofitCallback<AlipayInfo>() {
            public void handleInfo(@Nullable AlipayInfo signInfo) {
                LoadingDialogManager.getInstance().dismiss();
                try {
                    // The sign order number is saved for checkSignStatus before Alipay opens; if
                    // reading it throws, the jump is skipped too.
                    AppConfig.getInstance().signOrderNo = signInfo.getSign_order_no();
                    AlipayManager.jumpToAlipay(activity, signInfo.getBind_url());//唤起支付宝
                } catch (Exception e) {

                }
            }

            @Override
            public void failed(int code, @Nullable String msg) {
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showToastAsync(msg);
            }

            @Override
            public void success(@Nullable AlipayInfo aliPayInfo) {
                handleInfo(aliPayInfo);
            }
        });
    }
}
