/*
 * Runs the one-key phone login page of JVerificationInterface, with WeChat and identity-app login
 * as alternatives. gotoLogin pre-fetches the number and is backed by a 3-second watchdog. On
 * success, loginAuthOneKey opens the SDK page, which is styled by buildUIConfig, applyUIStyle and
 * the custom-view builders. The SDK result goes to loginWithCookie, a WeChat login code to
 * loginByWechatCode, and identity-app results to onNationalAuthResult. Each path that obtains
 * tokens hands them to finishLogin, which saves them, fetches user info and navigates home.
 * ApiUrls.privacyChecked is shared state: page events write it, and the icon row and the privacy
 * check dialog read it. AppConfig.loginSource is set by each entry path and reported when login
 * completes.
 */
package com.torrator.qingyan.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.CustomDialog;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyLoginBtClickCallback;
import cn.jiguang.verifysdk.api.JVerifyLoginBtClickListener;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.wh.auth.WAuthService;
import cn.wh.auth.bean.Result;
import cn.wh.auth.bean.WParams;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.LoginData;
import com.torrator.qingyan.bean.user.UserInfo;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.setting.CWebviewActivity;
import com.torrator.qingyan.wxapi.WXApiHolder;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.ApiUrls;
import app.util.CookieUtils;
import app.util.DarkModeUtils;
import app.util.ThreadPool;
import app.util.ToastUtils;

import app.auth.LoginUtils;

import app.home.ScreenUtils;

