/*
 * Runs the login screen. A LoginFragment and a lazily created LoginCheckFragment share one
 * container, and only one of them is shown at a time. The fragments and background workers reach
 * this activity through EventBus LoginEvent actions, which onLoginEvent routes on the main thread
 * to the code-request, code-check, password-login and page-switch steps. The activity is
 * subscribed only between onResume and onPause, so it misses non-sticky events posted outside that
 * window. Static helpers let other screens try the one-click verification login first and fall
 * back to opening this activity.
 */
package com.torrator.qingyan.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.google.gson.Gson;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.LoginResponseData;
import com.torrator.qingyan.bean.studymode.SubAccountData;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.ChatGLMAnalysisDataSource;
import com.torrator.qingyan.setting.CWebviewActivity;
import com.torrator.qingyan.update.UpdateEvent;
import com.torrator.qingyan.update.UpdateUtils;

import app.auth.LoginUtils;
import app.home.NetworkUtils;
import app.home.StringUtils;
import app.dialog.LoadingDialogManager;
import app.startup.MainAppDelegate;
import app.util.ActivityChecker;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.DarkModeUtils;
import app.util.HttpUtils;
import app.util.ThreadPool;
import app.util.ToastUtils;
import app.util.WindowUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import logging.Logger2;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;
    protected Context mContext;
    private LoginFragment mLoginFragment;
    private FragmentManager mManager;
    private String TAG = "LoginActivity";
    private boolean isShowDirectLogin;
    private LoginCheckFragment mCheckFragment = null;
    /**
     * True while the code-check page is the visible fragment; back presses and right swipes read
     * it to return to the phone-entry page instead of leaving.
     */
    private boolean mCheckFragementIsShow = false;
    /**
     * Read from the "isShowBack" extra, which defaults to false; when false, back also moves the
     * whole task to the background.
     */
    private boolean isShowBack;
    private Bundle bundle=null;
    private GestureDetector mGestureDetector;

    /**
     * Starts the direct one-click login and, on failure, opens this activity with a back button.
     * When the login-jumping flag is set, the new activity replaces the whole task (new task plus
     * clear task); otherwise it is stacked on the caller. With forceLogin the calling activity is
     * finished after the fallback starts. Both outcomes dismiss the loading dialog that
     * initVerifyAndLogin shows.
     */
    public static void directLoginWithFallback(final Activity activity, final boolean forceLogin) {
        DirectLoginUtil.gotoLogin(activity, forceLogin, new OnCallBack() {
            @Override
            public void onSuccess() {
                LoadingDialogManager.getInstance().dismiss();
            }

            @Override
            public void onFailed() {
                LoadingDialogManager.getInstance().dismiss();
                if (activity != null && !AppConfig.getInstance().isLoginJumping()) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("isShowBack", true);
                    activity.startActivity(intent);
                } else if (activity != null && AppConfig.getInstance().isLoginJumping()) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("isShowBack", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }
                if (forceLogin) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Entry point for other screens. It returns at once if the activity is already released;
     * otherwise it clears the login-jumping flag, shows a loading dialog, drops any open
     * authorization page and cached pre-login data, and re-initialises the verification SDK. The
     * init result code is ignored: directLoginWithFallback runs for every outcome, and its failure
     * path brings up this activity.
     */
    public static void initVerifyAndLogin(final Activity activity, final boolean forceLogin) {
        if (ActivityChecker.isReleased(activity)) {
            return;
        }
        if (AppConfig.getInstance().isLoginJumping()) {
            AppConfig.getInstance().setLoginJumping(false);
        }
        LoadingDialogManager.getInstance().showWithMessage(activity.getFragmentManager(),"加载中...");
        JVerificationInterface.dismissLoginAuthActivity();
        JVerificationInterface.clearPreLoginCache();
        JVerificationInterface.init(AppContext.getInstance().getContext(),
                new RequestCallback<String>() {
                    @Override
                    public void onResult(int code, String result) {
                        directLoginWithFallback(activity, forceLogin);
                    }
                });
    }

    /**
     * Picks the message by connectivity: offline shows the network error, otherwise a generic
     * code-request failure. Worker threads reach it through postCodeErrorToast.
     */
    private void showCodeErrorToast() {
        if (!NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络异常，请检查网络");
        } else {
            ToastUtils.showToastOnMain(this, "获取验证码失败");
        }
    }

    /**
     * Opens this activity as the only one in a fresh task; because of SINGLE_TOP, an instance
     * already on top gets onNewIntent instead of a new onCreate.
     */
    public static void gotoLoginActivity(final Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("isShowBack", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // When the base class says back should be intercepted, nothing else happens.
        if(shouldInterceptBack())
        {
            return;
        }
        if (mCheckFragementIsShow) {
            // On the code page, back returns to the phone page through the same event the
            // fragment's back arrow posts.
            EventBus.getDefault().post(new LoginEvent("backto_login_page"));
        } else {
            if(!isShowBack)
            {
                // Without a back button this is the root login screen, so the task is sent to the
                // background before the default back handling runs.
                moveTaskToBack(true);
            }
            super.onBackPressed();
        }
    }

    /**
     * Requires mCheckFragment to exist already; every path that posts backto_login_page (back
     * press, fling, the check page's back arrow) runs only after enterCheckPage has created it.
     * The code boxes are cleared so a later return to the check page starts empty.
     */
    public final void showLoginFragment() {
        FragmentTransaction transaction = mManager.beginTransaction();
        transaction.show(mLoginFragment);
        transaction.hide(mCheckFragment);
        mCheckFragment.clearCodeInput();
        mCheckFragementIsShow = false;
        transaction.commit();
        Analytics.getInstance().trackPageEnter("denglu", "login_page");
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        WindowUtils.hideNavigationBar(getWindow());
        setContentView(R.layout.activity_login);
        setupFullscreenShow();
        // Runs after setupFullscreenShow, which always sets the light-status-bar flag, so the
        // night-mode choice is applied last.
        WindowUtils.setLightStatusBarEnabled(getWindow(), !DarkModeUtils.isNightModeActive(this));
        readIntentExtras();
        mContext = this;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The screen density is stored in the global config for use outside this activity.
        AppConfig.getInstance().setScreenDensity(outMetrics.density);
        // Direct login is offered only if the SDK finished initialising, verification is
        // available, and the caller did not pass isShowDirectLogin=false (the extra defaults to
        // true).
        isShowDirectLogin = JVerificationInterface.isInitSuccess()
                && JVerificationInterface.checkVerifyEnable(this)
                && getIntent().getBooleanExtra("isShowDirectLogin", true);
        isShowBack = getIntent().getBooleanExtra("isShowBack", false);
        mLoginFragment = LoginFragment.newInstance(isShowDirectLogin, isShowBack);

        mManager = getSupportFragmentManager();
        FragmentTransaction transaction = mManager.beginTransaction();
        transaction.add(R.id.fl_login_content, mLoginFragment);//第一个参数为需要加入布局界面的id
        transaction.show(mLoginFragment);
        transaction.commit();
        Analytics.getInstance().trackPageEnter("denglu", "login_page");

        String from=getIntent().getStringExtra("from");
        if(getIntent()!=null&&!TextUtils.isEmpty(from))
        {
            Analytics.getInstance().trackPageEnter("denglu", "from_"+from);
        }
        mGestureDetector = new GestureDetector(this, new MyGestureDetector());

        findViewById(R.id.tv_login_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), CWebviewActivity.class);
                intent.putExtra("url", getResources().getString(R.string.about_url));
                intent.putExtra("title", getResources().getString(R.string.about_title));
                startActivity(intent);
                Analytics.getInstance().trackClick("denglu", "sdbar_aboutus");
            }
        });
        findViewById(R.id.tv_login_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), FullScreenWebViewContainerActivity.class);
                intent.putExtra("url", ApiUrls.getFeedbackUrl());
                intent.putExtra("title", getResources().getString(R.string.feedback_title));
                startActivity(intent);
                Analytics.getInstance().trackClick("denglu", "sdbar_feedback");
            }
        });

        // The update check is scheduled with a 500 ms delay only if it has not been done yet; a
        // resulting UpdateEvent reaches onUpdateEvent.
        if (!AppConfig.getInstance().hasCheckedUpdate(this)) {
            UpdateUtils.delayCheckUpdate(500l);
        }

        // Cold-start time is reported once: the time elapsed since app start is sent as an
        // analytics action, then appStartTime is set to -1 so later creations skip this block.
        if (MainAppDelegate.appStartTime > 0) {
            long startTime = System.currentTimeMillis() - MainAppDelegate.appStartTime;
            MainAppDelegate.appStartTime = -1;
            Logger2.debug(TAG, "LoginActivity首页打开时间: " + startTime);

            Map<String, String> map = new HashMap<>();
            map.put("md", "start");
            map.put("ct", "login_total_starttime");
            map.put("ctvl", "1");
            map.put("ctnm", startTime + "");
            Analytics.getInstance().trackAction("pf", map);
        }
        parseAndShowFloatBackBtn(getIntent());
    }

     /**
      * Reached when the activity is relaunched while already on top (see the SINGLE_TOP flags
      * above); logs the new "from" source and refreshes the floating back button for the new
      * intent.
      */
     @Override
     public void onNewIntent(Intent intent) {
         super.onNewIntent(intent);
         if (intent != null) {
             Map<String, String> ctParams = new HashMap<>();
             ctParams.put("ct", "login_onNewIntent");
             ctParams.put("ctvl", intent.getStringExtra("from"));
             Analytics.getInstance().trackPageView("denglu", ctParams);
             parseAndShowFloatBackBtn(intent);
         }
     }

    @Override
    public void onDestroy()  {
        super.onDestroy();
    }
    /**
     * Clears translucent status and enables drawing of system bar backgrounds so that the
     * transparent status bar colour takes effect, and lays content out under a hidden,
     * sticky-immersive navigation bar.
     */
    public final void setupFullscreenShow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    // 接口实现类
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * A left-to-right fling longer than AppConfig.flingMinDistance while the code page is
         * visible posts the back-to-login event and consumes the gesture; any other fling, or one
         * with a null event, returns false.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 检测手势
            if (mCheckFragementIsShow && e1 != null && e2 != null && (e2.getX() - e1.getX() > AppConfig.flingMinDistance)) {
                EventBus.getDefault().post(new LoginEvent("backto_login_page"));
                return true;
            }
            return false;
        }
    }

    /**
     * Only touches that no child view consumed reach the activity, so the swipe back works on
     * empty areas of the screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Runs on the main thread even when the event was posted from a ThreadPool worker, so the
     * fragment transactions in enterCheckPage and showLoginFragment happen on the UI thread.
     * Actions not listed here, such as check_phone_code_error, are left to LoginCheckFragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) throws JSONException {
        String action = event.getAction();
        if (TextUtils.isEmpty(action)) {
            Logger2.log(this.TAG + " onLoginEvent called, but " );
            return;
        }
        if (action.equals("enterto_check_page")) { //进入验证码页面
            enterCheckPage(event);
        } else if (action.equals("get_phone_code")) { //发送验证码
            getPhoneCode(event);
        } else if (action.equals("check_phone_code")) { //校验验证码
            checkPhoneCode(event,this);
        } else if (action.equals("backto_login_page")) { //返回登录页
            showLoginFragment();
        }else if(TextUtils.equals(action,"goto_account_login")){
            loginWithPassword(event);
        }
    }

    /**
     * Password login, where the event's code field carries the password. No request is sent when
     * offline or when the password is shorter than 6 characters; the short case shows the same
     * message as wrong credentials.
     */
    public final void loginWithPassword(LoginEvent event) throws JSONException {
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToastAsync("网络异常，请检查网络");
            return;
        }
        String phoneNum = event.getPhoneNum();
        String password2 = event.getCode();

        if(password2.length()<6){
            ToastUtils.showToastAsync("账号或密码错误，请重新输入");
            return;
        }
        LoadingDialogManager.getInstance().showWithMessage(getFragmentManager(),"登录中...");

        // On success the loading dialog is left up while finishLogin takes over; the failure paths
        // dismiss it here.
        ChatGLMAnalysisDataSource.INSTANCE.pwdLogin(phoneNum, password2, new AMRetrofitCallback<SubAccountData>() {
            @Override
            public void success(SubAccountData subAccountData) {
                String access_token = subAccountData.getAccess_token();
                String refresh_token = subAccountData.getRefresh_token();
                if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(refresh_token)) {
                    // directLoginWithFallback reads this flag to decide whether its fallback
                    // replaces the whole task.
                    AppConfig.getInstance().setLoginJumping(true); //跳转之前
                    // Hiding the keyboard is posted to the main looper so it runs on the UI
                    // thread, whatever thread the callback arrives on.
                    new Handler(Looper.getMainLooper()).post(
                            () -> WindowUtils.hideKeyboard(LoginActivity.this, LoginActivity.this));
                    DirectLoginUtil.finishLogin(access_token, refresh_token, LoginActivity.this, true);
                } else {
                    LoadingDialogManager.getInstance().dismiss();
                    ToastUtils.showToastAsync("出现小小问题，请重试");
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                Logger2.error(TAG, "failed to pwdLogin, errorCode:" + errorCode + ", errorMsg");
                LoadingDialogManager.getInstance().dismiss();
                // Only this one error code shows the server's own message; every other failure
                // shows a generic retry toast.
                if (errorCode == 40125651) {
                    ToastUtils.showToastAsync(errorMsg);
                } else {
                    ToastUtils.showToastAsync("出现小小问题，请重试");
                }
            }
        });
    }

    /**
     * The check fragment is created and added on first use and reused afterwards, so its countdown
     * state survives switching pages. The phone number goes out as a sticky event because commit
     * is asynchronous: the fragment may subscribe in onResume after the post, and sticky delivery
     * still hands it the number.
     */
    public final void enterCheckPage(LoginEvent event){
        final FragmentTransaction transaction = mManager.beginTransaction();
        if (mCheckFragment == null) {
            mCheckFragment = new LoginCheckFragment();
            transaction.add(R.id.fl_login_content, mCheckFragment);
        }
        transaction.show(mCheckFragment );
        transaction.hide(mLoginFragment );
        mCheckFragementIsShow = true;
        transaction.commit();
        String phoneNum = event.getPhoneNum();
        EventBus.getDefault().postSticky(new LoginEvent("check_page_enter", phoneNum));
        Analytics.getInstance().trackPageEnter("denglu", "code_page");
    }

    /**
     * Requests an SMS code on a pool thread. Status 0 posts enterto_check_page, which onLoginEvent
     * then handles on the main thread to show the code page. A non-zero status toasts the server
     * message on the main thread, and an empty result or a parse exception goes to
     * postCodeErrorToast. When the resend button triggers this, the repeated check_page_enter
     * finds the same number with the timer running and keeps the countdown.
     */
    public final void getPhoneCode(LoginEvent event) {
        final String phoneNum = event.getPhoneNum();
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String result = LoginUtils.requestCaptcha(phoneNum);
                if (!StringUtils.isEmptyFlag(result)) {
                    try {
                        LoginResponseData data = new Gson().fromJson(result, LoginResponseData.class);
                        if (data.getStatus() == 0) {
                            Analytics.getInstance().trackEvent("pf","denglu", "verifyCode_reponse_pushvc", "短信验证码已发送");
                            EventBus.getDefault().post(new LoginEvent("enterto_check_page", phoneNum));
                        } else {
                            new Handler(Looper.getMainLooper()).post(() -> showMessage(data));
                        }
                    } catch (Exception e) {
                        Analytics.getInstance().trackErrorWithCode("denglu","verifyCode_err",0,e.getMessage());
                        postCodeErrorToast();
                    }
                } else {
                    Analytics.getInstance().trackError("enterto_check_page", result);
                    postCodeErrorToast();
                }

            }

            private void showMessage(LoginResponseData data) {
                ToastUtils.showToastOnMain(LoginActivity.this, data.getMessage());
            }
        });
    }

    /**
     * Verifies the code on a pool thread and parses the reply as JSON; a missing token key makes
     * getString throw, which is caught. An empty reply, an empty token or bad JSON all post
     * check_phone_code_error, which LoginCheckFragment handles.
     */
    public final void checkPhoneCode(LoginEvent event, Activity activity) {
        final String phoneNum = event.getPhoneNum();
        final String code = event.getCode();
        Logger2.debug(TAG, "phoneNum: " + phoneNum);
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String cookie = LoginUtils.loginWithPhone(phoneNum, code);
                Logger2.debug(TAG, "cookie empty: " + TextUtils.isEmpty(cookie));
                if (TextUtils.isEmpty(cookie)) {
                    EventBus.getDefault().post(new LoginEvent("check_phone_code_error"));
                } else {
                    // 登陆成功
                    try {
                        JSONObject jsonObject = new JSONObject(cookie);
                        String accessToken = jsonObject.getString("access_token");
                        String refreshToken = jsonObject.getString("refresh_token");
                        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
                            AppConfig.getInstance().setLoginJumping(true); //跳转之前
                            new Handler(Looper.getMainLooper()).post(
                                    () -> WindowUtils.hideKeyboard(LoginActivity.this, LoginActivity.this));
                            // Hands the tokens and the given activity to DirectLoginUtil, after
                            // the same flag and keyboard steps as the password path.
                            DirectLoginUtil.loginWithTokens(accessToken, refreshToken, activity);
                        } else {
                            EventBus.getDefault().post(new LoginEvent("check_phone_code_error"));
                            Analytics.getInstance().trackError("check_phone_code_error",cookie);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Analytics.getInstance().trackErrorWithCode("denglu","token_parse",0,e.toString());
                        EventBus.getDefault().post(new LoginEvent("check_phone_code_error"));
                    }
                }
            }
        });
    }

    /**
     * Sticky, so an update event posted before this activity registered is still delivered when it
     * registers in onResume. Only the install event is removed from the sticky cache; a sticky
     * show_update_dialog stays cached and is delivered again each time the activity re-registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(UpdateEvent event) {
        String action = event.getAction();
        if (TextUtils.isEmpty(action)) return;
        if (action.equals("show_update_dialog")) {
            UpdateUtils.getInstance().showUpdateDialog(this, this, false);
        } else if (action.equals("update_install")) {//升级安装
            EventBus.getDefault().removeStickyEvent(event);
            UpdateUtils.getInstance().installUpdate(this);
        }
    }

    @Override
    public void onResume() {
        // Registering here and unregistering in onPause limits delivery to the time in the
        // foreground; non-sticky events posted while paused, such as a worker's
        // enterto_check_page, are not received.
        EventBus.getDefault().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Lets worker threads show the error toast by posting it to the main looper.
     */
    public final void postCodeErrorToast() {
        new Handler(Looper.getMainLooper()).post(this::showCodeErrorToast);
    }

    /**
     * Keeps the launch extras in bundle; bundle stays null when there is no intent.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        bundle = intent.getExtras();
    }
}