import app.dialog.LoadingDialogManager;
import go.LoginParamsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import logging.Logger2;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectLoginUtil {

    private static final String TAG = "DirectLoginUtil";


    /**
     * Adds a 40 dp strip to the one-key page that opens the code-login screen. A null activity
     * returns before the builder is touched, so the page then has no such entry.
     */
    public static void buildOtherLoginEntry(Activity activity,JVerifyUIConfig.Builder builder,List<PrivacyBean> beanArrayList ) {
        if(activity==null)return;
        LinearLayout otherLoginLayout=new LinearLayout(activity);
        otherLoginLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // The outer layout spans the width and centers this inner row. The row keeps the text and
        // the arrow side by side and vertically centered against each other.
        LinearLayout otherLoginlayout=new LinearLayout(activity);
        otherLoginlayout.setOrientation(LinearLayout.HORIZONTAL);
        otherLoginlayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView tipView=new TextView(activity);
        tipView.setText("其他方式登录");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.rightMargin=ScreenUtils.dp2px(activity,4);
        tipView.setLayoutParams(params);
        // Force dark is turned off on Android 10 and later so the system does not recolor the
        // text, whose color below is already picked for night or day.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tipView.setForceDarkAllowed(false);
        }
        // Night mode is read from the application context here, while the other builders read it
        // from the activity.
        int color= activity.getColor(
                DarkModeUtils.isNightModeActive(AppContext.getInstance().getContext())?R.color.other_phone_login:R.color.text_Blue1
        );
        tipView.setTextColor(color);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

        ImageView arrow=new ImageView(activity);
        arrow.setImageResource(R.drawable.ic_right_blue);
        arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        otherLoginlayout.addView(tipView);
        otherLoginlayout.addView(arrow);
        otherLoginLayout.addView(otherLoginlayout);
        RelativeLayout.LayoutParams otherLoginEntryLayoutLayoutParams=new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.dp2px(activity,40)
        );
        otherLoginEntryLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        otherLoginEntryLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The strip is placed by a 315 dp top margin from the parent's top, not relative to SDK
        // widgets. It has to be moved by hand if the offsets in applyUIStyle change.
        otherLoginEntryLayoutLayoutParams.setMargins(0,ScreenUtils.dp2px(AppContext.getInstance().getContext(),315),0,0);


        otherLoginLayout.setLayoutParams(otherLoginEntryLayoutLayoutParams);
        otherLoginLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // On a tap, the click is logged and LoginActivity is opened with a back button shown and
        // the direct-login option turned off.
        builder.addCustomView(otherLoginLayout, false, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
                HashMap<String,String> extra=new HashMap<>();
                extra.put("ct","phone_page_click");
                extra.put("ctvl","验证码登录");
                Analytics.getInstance().trackClickWithParams("denglu",extra);
                Intent intent=new Intent(activity,LoginActivity.class);
                intent.putExtra("isShowBack",true);
                intent.putExtra("isShowDirectLogin",false);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * loginSource is written before the activity check, so a call that returns early still leaves
     * the source set to this path.
     */
    public static void loginNational(Activity activity){
        AppConfig.getInstance().loginSource="国网";
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Analytics.getInstance().trackClick("denglu_phone","Netsafe_login_click");
        // A random UUID with its hyphens removed gives a 32-character hex sequence. The same value
        // goes to WAuthService, to analytics and later to the server, which ties the auth result
        // to the login request.
        String bizSeq = UUID.randomUUID().toString().replaceAll("-", "");
        Logger2.log(TAG, "onResult: "+bizSeq);
        WParams params = new WParams("YOUR_ORG_ID", "YOUR_APP_ID", bizSeq, 0);
        WAuthService service = new WAuthService(activity, params);
        Analytics.getInstance().trackPfWithValue("denglu","login_national",bizSeq);
        // The callback carries the activity and sequence along. onNationalAuthResult checks the
        // activity again because it may have finished in the meantime.
        service.getAuthResult(result -> onNationalAuthResult(activity, bizSeq, result));
    }
    /**
     * Exchanges a WeChat login code for tokens. activity must be non-null because the loading
     * dialog uses its fragment manager before any request is sent.
     */
    public static void loginByWechatCode(String loginCode, Activity activity){
        LoadingDialogManager.getInstance().showWithMessage(activity.getFragmentManager(),"登录中...");
        JSONObject body = new JSONObject();

        try {
            body.put("login_code", loginCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AMServer.loginByWecht(body, new AMRetrofitCallback<LoginData>() {
            @Override
            public void success(LoginData loginData) {
                LoadingDialogManager.getInstance().dismiss();

                // A null body only closes the dialog, with no message and no navigation.
                if (loginData == null) {
                    return;
                }
                // When the server reports has_login false, login is not completed here; the union
                // id is passed to BindPhoneNumberActivity to continue there.
                if (loginData == null || !loginData.has_login) {
                    Intent intent = new Intent(activity, BindPhoneNumberActivity.class);
                    intent.putExtra("wechat_union_id",loginData.wechat_union_id);
                    activity.startActivity(intent);
                } else {
                    AppConfig.getInstance().setLoggedIn(true);
                    Analytics.getInstance().trackPageEnter("denglu_phone","wechat_login_success");
                    // The dialog was already dismissed above, which fits loginWithTokens, since it
                    // never dismisses it.
                    loginWithTokens(loginData.access_token,loginData.refresh_token,activity);
                }
            }

            @Override
            public void failed(int code, String msg) {
                // Failure only closes the dialog; the code and message are neither shown nor
                // logged.
                LoadingDialogManager.getInstance().dismiss();

            }
        });
    }
    public static void startOneKeyLogin(Activity activity,boolean isClose) {
        loginAuthOneKey(activity,isClose);
    }
    /**
     * Sets the custom page config and opens the SDK login page. VerifyListener delivers the final
     * result, and AuthPageEventListener delivers page events while the page is open.
     */
    public static void loginAuthOneKey(Activity activity,boolean isClose) {
        JVerifyUIConfig uiConfig = buildUIConfig(activity,isClose);
        JVerificationInterface.setCustomUIWithConfig(uiConfig,null);
        LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(true);
        settings.setTimeout(5000);
        JVerificationInterface.loginAuth(
                activity,
                false,
                new VerifyListener() {
                    @Override
                    public void onResult(int code, String content, String operator, JSONObject operatorReturn) {
                        Logger2.log(TAG, "一键登录状态" + code + content);
                        // Only 6000 continues to token login. The loading dialog shown here is
                        // dismissed by the worker in loginWithCookie once the token request
                        // returns.
                        if (code == 6000) {
                            AppConfig.getInstance().loginSource="一键登录";
                            HashMap<String,String> extra=new HashMap<>();
                            extra.put("ct","phone_page_click");
                            extra.put("ctvl","本机号一键登录");
                            Analytics.getInstance().trackClickWithParams("denglu",extra);
                            LoadingDialogManager.getInstance().show(activity.getFragmentManager());
                            loginWithCookie(code,content,activity);
                        } else {
                            Logger2.log(TAG, "一键登录失败" + code + content);
                            // Any other code drops the pending login parameters. With isClose
                            // true, the calling activity is also finished.
                            if(LoginParamsStore.getInstance().getStatusContext() != null){
                                Logger2.info("-----> DirectLoginUtil - loginAuth onResult - close");
                                LoginParamsStore.getInstance().clear();
                            }
                            if(isClose){
                                activity.finish();
                            }
                        }
                    }
                },
                new AuthPageEventListener() {
                    @Override
                    public void onEvent(int cmd, String msg) {
                        Logger2.log(TAG, "一键登录状态" + cmd + msg);
                        // Event 6 sets the shared privacyChecked flag and event 7 clears it; other
                        // events are only logged. The icon row reads this flag to decide whether
                        // the agreement dialog must come first.
                        if(cmd == 6){
                            ApiUrls.privacyChecked = true;
                        }else if(cmd == 7){
                            ApiUrls.privacyChecked = false;
                        }
                    }
                }
        );

    }
    /**
     * Checks that the SDK is initialized and usable, then pre-fetches with a 2000 ms SDK timeout
     * plus a separate 3000 ms watchdog. onCallBack may be null. It receives onFailed on init
     * failure, on timeout or on a failed pre-fetch, and onSuccess just before the one-key page
     * opens.
     */
    public static void gotoLogin(Activity activity,boolean isClose, OnCallBack onCallBack) {
        boolean isInitSuccess = JVerificationInterface.isInitSuccess();
        boolean isCheck= JVerificationInterface.checkVerifyEnable(activity);
        Logger2.log(TAG, "gotoLogin: "+isInitSuccess+"/"+isCheck);
        final Activity currentActivity = activity;
        long statTime=System.currentTimeMillis();
        // One-element arrays let the SDK callback and the watchdog share flags from inside
        // anonymous classes. isGetPhone marks that a result arrived; isCountDown marks that the
        // watchdog already reported a timeout.
        final boolean[] isGetPhone = {false};
        final boolean[] isCountDown = {false};

        if (isInitSuccess && isCheck) {
            // Any auth page still open is dismissed and privacyChecked is reset, so the new page
            // starts with the box treated as unchecked.
            JVerificationInterface.dismissLoginAuthActivity();
            ApiUrls.privacyChecked = false;
            JVerificationInterface.preLogin(
                    false, currentActivity,2000,
                    new PreLoginListener() {
                        @Override
                        public void onResult(int code, String message, JSONObject operator) {
                            // Set before the finishing check, so a result for a closing activity
                            // still stops the watchdog from reporting a timeout; in that case no
                            // callback fires at all.
                            isGetPhone[0]=true;
                            if (currentActivity.isFinishing()) {
                                return;
                            }

                            // A result that arrives after the watchdog fired is dropped, so a
                            // caller that already got onFailed is not also sent onSuccess.
                            if (isCountDown[0]) {
                                return;
                            }
                            currentActivity.runOnUiThread(() -> handlePreLoginResult(code, onCallBack, statTime, currentActivity,isClose,message, operator,isCheck));
                        }
                    }
            );
            Handler handler = new Handler(Looper.getMainLooper());
            // Example: a result at 1800 ms sets isGetPhone, and this check does nothing at 3000
            // ms. With no result by 3000 ms, this reports onFailed and logs long_times, and a
            // result at 3200 ms is then ignored.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isGetPhone[0]) {
                        Logger2.log(TAG, "一键登录超时");

                        isCountDown[0] = true;
                        if (onCallBack != null) {
                            onCallBack.onFailed();
                        }
                        Map<String,String> logMap=new HashMap<>();
                        logMap.put("ct","one_login_error");
                        logMap.put("extra","long_times");
                        Analytics.getInstance().trackPageView("one_login",logMap);
                    }
                }
            }, 3000);

        } else {
            // When the SDK is not initialized or not usable, this fails at once and logs both
            // flags, for example isInitSuccess_true_isCheck_false.
            Logger2.log(TAG, "初始化失败");
            if (onCallBack != null) {
                onCallBack.onFailed();
            }
            Map<String,String> logMap=new HashMap<>();
            logMap.put("ct","one_login_init_error");
            logMap.put("extra","isInitSuccess_"+isInitSuccess+"_isCheck_"+isCheck);
            Analytics.getInstance().trackPageView("one_login",logMap);
        }
    }

    /**
     * Runs on the UI thread. Only 7000 counts as a successful pre-fetch; it reports success, logs
     * the elapsed time and opens the one-key page with the same isClose.
     */
    private static void handlePreLoginResult(int code, OnCallBack onCallBack, long statTime, Activity currentActivity,boolean isClose, String message, JSONObject operator,boolean isCheck) {
        if (code == 7000) {
            if (onCallBack != null) {
                onCallBack.onSuccess();
            }
            Logger2.log(TAG, "预取号成功");

            Map<String,String> logMap=new HashMap<>();
            logMap.put("ct","one_login_sucess");
            // Elapsed milliseconds since gotoLogin began: with statTime 1000 and now 1850, extra
            // is 850.
            logMap.put("extra",String.valueOf(System.currentTimeMillis()-statTime));
            Analytics.getInstance().trackPageView("one_login",logMap);
            startOneKeyLogin(currentActivity,isClose);
        } else {
            if (onCallBack != null) {
                onCallBack.onFailed();
            }
            Map<String,String> logMap=new HashMap<>();
            logMap.put("ct","one_login_error");
            // Packs the code, message, operator JSON and check flag into one string, shaped as
            // [code]loginAuth message=..., operator=...isCheck_true.
            logMap.put("extra","["+code+"]loginAuth message="+message+", operator="+operator+"isCheck_"+isCheck);
            Analytics.getInstance().trackPageView("one_login",logMap);
            Logger2.log(TAG, "预取号失败" + code + message);
        }
    }
    /**
     * Turns the content string from the SDK's login result into app tokens. Only code 6000 reaches
     * the request.
     */
    public static void loginWithCookie(int code, String content,Activity activity){
        if (code == 6000) {
            // LoginUtils.loginWithJiguang returns its result directly, so it runs on the thread
            // pool, and the UI work is then posted back to the main thread.
            ThreadPool.getExecutor().execute(()->{
                String cookie = LoginUtils.loginWithJiguang(content);
                LoadingDialogManager.getInstance().dismiss();
                // 不输出令牌内容，只记录是否获取到
                Logger2.log(TAG,"cookie: " + (TextUtils.isEmpty(cookie) ? "empty" : "received"));
                activity.runOnUiThread(()->{
                        // A null or empty result shows a failure toast and falls back to
                        // LoginActivity with a back button.
                        if (TextUtils.isEmpty(cookie)) {
                            ToastUtils.showToastOnMain(activity,"一键登录失败");
                            Intent intent=new Intent(activity,LoginActivity.class);
                            intent.putExtra("isShowBack",true);
                            activity.startActivity(intent);
                        } else {
                            AppConfig.getInstance().setLoggedIn(true);
                            try {
                                // The result is parsed as JSON, and its access_token and
                                // refresh_token go to loginWithTokens. If it is not JSON or lacks
                                // a key, JSONException is caught and nothing further runs, though
                                // setLoggedIn(true) has already been called.
                                JSONObject cookieObj = new JSONObject(cookie);
                                loginWithTokens(cookieObj.getString("access_token"),
                                        cookieObj.getString("refresh_token"),activity);
                            } catch (JSONException e) {
                            }
                        }
                });
            });
        } else if (code != 6002){
            // 6002 is left out of the failure toast, so that code ends silently; every other code
            // except 6000 shows the toast.
            ToastUtils.showToastOnMain(activity,"一键登录失败");
        }
    }
    /**
     * Adds a bottom row with WeChat and identity-login icons. The row is registered as one custom
     * view, so the SDK gives a single click callback for the whole row.
     */
    public static void buildLoginIconsLayout(Activity activity,JVerifyUIConfig.Builder builder,List<PrivacyBean> beanArrayList) {
        LinearLayout loginIconLayout=new LinearLayout(activity);
        loginIconLayout.setId(View.generateViewId());
        loginIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        loginIconLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Shared by the icons' touch listeners and the row's click callback to tell which icon
        // started the tap. It stays null until an icon is touched, and a tap elsewhere on the row
        // keeps the last value.
        String[] lastClickSource=new String[1];
        ImageView nationIcon = new ImageView(activity);
        LinearLayout.LayoutParams nationIconParams = new LinearLayout.LayoutParams(
                ScreenUtils.dp2px(36),
                ScreenUtils.dp2px(36)
        );
        nationIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    lastClickSource[0]="nationLogin";
                }
                // Returning false leaves the touch unconsumed, so it continues to the row, whose
                // click callback then reads the recorded source.
                return  false;
            }
        });
        nationIconParams.leftMargin = ScreenUtils.dp2px(activity, 8);
        nationIcon.setLayoutParams(nationIconParams);
        nationIcon.setImageResource(R.drawable.icon_login_nation);
        nationIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ImageView wechatIcon = new ImageView(activity);
        LinearLayout.LayoutParams wechatIconParams = new LinearLayout.LayoutParams(
                ScreenUtils.dp2px(36),
                ScreenUtils.dp2px(36)
        );
        wechatIconParams.rightMargin = ScreenUtils.dp2px(activity, 8);
        wechatIcon.setLayoutParams(wechatIconParams);
        wechatIcon.setImageResource(R.drawable.icon_wechat);
        wechatIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // WeChat is added first, so it sits left of the identity icon; the two 8 dp margins leave
        // 16 dp between them.
        loginIconLayout.addView(wechatIcon);
        loginIconLayout.addView(nationIcon);
        wechatIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    lastClickSource[0]="wechatLogin";
                }
                return false;
            }
        });
        RelativeLayout.LayoutParams loginIconLayoutParams=new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ScreenUtils.dp2px(activity,36));

        loginIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        loginIconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The row is centered horizontally and raised 120 dp above the parent's bottom.
        loginIconLayoutParams.setMargins(0,0,0,ScreenUtils.dp2px(activity,120));
        loginIconLayout.setLayoutParams(loginIconLayoutParams);
        builder.addCustomView(loginIconLayout, false, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
                // With the box already checked, the chosen login starts at once. Otherwise the
                // agreement dialog appears, and the login runs only after the user agrees, using
                // AppConfig.currentActivity rather than the activity captured at build time.
                if(ApiUrls.privacyChecked){
                    onLoginIconClick(lastClickSource,activity);
                }else{
                    showPrivacyDialog(AppConfig.getInstance().currentActivity,beanArrayList, new Runnable() {
                        @Override
                        public void run() {
                            onLoginIconClick(lastClickSource,AppConfig.getInstance().currentActivity);
                        }
                    },builder);
                }
            }
        });
    }
    public static void onLoginIconClick(String[] lastClickSource, Activity activity){
        handleLoginClick(lastClickSource,activity);
    }
    public static void showPrivacyDialog(Activity activity, List<PrivacyBean> beanArrayList, Runnable onSurecallback, JVerifyUIConfig.Builder builder){
        showAgreementDialog(activity,beanArrayList,onSurecallback,builder);
    }
    /**
     * Only the exact value wechatLogin picks WeChat; nationLogin, null or anything else starts
     * identity login.
     */
    public static void handleLoginClick(String[]lastClickSource ,Activity activity){
        if(TextUtils.equals("wechatLogin",lastClickSource[0])){
            // Without WeChat installed, nothing happens: no request, no analytics and no message.
            if(WXApiHolder.isWeChatInstalled(activity)){
                final SendAuth.Req req = new SendAuth.Req();
                // The request asks for the snsapi_userinfo scope and carries a fixed state.
                // loginSource is set after sendReq, so it is recorded only when WeChat is
                // installed.
                req.scope = "snsapi_userinfo";
                req.state = "zpqy_wechat_login";
                WXApiHolder.getApi().sendReq(req);
                AppConfig.getInstance().loginSource="微信";
                HashMap<String,String> extra=new HashMap<>();
                extra.put("ct","phone_page_click");
                extra.put("ctvl","微信登录");
                Analytics.getInstance().trackClickWithParams("denglu",extra);
            }
        }else{
            HashMap<String,String> extra=new HashMap<>();
            extra.put("ct","phone_page_click");
            extra.put("ctvl","国网");
            Analytics.getInstance().trackClickWithParams("denglu",extra);
            loginNational(activity);
        }
    }
    /**
     * Builds the whole one-key page config: a help link at the top left and a close button at the
     * top right of the navigation bar, plus everything applyUIStyle adds.
     */
    public static JVerifyUIConfig buildUIConfig(Activity activity,boolean isClose) {
        ImageView closeButton = new ImageView(activity);

        closeButton.setImageResource(R.drawable.icon_login_close);
        closeButton.setScaleType(ImageView.ScaleType.FIT_START);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Close sits at the right edge with 16 dp top and right margins; the help text mirrors it
        // on the left.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        closeParams.setMargins(0,ScreenUtils.dp2px(AppContext.getInstance().getContext(),16),ScreenUtils.dp2px(AppContext.getInstance().getContext(),16),0);
        closeButton.setLayoutParams(closeParams);
        TextView helpView=new TextView(activity);
        helpView.setText("帮助");
        helpView.setTextColor(Color.parseColor("#838A95"));
        helpView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        RelativeLayout.LayoutParams helpParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        helpParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        helpParams.setMargins(ScreenUtils.dp2px(AppContext.getInstance().getContext(),16),ScreenUtils.dp2px(AppContext.getInstance().getContext(),16),0,0);
        helpView.setLayoutParams(helpParams);
        JVerifyUIConfig.Builder builder=new JVerifyUIConfig.Builder()
        .addNavControlView(helpView, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
                HashMap<String,String> extra=new HashMap<>();
                extra.put("ct","login_help_click");
                extra.put("pds","一键登录");
                Analytics.getInstance().trackClickWithParams("denglu",extra);
                // Help opens the feedback page in CWebviewActivity on top of the calling activity.
                Intent intent=new Intent(activity, CWebviewActivity.class);
                intent.putExtra("url",ApiUrls.getFeedbackUrl());
                intent.putExtra("title","帮助与反馈");
                activity.startActivity(intent);
            }
        })
        .addNavControlView(closeButton, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
                // Closing drops the pending login parameters and dismisses the SDK page. With
                // isClose, it also finishes the caller, guarded against a null activity.
                if(LoginParamsStore.getInstance().getStatusContext() != null){
                    Logger2.info("-----> DirectLoginUtil - builder onClicked - close");
                    LoginParamsStore.getInstance().clear();
                }
                JVerificationInterface.dismissLoginAuthActivity();
                if(isClose){
                    if(activity!=null) {
                        activity.finish();
                    }
                }
            }
        });
        // Styling and custom views go onto the builder before build, because only the built config
        // reaches the SDK.
        applyUIStyle(builder,activity);

        return builder.build();
    }

    /**
     * The result code is logged before the activity check, so a closed screen still leaves a log
     * entry. Only two result codes lead to any action; a null result or any other code does
     * nothing further.
     */
    public static void onNationalAuthResult(Activity activity, String bizSeq, Result result) {
        // 认证结果含身份认证数据，只记录结果码
        Logger2.log(TAG, "onResult: " + (result != null ? result.getResultCode() : null));
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // On the success code, the auth data and the original sequence are posted to the server
        // while a loading dialog is shown.
        if (result != null && "C0000000".equals(result.getResultCode())) {
            LoadingDialogManager.getInstance().showWithMessage(activity.getFragmentManager(),"登录中...");
            JSONObject body = new JSONObject();

            try {
                body.put("auth_data", result.getResultData().getIdCardAuthData());
                body.put("biz_seq", bizSeq);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AMServer.loginByCyber(body, new AMRetrofitCallback<LoginData>() {
                @Override
                public void success(LoginData loginData) {
                    // Unlike the WeChat path, a null body here is reported to the user with a
                    // toast.
                    if (loginData == null) {
                        LoadingDialogManager.getInstance().dismiss();
                        ToastUtils.showToastOnMain(activity,"登录失败");
                        return;
                    }
                    // has_login false sends cyber_identity_pid to BindPhoneNumberActivity under
                    // the key idcard_auth_data instead of finishing login.
                    if (loginData == null || !loginData.has_login) {
                        Intent intent = new Intent(activity, BindPhoneNumberActivity.class);
                        intent.putExtra("idcard_auth_data",loginData.cyber_identity_pid);
                        activity.startActivity(intent);
                    } else {
                        AppConfig.getInstance().setLoggedIn(true);
                        Analytics.getInstance().trackPageEnter("denglu_phone","Netsafe_login_success");
                        loginWithTokens(loginData.access_token,loginData.refresh_token,activity);
                    }
                    // Dismissed after either branch because loginWithTokens does not close the
                    // dialog; the user-info request it starts goes on without one.
                    LoadingDialogManager.getInstance().dismiss();
                }

                @Override
                public void failed(int code, String msg) {
                    LoadingDialogManager.getInstance().dismiss();
                    ToastUtils.showToastOnMain(activity,"登录失败");
                }
            });
        } else if (result != null && "C0412002".equals(result.getResultCode())) {
            // This code leads to a fixed web page opened through ACTION_VIEW instead of a login.
            LoadingDialogManager.getInstance().dismiss();
            Intent action = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse("https://cdnrefresh.ctdidcii.cn/w1/WHClient_H5/Install/InstallGuide.html");
            action.setData(url);
            // resolveActivity checks that some app can open the page. startActivity is still
            // guarded, and both failures show the same toast.
            if (action.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    activity.startActivity(action);
                } catch (Exception e) {
                    Logger2.error(TAG, String.format("failed to startActivity %s", url));
                    ToastUtils.showToastOnMain(activity,"未找到可用的浏览器");
                }
            } else {
                ToastUtils.showToastOnMain(activity,"未找到可用的浏览器");
            }
        }
    }
    /**
     * Completes a login without touching LoadingDialogManager; callers that show that dialog call
     * finishLogin with true.
     */
    public static void loginWithTokens(String accessToken, String refreshToken, Activity activity){
        finishLogin(accessToken,refreshToken,activity,false);
    }
    /**
     * Saves the tokens, marks the user logged in, syncs cookies and loads login data, all before
     * AMServer.getUserinfo is called. Pass true only when the caller showed the
     * LoadingDialogManager dialog; it is then dismissed on both outcomes.
     */
    public static void finishLogin(String accessToken,String refreshToken, Activity activity, boolean isShowLoadingDialog){
        LoginUtils.saveTokens(accessToken,refreshToken);
        AppConfig.getInstance().setLoggedIn(true);
        CookieUtils.syncCookies(accessToken,refreshToken);
        LoginUtils.initLoginData();

        // The stored phone number is set to empty on every login that reaches this point.
        AppConfig.getInstance().setPhoneNumber("");
        AMServer.getUserinfo(new AMRetrofitCallback<UserInfo>() {
            @Override
            public void success(UserInfo data) {
                if (isShowLoadingDialog) {
                    LoadingDialogManager.getInstance().dismiss();
                }
                HashMap<String,String> extra=new HashMap<>();
                extra.put("ct","login_done");
                // loginSource, set by whichever entry path began the login, is logged with
                // login_done and then saved.
                extra.put("pds", AppConfig.getInstance().loginSource);
                Analytics.getInstance().trackPfWithParams("denglu",extra);
                AppConfig.getInstance().saveLoginSource(AppConfig.getInstance().loginSource);
                if (data == null) {
                    Analytics.getInstance().trackErrorWithCode("denglu", "uinfo_parse_err", 0, "UserInfo object is null.");
                } else {
                    LoginUtils.saveUserInfo(data);
                    Analytics.getInstance().setUserId(data._id);
                }

                // The cast sits inside the try, so a caller that is not a BaseActivity skips
                // onLoginSuccess without failing, and navigation below still runs.
                if (AppConfig.getInstance().isLoggedIn()) {
                    // call login method
                    try {
                        ((BaseActivity)activity).onLoginSuccess();
                    } catch (Exception e) {
                    }
                }
                // Home is reached whether or not user info came back, because the failure path
                // navigates too.
                LoginUtils.navigateToHome(activity);
            }

            @Override
            public void failed(int errorCode, String errMessage) {
                if (isShowLoadingDialog) {
                    LoadingDialogManager.getInstance().dismiss();
                }
                Analytics.getInstance().trackPageEnter("denglu","get_userinfo_error");
                LoginUtils.navigateToHome(activity);
                // On failure, the pending status context is released and cleared after navigation
                // has started.
                if(LoginParamsStore.getInstance().getStatusContext() != null){
                    Logger2.info("-----> DirectLoginUtil - saveConfigInfoAfterLogin - mLoginStatusContext - login fail");
                    LoginParamsStore.getInstance().getStatusContext().release();
                    LoginParamsStore.getInstance().clear();
                }
            }
        });

    }
    /**
     * A null activity returns without running the callback, so the pending login never continues.
     */
    public static void showAgreementDialog(Activity activity,List<PrivacyBean> beanArrayList,Runnable jVerifyLoginBtClickCallback,JVerifyUIConfig.Builder builder) {
        if (activity == null) {
            return;
        }
        new CustomDialog(activity).build().setTitle("请阅读并同意以下条款")
                .setPrivacyMessageWithSuffix("未注册号码将自动注册", beanArrayList,activity)
                .setPositiveButton("同意并继续", R.color.phone_code_resend, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The builder is marked as agreed before the pending login callback runs.
                        builder.setPrivacyState(true);
                        jVerifyLoginBtClickCallback.run();
                    }
                })
                .show();
    }
    /**
     * Sets the page background on the builder and returns an unattached header of logo and tip
     * text; applyUIStyle adds it as a custom view.
     */
    public static LinearLayout buildHeaderLayout(JVerifyUIConfig.Builder builder,Activity activity) {
        if(DarkModeUtils.isNightModeActive(activity)){
            builder.setAuthBGImgPath("shape_black_bg");
        }else{
            builder.setAuthBGImgPath("shape_white_bg");
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView logoImageView = new ImageView(activity);
        // Night mode swaps both the background resource name above and the logo image.
        logoImageView.setImageResource(DarkModeUtils.isNightModeActive(activity)? R.drawable.ic_splash: R.drawable.login_title_logo);
        logoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        logoImageView.setLayoutParams(imageViewLayoutParams);


        TextView loginTipView = new TextView(activity);
        loginTipView.setText(R.string.login_tip);
        loginTipView.setTextColor(activity.getColor(
                DarkModeUtils.isNightModeActive(activity)?R.color.white:R.color.engine_text
                ));
        loginTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        loginTipView.setGravity(Gravity.CENTER);
        loginTipView.setLineSpacing(10,1);
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // 36 dp side margins narrow the tip text. The top margin is converted with the app
        // context, the others with the activity.
        textViewLayoutParams.setMargins(ScreenUtils.dp2px(activity,36), ScreenUtils.dp2px(AppContext.getInstance().getContext(),16), ScreenUtils.dp2px(activity,36), ScreenUtils.dp2px(activity,16)); // 设置四个方向的边距
        loginTipView.setLayoutParams(textViewLayoutParams);


        RelativeLayout.LayoutParams layoutHeaderParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The header starts 28 dp below the top of its parent.
        layoutHeaderParams.setMargins(0,ScreenUtils.dp2px(activity,28),0,0);
        layout.setLayoutParams(layoutHeaderParams);
        layout.addView(logoImageView); // 添加图片到 LinearLayout
        layout.addView(loginTipView);
        return layout;
    }

    /**
     * Adds the header, the other-login strip, the icon row and all SDK styling to builder. A null
     * activity returns before anything is added.
     */
    public static void applyUIStyle(JVerifyUIConfig.Builder builder, Activity activity) {
        if (activity == null) {
            return;
        }
        // Both terms entries take their URLs from string resources. The same list feeds the SDK
        // privacy line and the agreement dialogs opened from the icon row.
        List<PrivacyBean> beanArrayList=new ArrayList<>();
        beanArrayList.add(new PrivacyBean("用户协议",activity.getResources().getString(com.torrator.qingyan.core.widget.R.string.agreement_url),"、"));
        beanArrayList.add(new PrivacyBean("隐私政策",activity.getResources().getString(com.torrator.qingyan.core.widget.R.string.privacy_url),"、"));

        LinearLayout header = buildHeaderLayout(builder,activity);
        buildOtherLoginEntry(activity,builder,beanArrayList);
        buildLoginIconsLayout(activity,builder,beanArrayList);

        // Offsets grow downwards, so the number, slogan, login button and privacy text stack in
        // that order. The other-login strip and the icon row are placed by their own margins
        // instead.
        builder.setStatusBarColorWithNav(true)
                .addCustomView(header, false, null)
                .setNumFieldOffsetY(173)
                .setSloganOffsetY(209)
                .setLogBtnOffsetY(247)
                .setPrivacyTopOffsetY(310)
                .setNavBarDarkMode(true)
                .setNavColor(DarkModeUtils.isNightModeActive(activity) ? Color.TRANSPARENT : Color.WHITE)
                .setNavText("");
        if (DarkModeUtils.isNightModeActive(activity)) {
            builder.setNavReturnImgPath("ic_back");
        } else {
            builder.setNavReturnImgPath("ic_back");
        }
        // enablePrivacyCheckDialog receives privacyChecked's value at configuration time, so a
        // later change to the flag does not alter this config.
        builder.setNavReturnBtnWidth(24)
                .setNavReturnBtnHeight(24)
                .setLogoHidden(true)
                .setNavReturnBtnHidden(true)
                .setNumberColor(
                        activity.getColor(DarkModeUtils.isNightModeActive(activity) ? R.color.white : R.color.engine_text)
                )
                .setNumberSize(24)
                .setNumberTextBold(true)
                .setSloganTextColor(
                        activity.getColor(DarkModeUtils.isNightModeActive(activity) ? R.color.white : R.color.gray)
                )
                .setSloganTextSize(10)
                .setLogBtnHeight(48)
                .setLogBtnWidth(303)
                .setLogBtnImgPath("direct_lgoin_btn_selector")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnTextSize(16)
                .setPrivacyMarginL(36)
                .setPrivacyMarginR(36)
                .setPrivacyMarginB(30)
                .setPrivacyCheckboxInCenter(true)
                .setPrivacyTextSize(12)
                .setPrivacyText("未注册手机号将自动注册。勾选即代表您阅读并同意", "")
                .setPrivacyNameAndUrlBeanList(beanArrayList)
                .setPrivacyWithBookTitleMark(true)
                .setCheckedImgPath("login_check")
                .setUncheckedImgPath("login_uncheck")
                .setPrivacyCheckboxSize(32)
                .setPrivacyMarginL(20)
                .enablePrivacyCheckDialog(ApiUrls.privacyChecked)
                .setPrivacyCheckDialogTitleText("请阅读以下协议")
                .setLoginActionListener(new JVerifyLoginBtClickListener() {
                    // The SDK calls this on login-button taps. The login goes ahead only through
                    // the agreement dialog, whose agree button calls the SDK's login.
                    @Override
                    public void onClicked(Context context, Activity activity, List<PrivacyBean> list, JVerifyLoginBtClickCallback jVerifyLoginBtClickCallback) {
                        // This activity is the one the SDK passes in, which shadows the activity
                        // given to applyUIStyle.
                        showPrivacyDialog(activity, list, new Runnable() {
                            @Override
                            public void run() {
                                // A null SDK callback makes agreeing a no-op.
                                if (null != jVerifyLoginBtClickCallback) {
                                    jVerifyLoginBtClickCallback.login();
                                }
                            }
                        },builder);
                    }
                })
                .enableHintToast(false, Toast.makeText(activity,"请阅读并同意条款",Toast.LENGTH_SHORT))
                .setAppPrivacyColor(
                        activity.getColor(DarkModeUtils.isNightModeActive(activity) ? R.color.phone_code_tip_dark : R.color.phone_code_tip),
                        activity.getColor(DarkModeUtils.isNightModeActive(activity) ? R.color.phone_code_resend_dark : R.color.phone_code_resend)
                );
    }
}
