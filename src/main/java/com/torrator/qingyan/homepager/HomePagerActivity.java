/*
 * Hosts the home screen: a sliding pane whose side panel shows session history, and whose main
 * card switches between two fragments, the home page and the chat page. Launch and new intents go
 * through handleLaunchIntent to push payloads, deep links, shared text, files and full-screen web
 * pages. JMLink responses arrive via registerJmLink and handleJmLinkResponse and feed the same
 * routeJmLinkRequest path, which picks a chat screen by assistant model and login state. EventBus
 * events, received only between onResume and onPause, update the history-pane, voice-input, share,
 * update and file state held in the activity's fields. Most routes post delayed work to the main
 * thread, because the fragments from setupFragments are only created 20 ms after initView.
 */
package com.torrator.qingyan.homepager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import cn.jiguang.jmlinksdk.api.JMLinkAPI;
import cn.jiguang.jmlinksdk.api.JMLinkResponseObj;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.EnvirSettingActivity;
import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.JPushData;
import com.torrator.qingyan.bean.LoginData;
import com.torrator.qingyan.bean.agent.Assistant;
import com.torrator.qingyan.community.AgentCommunityActivity;
import com.torrator.qingyan.community.AiuCardInfo;
import com.torrator.qingyan.core.widget.selecttext.SelectTextHelper;
import com.torrator.qingyan.data.DataEvent;
import com.torrator.qingyan.data.FileListEvent;
import com.torrator.qingyan.history.HistoryEvent;
import com.torrator.qingyan.home.NoSwipeSlidingPaneLayout;
import com.torrator.qingyan.llj.LLJChatPagerActivity;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.network.datasource.AssistantDataSource;
import com.torrator.qingyan.network.datasource.ChatGLMAnalysisDataSource;
import com.torrator.qingyan.privacy.PrivacyActivity;
import com.torrator.qingyan.update.UpdateEvent;
import com.torrator.qingyan.update.UpdateUtils;

import app.home.ChannelUtils;
import app.home.DeviceUtils;
import app.home.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.events.VoiceEvent;

import go.LoginCallback;
import go.LoginParamsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.popup.IllegalTipDialog;

import pub.devrel.easypermissions.EasyPermissions;

import app.push.JPushUtil;

import app.assistant.SchemeAgentLoader;
import app.assistant.SchemeCallback;

import app.core.StudyModeService;

import app.util.ActivityChecker;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppInstallChecker;
import app.util.AppRestarter;
import app.util.AppUtils;
import app.util.BackUrlUtils;
import app.util.DarkModeUtils;
import app.util.JsonUtils;
import app.util.MainHandler;
import app.util.ModelIdMatcher;
import app.util.ToastUtils;
import app.util.WindowUtils;

/**
 * The static getters and setters near the end give anonymous listeners and the two callback
 * classes access to this activity's fields through an explicit instance.
 */
public class HomePagerActivity extends BaseActivity implements View.OnClickListener {
    public NoSwipeSlidingPaneLayout slidingPane;
    public String logTag = "HomePagerActivity ";
    public AMBroadcastReceiver receiver = new AMBroadcastReceiver();
    public List items = new ArrayList<>();
    public IllegalTipDialog homeGuide;
    public HomePagerFragment homeFragment;
    public HomePagerTwoFragment homeTwoFragment;
    public SensorEventListener shakeListener;
    public SensorManager sensorManager;
    /**
     * Counts need_load_new_session history events. A session_delete event only lifts it from 0 to
     * 1; nothing here lowers it.
     */
    public int sessionCount = 0;
    /**
     * Set by current_share_status events. While true, back cancels sharing inside the chat
     * fragment instead of leaving the chat.
     */
    public boolean shareActive;
    public String avatar;
    public CardView cardView;
    public boolean isSliding;
    /**
     * Offset from the previous onPanelSlide call. The sign of the current offset minus this value
     * tells whether the pane is opening (positive) or closing (negative).
     */
    public float lastSlideOffset;
    public boolean reopenHistory = false;
    /**
     * Set when history_data is posted during an opening slide, so one drag posts it once. Cleared
     * again when the pane reaches fully open, so the next opening drag posts it again.
     */
    public boolean historyDataLoaded;
    /**
     * Must be true for an opening slide to post history_data. onPanelOpened sets it true. A
     * close_history_page event with description reopen copies the event's checked flag into it;
     * any other close resets it to true.
     */
    public boolean keepHistoryOpen = true;
    public boolean newSessionPending = false; // 标记是否有待创建的新会话
    /**
     * While true, back posts close_voice_input_view instead of leaving the page. It follows the
     * voice events handled below.
     */
    public boolean voiceInputOpen;
    /**
     * True while the chat fragment is shown. File, voice and wx mini events read it to choose
     * which fragment receives them.
     */
    public boolean chatOpen;
    /**
     * Set by the home page when its subscription data changed (refresh_subscribleData).
     */
    public boolean needRefresh;

    /**
     * Static, so it is shared by every instance. It makes onPanelOpened act once per opening, and
     * onPanelClosed resets it.
     */
    public static boolean sidebarOpened;

    /**
     * Every path records one pf analytics action with ct=huiliu. When paramMap is present, the
     * extras also carry ctvl and the whole map as JSON. An education link_source stops after
     * tracking. Target fullscreenH5 opens the base URL joined with path, but only if isBaseUrlPage
     * accepts it. Any other target stores the code parameter as the invite code and resolves the
     * shared agent.
     */
    private void handleJmLinkResponse(JMLinkResponseObj responseObject) {

        String logMsg = "--- JMLinkApi -HomePageActivity- response: " + JsonUtils.toJson(responseObject);

        Logger2.debug(logTag, logMsg);
        Map extras = new HashMap<>();
        extras.put("ct", "huiliu");
        if (responseObject != null && responseObject.paramMap != null) {
            extras.put("ctvl", "from_no_router");
            extras.put("extra", JsonUtils.toJson(responseObject.paramMap));
            String linkSource = responseObject.paramMap.get("link_source");
            if (TextUtils.equals(linkSource, "education")) {
                Analytics.getInstance().trackAction("pf", extras);
                return;
            }

            String target = responseObject.paramMap.get("target");

            if (TextUtils.equals(target, "fullscreenH5")) {
                String path = responseObject.paramMap.get("path");
                // path is appended to baseUrl as plain text, so the host of the result depends on
                // both. isBaseUrlPage checks that result before anything opens.
                String fullPath = AppConfig.getConfig().baseUrl + path;
                String cnt = responseObject.paramMap.get("flag_enter_fullscreen_h5_keyboard_change");
                String needLogin = responseObject.paramMap.get("need_login");
                if (isBaseUrlPage(fullPath)) {
                    checkLoginAndOpenH5(cnt, fullPath, needLogin);
                }
            } else {
                String inviteCode = responseObject.paramMap.get("code");
                AppConfig.inviteCode = inviteCode;

                requestIntelligentAgentShare(responseObject.paramMap);
            }
        }

        Analytics.getInstance().trackAction("pf", extras);
    }

    /**
     * Accepts a URL only if all of these hold: its host equals baseUrl's host ignoring case, its
     * scheme equals baseUrl's scheme exactly, and it has no user-info part. A URL that parses
     * without a host is always rejected.
     */
    private static boolean isBaseUrlPage(String fullPath) {
        Uri base = Uri.parse(AppConfig.getConfig().baseUrl);
        Uri target = Uri.parse(fullPath);
        return target.getHost() != null
                && target.getHost().equalsIgnoreCase(base.getHost())
                && TextUtils.equals(target.getScheme(), base.getScheme())
                && target.getUserInfo() == null;
    }

    /**
     * A login is requested only when needLogin is exactly "1" and the user is logged out. After
     * login succeeds, the page opens and LoginParamsStore is cleared; cancel or failure opens
     * nothing. Any other needLogin value, including null, opens the page at once.
     */
    public final void checkLoginAndOpenH5 (String flagChannel, String fullPath, String needLogin) {
        if (TextUtils.equals(needLogin,"1") && !AppConfig.getConfig().isLoggedIn()) {
            LoginParamsStore.getInstance().requestLogin(this, new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    Logger2.info("-----> HomePageActivity JMLinkAPI checkLoginStatus login success");
                    openFullScreenH5Of(HomePagerActivity.this, flagChannel, fullPath);
                    LoginParamsStore.getInstance().clear();
                }

                @Override
                public void onLoginCancel() {

                }

                @Override
                public void onLoginFail() {

                }
            });
        } else {
            openFullScreenH5(flagChannel, fullPath);
        }
    }

    /**
     * 检查更新
     */
    public final void checkUpdate() {
        // 检查更新
        UpdateUtils.delayCheckUpdate(500L);
    }

    /**
     * Fetches the assistant with the hard-coded id and stores it as JSON as the default assistant
     * info. The failure callback does nothing.
     */
    public void loadAssistantInfo() {
        AssistantDataSource.INSTANCE.getAssistant("65940acff94777010aa6b796", new AMRetrofitCallback<Assistant>() {
            @Override
            public void success(Assistant assistant) {
                AppConfig.getConfig().setDefaultAssistantInfo(JsonUtils.toJson(assistant));
            }

            @Override
            public void failed(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Sizes the history panel by device class and orientation. Pads get 51% of the screen width in
     * landscape and 75% in portrait. Phones get 350 dp, capped at the screen width, in landscape,
     * or the screen width minus 44 dp in portrait. Example: a 2000 px landscape pad gets
     * (int)(2000 × 0.51) = 1020 px. If dp2px scales by a density of 3, a 1080 px portrait phone
     * gets 1080 − 132 = 948 px. Nothing happens if the layout has no history container.
     */
    public final void adjustHistoryWidth() {
        View frameLayout = findViewById(R.id.fg_history_page_fragment_hp);

        if (frameLayout != null) {
            ViewGroup.LayoutParams params = frameLayout.getLayoutParams();

            if (DeviceUtils.isPad(this)) {
                if (ScreenUtils.isLandscape(this)) {
                    params.width = (int) (ScreenUtils.getScreenWidth(this) * 0.51);
                } else {
                    params.width = (int) (ScreenUtils.getScreenWidth(this) * 0.75);
                }
                frameLayout.setLayoutParams(params);
            } else {
                if (ScreenUtils.isLandscape(this)) {
                    params.width = ScreenUtils.dp2px(this, 350.0f);

                    if (params.width > ScreenUtils.getScreenWidth(this)) {
                        params.width = ScreenUtils.getScreenWidth(this);
                    }
                    frameLayout.setLayoutParams(params);
                } else {
                    params.width = ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 44.0f);
                    frameLayout.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without privacy consent, the activity still calls super.onCreate (Android requires it
        // before finishing). It then hands off to PrivacyActivity and returns before any view,
        // receiver or tracking setup.
        if (!AppConfig.getInstance().isPrivacyAgreed(this)) {
            super.onCreate(savedInstanceState);
            startActivity(new Intent(this, PrivacyActivity.class));
            finish();
            return;
        }
        // Any exception from window setup, super.onCreate or initView is logged and reported as
        // homepage_error_restart, and the process is restarted through ProcessPhoenix.
        try {
            WindowUtils.setTransparentStatusBar(getWindow());
            super.onCreate(savedInstanceState);
            initView();
            Logger2.warn("devlog", "onCreate  called.");
        } catch (Exception e) {
            Logger2.error("devlog", "onCreate  called.", e);
            Logger2.error(logTag, "onCreate failed", e);
            Analytics.getInstance().trackError("homepage", "homepage_error_restart");
            ProcessPhoenix.triggerRebirth(getApplicationContext());
        }

        // 登录前记录的待打开页面
        Bundle pendingParams = LoginParamsStore.getInstance().getPendingParams();
        // The pending params are set before login, by openLLJChat or ChatStatusCallback. The
        // stored activity name is started with the whole bundle as its extras. The params are
        // reset even when no name is present, so each set is consumed by one onCreate.
        if (pendingParams != null) {
            String activityName = pendingParams.getString("login_manager_params_activityName");
            if (!TextUtils.isEmpty(activityName)) {
                Intent intent = new Intent();
                intent.setClassName(this, activityName);
                intent.putExtras(pendingParams);
                startActivity(intent);
            }
            LoginParamsStore.getInstance().resetPendingParams();
        }

        trackStartBehavior();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls (back-URL extras, registerJmLink) return this
        // intent.
        setIntent(intent);
        // Routes the new intent the same way initView routes the launch intent.
        handleLaunchIntent(intent);
    }

    public final void initView() {
        setContentView(R.layout.activity_home_pager);

        Window window = getWindow();

        // 设置状态栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Android Q 及以上启用导航栏对比度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Contrast enforcement is turned off while the pane slides and turned back on in
            // onPanelClosed.
            window.setNavigationBarContrastEnforced(true);
        }

        // 检查设备是否为 Samsung 并设置导航栏颜色
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            // The navigation-bar color depends on the device manufacturer string. onPanelClosed
            // applies the same choice again after sliding makes the bar transparent.
            window.setNavigationBarColor(Color.LTGRAY);
        } else {
            window.setNavigationBarColor(Color.WHITE);
        }

        Display didplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        didplay.getMetrics(displayMetrics);
        AppConfig.getConfig().setDensity(displayMetrics.density);

        // 设置状态栏文字颜色
        boolean isNightMode = DarkModeUtils.isNightModeActive(AppContext.getInstance().getContext());

        // Light status-bar icons are enabled only when night mode is off.
        WindowUtils.setLightStatusBarEnabled(getWindow(), !isNightMode);

        slidingPane = findViewById(R.id.spl_hp);

        // The pane's first child is shifted left in onPanelSlide by its width times (1 − offset).
        // At offset 0 it sits one full width off screen, at 0.5 half its width, and at 1 at x = 0.
        View contentView = slidingPane.getChildAt(0);
        // In ARGB, 0x7F000000 is black with alpha 0x7F of 0xFF, roughly half opacity. It is used
        // as the fade over the sliding panel.
        slidingPane.setSliderFadeColor(0x7F000000);
        slidingPane.setCanOpenPane(true);

        // 升级新版本
        checkUpdate();

        loadAssistantInfo();

        // setupFragments runs 20 ms later on this handler, so homeFragment and homeTwoFragment are
        // null until then. The launch routes below either post with delays or null-check the
        // fragments.
        new Handler().postDelayed(this::setupFragmentsDelayed,20);

        adjustHistoryWidth();

        cardView = findViewById(R.id.card_view);
        // consumeTouch returns true for every event, so the card view consumes all touches that
        // land on it and none pass to its parent.
        cardView.setOnTouchListener((v, event) -> consumeTouch(v, event));

        slidingPane.setPanelSlideListener(new SlidingPaneLayout.SimplePanelSlideListener() {

            @Override
            public void onPanelOpened(View panel) {
                // Guards against repeated open callbacks, so page-enter analytics, shake
                // registration and history_page_show each happen once per opening.
                if (sidebarOpened) {
                    return;
                }
                sidebarOpened = true;

                Analytics.getInstance().trackPageEnter("cebianlan", "sdbar");

                // 侧边栏打开时，标记需要保持可见性
                setKeepHistoryOpen(HomePagerActivity.this, true);

                // 初始化状态 - 设置为 false 确保 isSliding 可以更新
                isSliding = false;
                // Gives rounded corners while the pane is open. onPanelClosed sets the radius back
                // to 0.
                cardView.setRadius(getResources().getDimension(R.dimen.home_corner_radius));

                // The shake sensor is registered only in debuggable builds. onPanelClosed and
                // onPause unregister it.
                if (AppInstallChecker.isDebuggable()) { // 手机摇晃跳转环境变量页面
                    registerShakeSensor();
                }

                EventBus.getDefault().post(new HistoryEvent("history_page_show"));
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Any text-selection popup is dismissed as soon as the pane moves.
                SelectTextHelper.Companion holder = SelectTextHelper.Companion;
                if (holder.getCurrent() != null) {
                    holder.getCurrent().dismiss();
                }

                float scale = 1.0f - slideOffset * 0.0f;

                contentView.setX(-contentView.getWidth() * (1f - slideOffset));

                // Posts history_data on the first opening movement of a drag, but only when
                // keepHistoryOpen is true. After a close with description reopen and an unchecked
                // event, keepHistoryOpen stays false through the next drag until onPanelOpened
                // sets it.
                if (!isHistoryDataLoaded(HomePagerActivity.this)
                        && slideOffset - getLastSlideOffset(HomePagerActivity.this) > 0
                        && isKeepHistoryOpen(HomePagerActivity.this)) {
                    setHistoryDataLoaded(HomePagerActivity.this, true);
                    EventBus.getDefault().post(new HistoryEvent("history_data"));
                }

                // Reaching fully open while moving forward clears the loaded flag, so a later
                // opening drag posts history_data again.
                if (slideOffset == 1 && slideOffset - getLastSlideOffset(HomePagerActivity.this) > 0) {
                    setHistoryDataLoaded(HomePagerActivity.this, false);
                }

                // isSliding latches on the first movement of a drag and is reset on open and
                // close. Only an opening start vibrates and hides the keyboard; a closing start
                // just sets the latch.
                if (slideOffset - getLastSlideOffset(HomePagerActivity.this) < 0 && !isSliding) {
                    isSliding = true;
                } else if (slideOffset - getLastSlideOffset(HomePagerActivity.this) > 0 && !isSliding) {
                    isSliding = true;
                    AppUtils.vibrate(AppContext.getInstance().getContext());
                    WindowUtils.hideKeyboard(HomePagerActivity.this, HomePagerActivity.this);
                }

                // Must run after every comparison above, because they all read the previous
                // offset.
                setLastSlideOffset(HomePagerActivity.this, slideOffset);

                cardView.setScaleX(scale);
                cardView.setScaleY(scale);

                cardView.setRadius(getResources().getDimension(R.dimen.home_corner_radius));
                // The navigation bar is transparent during sliding. onPanelClosed restores the
                // opaque color and contrast enforcement.
                window.setNavigationBarColor(Color.TRANSPARENT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    window.setNavigationBarContrastEnforced(false);
                }
            }

            @Override
            public void onPanelClosed(View panel) {
                // 侧边栏关闭时，重置标记
                sidebarOpened = false;
                super.onPanelClosed(panel);
                isSliding = false;

                cardView.setScaleX(1.0f); // 恢复原始宽度
                cardView.setScaleY(1.0f); // 恢复原始高度
                cardView.setRadius(0); // 将圆角半径改为0（矩形）

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    window.setNavigationBarContrastEnforced(true);
                }

                // 检查设备是否为 Samsung 并设置导航栏颜色
                if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                    window.setNavigationBarColor(Color.LTGRAY);
                } else {
                    window.setNavigationBarColor(Color.WHITE);
                }

                // sensorManager is assigned only inside registerShakeSensor, which also creates
                // the listener. A non-null manager therefore means a listener exists to
                // unregister.
                if (getSensorManager(HomePagerActivity.this) != null) {
                    getSensorManager(HomePagerActivity.this)
                            .unregisterListener(getShakeListener(HomePagerActivity.this)); // 注销监听器
                }

                // Once the history panel closes, the home fragment is told to refresh its chat
                // pager.
                if (homeFragment != null) {
                    homeFragment.notifyChatPagerRefresh();
                }

                EventBus.getDefault().post(new HistoryEvent("history_page_finsh"));
            }
        });

        requestNotificationPermission();

        // onDestroy checks the same condition before unregistering, and catches the
        // IllegalArgumentException of an onCreate that returned or threw before this line.
        if (ChannelUtils.isByd(AppContext.getInstance().getContext())) {
            IntentFilter filter = new IntentFilter(AMBroadcastReceiver.BYD_TEXT_INPUT_ACTION);
            registerReceiver(receiver, filter);
        }

        // The home guide dialog is shown 2 s later, if AppConfig says a tip is due.
        scheduleHomeGuide();

        Intent intent = getIntent();
        // The launch intent is routed after the listener and receiver setup, but before the
        // fragments exist; the routes that need them post their work later.
        handleLaunchIntent(intent);
    }

    private void setupFragmentsDelayed() {
        setupFragments();
    }

    /**
     * Opens the agent center from the home page's "more" entry: the home pager switches to its bot
     * page, which opens the center (the same path as a "goto_agent_center" event).
     */
    public void openAgentCenter() {
        if (homeFragment != null) {
            homeFragment.onMoonEvent(new TreeItem("goto_agent_center"));
        }
    }

    /**
     * Only asks the home fragment to show its bot page. Does nothing until setupFragments has run.
     */
    public void refreshHomeFragment() {
        if (homeFragment != null) {
            homeFragment.showBotPage();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Back is handled in priority order: an interception by the inherited shouldInterceptBack,
     * then an open voice input, then the visible chat fragment (cancel the share, or clear history
     * and return home). Otherwise the task moves to the background instead of finishing, so this
     * activity stays alive.
     */
    @Override
    public void onBackPressed() {
        Logger2.info(logTag + "onBackPressed");
        if (shouldInterceptBack()) {
            return;
        }
        if (voiceInputOpen) {
            EventBus.getDefault().post(new VoiceEvent("close_voice_input_view"));
        } else if (homeTwoFragment != null && homeTwoFragment.isVisible()) {
            if (shareActive) {
                homeTwoFragment.onMoonEvent(new TreeItem("cancle_share"));
            } else {
                if (homeTwoFragment != null) {
                    homeTwoFragment.onMoonEvent(new TreeItem("backHomeAndClearHistory"));
                }
                showHomeFragment();
            }
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Any state restore is reported as homepage_restart. The app is then restarted instead of
     * being rebuilt from the saved state.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger2.info(logTag + "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        Analytics.getInstance().trackError("homepage", "homepage_restart");
        AppRestarter.restartApp(this);
    }

    @Override
    public void onResume() {
        // EventBus registration is limited to the resumed window. Non-sticky events posted while
        // paused are missed. Sticky events are redelivered on register, which is why several
        // handlers below remove theirs.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // JMLink is registered and routed on every resume, not only at launch.
        registerJmLink();

        // Shake detection is re-registered if the pane was still open when the activity paused.
        if (slidingPane != null && slidingPane.isOpen() && AppInstallChecker.isDebuggable()) {
            registerShakeSensor();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (EventBus.getDefault().isRegistered(HomePagerActivity.this)) {
            EventBus.getDefault().unregister(HomePagerActivity.this);
        }
        // Stops shake detection while paused; onResume registers it again if the pane is still
        // open.
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ChannelUtils.isByd(AppContext.getInstance().getContext())) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Adds both fragments to the same container on the first call; later calls only show home
     * again. commitNowAllowingStateLoss applies the transaction synchronously, so the fragments
     * are attached when this returns, even after state was saved. chatOpen is reset because the
     * chat fragment ends up hidden.
     */
    public final void setupFragments() {
        chatOpen = false;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (homeFragment == null) {
            homeFragment = new HomePagerFragment();
            fragmentTransaction.add(R.id.fg_home_fragemt, homeFragment);
        }

        if (homeTwoFragment == null) {
            homeTwoFragment = new HomePagerTwoFragment();
            fragmentTransaction.add(R.id.fg_home_fragemt, homeTwoFragment);
        }
        fragmentTransaction.show(homeFragment);
        fragmentTransaction.hide(homeTwoFragment);
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    /**
     * Asks at most once until the app data is cleared. hasRequested is written even on versions
     * below Android 13, where no request is made. No request happens if JPush reports
     * notifications enabled (1). 100 is the request code, and any exception is swallowed.
     */
    public final void requestNotificationPermission() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("Permissions", MODE_PRIVATE);
            boolean hasRequested = sharedPreferences.getBoolean("hasRequested", false);
            boolean status = JPushInterface.isNotificationEnabled(this) == 1;
            if (status || hasRequested) {

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    EasyPermissions.requestPermissions(this,
                            "推送需要通知栏权限", 100, android.Manifest.permission.POST_NOTIFICATIONS);
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("hasRequested", true);
                editor.apply();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Dispatches non-sticky TreeItem events by name; names not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(TreeItem event) {
        Logger2.verbose("devlog2024 HomePagerActivity onMoonEvent event:" + event.getName());
        String name = event.getName();

        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (name.equals("home_page_collect_tab_entry")) {
            String collectConfigData = event.getDescription();
            Logger2.info(logTag + " receive collect request, collectConfigData:" + collectConfigData);
            // The event description is passed as bot_data, with the collect-details key.
            Intent intent = new Intent(HomePagerActivity.this, ChatPagerActivity.class);
            intent.putExtra("bot_key", "go_to_collect_details");
            intent.putExtra("bot_data", collectConfigData);
            HomePagerActivity.this.startActivity(intent);
        } else if (name.equals("open_history_page")) {
            slidingPane.openPane();
        } else if (name.equals("close_history_page")) {
            // reopenHistory is reset on every close. With description reopen, it is set and
            // keepHistoryOpen takes the event's checked flag; otherwise keepHistoryOpen returns to
            // true.
            reopenHistory = false;
            if (!TextUtils.isEmpty(event.getDescription()) && "reopen".equals(event.getDescription())) {
                this.reopenHistory = true; // 设置需要重新打开历史记录面板
                this.keepHistoryOpen = event.isChecked(); // 保持当前会话打开状态
            } else {
                this.keepHistoryOpen = true;
            }
            slidingPane.closePane();
        } else if (name.equals("goto_community_pager")) {
            showHomeFragment();
        } else if (name.equals("current_share_status")) {
            // Only the description "1" marks sharing active; any other value, including null,
            // clears it.
            if ("1".equals(event.getDescription())) {
                shareActive = true;
            } else {
                shareActive = false;
            }
        } else if (name.equals("search_from_voice_input")) {
            Log.d(logTag, "onMoonEvent: "+chatOpen);
            // Voice search reaches the chat fragment only while chat is shown, and the fragment
            // gets a clone of the event.
            if (chatOpen && homeTwoFragment != null) {
                homeTwoFragment.onMoonEvent(event.clone());
            }
        }
    }

    /**
     * Sticky TreeItem events are also delivered at each registration in onResume. The handled ones
     * are removed from the sticky store so they are not handled again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickMoonEvent(TreeItem event)
    {
        String name = event.getName();

        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (name.equals("change_prompt")) {

            Logger2.debug(logTag, "onStickMoonEvent: 刷新首页");

            // 只处理 GLM 模型信息变更事件
            EventBus.getDefault().removeStickyEvent(event);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 300 ms, change_glm_model is posted as a non-sticky TreeItem; this
                    // activity's onMoonEvent has no branch for that name.
                    EventBus.getDefault().post(new TreeItem("change_glm_model"));
                }
            }, 300);
        } else if (name.equals("add_new_seesion")) {
            newSessionPending = true;
            EventBus.getDefault().removeStickyEvent(event);
        } else if (name.equals("change_status_color")) {
        }
    }

    /**
     * Every DataEvent with a name clears the avatar first. Only an ai_type_info event of type 2
     * with data sets it again, via updateAvatar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(DataEvent event) {
        String name = event.getName();

        if (TextUtils.isEmpty(name)) {
            return;
        }
        avatar = "";
        if (name.equals("ai_type_info") && event.getType() == 2 && !TextUtils.isEmpty(event.getData())) {
            updateAvatar(event.getData());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(VoiceEvent event)
    {
        String name = event.getName();

        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (name.equals("close_voice_input_view")) {
            voiceInputOpen = false;
        } else if (name.equals("open_start_voice_input_view")) {
            voiceInputOpen = true;
        }
    }

    /**
     * show_update_dialog is never removed here, so the sticky event reaches this method again on
     * each re-registration. update_install is removed before installing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(UpdateEvent event) {
        String name = event.getAction();

        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (name.equals("show_update_dialog")) {
            UpdateUtils.getInstance().showUpdateDialog(HomePagerActivity.this, HomePagerActivity.this, true);
        } else if (name.equals("update_install")) {
            // 避免 Update Activity 重建后还在显示弹窗
            EventBus.getDefault().removeStickyEvent(event);

            // 安装升级的逻辑
            UpdateUtils.getInstance().installUpdate(this);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHistoryEvent(HistoryEvent event) {
        String name = event.getAction();

        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (name.equals("need_load_new_session")) {
            // need_load_new_session increments sessionCount, and session_delete only lifts it from
            // 0 to 1. These events stay sticky and are seen again on each registration.
            sessionCount++;
        } else if (name.equals("session_delete")) { // 会话发生删除
            if (sessionCount == 0) {
                sessionCount = 1;
            }
        } else if (TextUtils.equals(name, "history_record_to_bot_details")) {
            String collectConfigData = event.getHistoryConfig();
            Logger2.info(logTag + " recivce bot request , from history, configData:" + collectConfigData);
            try {
                // The history config JSON supplies assistant_id (empty if absent) and is passed
                // whole to the agent launcher. Malformed JSON is logged and nothing opens.
                JSONObject jsonObject = new JSONObject(collectConfigData);
                String aid = jsonObject.optString("assistant_id", "");
                AgentUtils.startAgentActivityWithKey(HomePagerActivity.this, aid, jsonObject, "history_record_to_bot_details");
            } catch (Exception e) {
                Logger2.error(logTag,"HISTORY_RECORD_TO_BOT_DETAIL parse json error", e);
            }
        }
    }

    /**
     * Files go, on the next main-loop pass, to the fragment in view: home when chat is closed,
     * chat otherwise. The sticky event is removed only after a fragment received it. If the
     * activity is finishing or the target fragment is null, the event stays and comes back at the
     * next registration. An empty or null list shows a toast asking the user to select files.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onWxMiniFileEvent(FileListEvent event) {
        if (event.getFiles() != null && !event.getFiles().isEmpty()) {
            Logger2.info("--- homePagerActivity 小程序 回传的文件个数 " + event.getFiles().size());
            Logger2.info("--- homePagerActivity isOpenChatHome= " + chatOpen
                    + ", homeChatPagerFragment =" + (homeFragment != null && homeFragment.isVisible())
                    + ", homeChatPagerFragment =" + (homeTwoFragment != null && homeTwoFragment.isVisible()));

            MainHandler mainHandler = new MainHandler();

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !isDestroyed()) {
                        if (!chatOpen && getHomeFragment(HomePagerActivity.this) != null) {
                            getHomeFragment(HomePagerActivity.this).handleNavigationEvent(
                                    new TreeItem("set_wx_mini_file", JsonUtils.toJson(event.getFiles())));
                            EventBus.getDefault().removeStickyEvent(event);
                        }
                        if (chatOpen && getHomeTwoFragment(HomePagerActivity.this) != null) {
                            getHomeTwoFragment(HomePagerActivity.this).onMoonEvent(
                                    new TreeItem("set_wx_mini_file", JsonUtils.toJson(event.getFiles())));
                            EventBus.getDefault().removeStickyEvent(event);
                        }
                    }
                }
            });
        } else {
            Logger2.info("--- homePagerActivity 小程序 回传的文件个数 为空");
            ToastUtils.showToast(HomePagerActivity.this, "请选择文件");
        }
    }

    /**
     * With addHistory, the back-URL extras of the current intent are copied onto the chat intent.
     */
    public final void openSharedAgentChat(String botData, boolean addHistory) {
        // 分享落地页-智能体聊天
        Intent intent = new Intent(HomePagerActivity.this, ChatPagerActivity.class);
        intent.putExtra("bot_key", "from_intelligent_agent_share");
        intent.putExtra("bot_data", botData);
        if (addHistory) {
            BackUrlUtils.copyBackExtras(getIntent(), intent);
        }

        startActivity(intent);
    }

    /**
     * Returns true only when botData is JSON whose key_agent_4o equals "4o"; key_4o_mode defaults
     * to audio. Example: {"key_agent_4o":"4o"} posts navigate_to_4o with mode audio after delay,
     * with 2 as a third argument when addHistory is set. Empty, malformed or other JSON returns
     * false, so routeJmLinkRequest falls back to routeAssistantOpen.
     */
    public final boolean tryOpenAgent4o(String botData, long delay, boolean addHistory) {
        if (TextUtils.isEmpty(botData)) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(botData);

            String key = jsonObject.optString("key_agent_4o");

            if (!TextUtils.equals(key, "4o")) {
                return false;
            }

            String mode = jsonObject.optString("key_4o_mode", "audio");

            MainHandler mainHandler = new MainHandler();

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TreeItem openPageEvent;
                    if (addHistory) {
                        openPageEvent = new TreeItem("navigate_to_4o", mode, 2);
                    } else {
                        openPageEvent = new TreeItem("navigate_to_4o", mode);
                    }

                    if (getHomeFragment(HomePagerActivity.this) != null) {
                        getHomeFragment(HomePagerActivity.this).handleNavigationEvent(openPageEvent);
                    }
                }
            }, delay);
            return true;
        } catch (Exception ignored) {

        }

        return false;
    }

    /**
     * Picks a screen in this order: data that does not parse shows msg or a default text; a
     * disabled assistant shows its show_msg. A Delta model goes to ChatPagerActivity and a Cabi
     * model to the LLJ chat. A known model with no history ids (when ActivityChecker.isReleased is
     * false), and model 698aaa, each go through login to their own page. Everything else opens the
     * shared-agent chat. delay applies only to the two toasts; every other branch acts at once.
     */
    public final void routeAssistantOpen(String botData, String msg, long delay, boolean addHistory){
        Assistant assistant = JsonUtils.fromJson(botData, Assistant.class);

        if (assistant == null) {
            MainHandler mainHandler = new MainHandler();
            mainHandler.postDelayed(()->showAgentUnavailableToast(msg), delay);
            return;
        }

        if (!assistant.getEnabled()) {
            MainHandler mainHandler = new MainHandler();
            mainHandler.postDelayed(()->showAssistantUnavailableToast(assistant), delay);
            return;
        }

        if (ModelIdMatcher.isDeltaModel(assistant.getAssistant_id())) {
            Intent intent = new Intent(HomePagerActivity.this, ChatPagerActivity.class);
            intent.putExtra("bot_key", "from_tool_center_to_bot");
            intent.putExtra("bot_data", botData);
            if (addHistory) {
                BackUrlUtils.copyBackExtras(getIntent(), intent);
            }

            startActivity(intent);
        } else if (ModelIdMatcher.isCabiModel(assistant.getAssistant_id())) {
            openLLJChat(addHistory, botData);
        } else if (!ActivityChecker.isReleased(this) && ModelIdMatcher.isKnownModel(assistant.getAssistant_id()) && TextUtils.isEmpty(assistant.getHistory_ids())) {
            LoginParamsStore.getInstance().requestLogin(this, new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    Intent intent = new Intent(HomePagerActivity.this, HaiPaiChatPagerActivity.class);
                    intent.putExtra("bot_data", botData);
                    HomePagerActivity.this.startActivity(intent);
                }

                @Override
                public void onLoginCancel() {

                }

                @Override
                public void onLoginFail() {
                    Logger2.warn(getLogTag(HomePagerActivity.this), "failed to navigate to zhiqi agent, e: onLoginFail");
                }
            });
        } else if (ModelIdMatcher.isModel698aaa(assistant.getAssistant_id())) { // 教师工具
            LoginParamsStore.getInstance().requestLogin(this, new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    Intent intent = new Intent(HomePagerActivity.this, ChatPagerNonInputBarActivity.class);
                    intent.putExtra("bot_data", botData);
                    HomePagerActivity.this.startActivity(intent);
                }

                @Override
                public void onLoginCancel() {

                }

                @Override
                public void onLoginFail() {
                    Logger2.warn(getLogTag(HomePagerActivity.this), "failed to navigate to teacher tool agent, e: onLoginFail");
                }
            });
        } else if (!TextUtils.equals(assistant.getChat_mode(), "engine_poster")
                && (!TextUtils.equals(assistant.getChat_mode(), "engine_ppt")
                || AppConfig.getConfig().isLoggedIn())) { // poster/ppt 作品需登录
            openSharedAgentChat(botData, addHistory);
        } else {
            LoginParamsStore.getInstance().requestLogin(this, new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    openSharedAgentChatOf(HomePagerActivity.this, botData, addHistory);
                }

                @Override
                public void onLoginCancel() {

                }

                @Override
                public void onLoginFail() {

                }
            });
        }
    }

    /**
     * Both outcomes of resolveAgent are routed with no delay and no back-URL history. A failure
     * passes empty data plus errorMsg; a success passes the agent JSON and an empty message.
     */
    public final void requestIntelligentAgentShare(Map paramMap) {
        SchemeAgentLoader.resolveAgent(paramMap, new SchemeCallback() {
            @Override
            public void onFailed(int statusCode, String errorMsg) {
                routeJmLinkRequestOf(
                        HomePagerActivity.this,
                        "jmlink_from_intelligent_agent_share",
                        "",
                        errorMsg,
                        0,
                        false);
            }

            @Override
            public void onSuccess(String agentJson) {
                routeJmLinkRequestOf(
                        HomePagerActivity.this,
                        "jmlink_from_intelligent_agent_share",
                        agentJson,
                        "",
                        0,
                        false);
            }
        });
    }

    /**
     * Falls back to a default unavailable text when msg is null or empty.
     */
    public static void showAgentUnavailableToast(String msg) {
        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(),
                TextUtils.isEmpty(msg) ? "该智能体不可用" : msg);
    }

    public static void showAssistantUnavailableToast(Assistant assistant) {
        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(),
                TextUtils.isEmpty(assistant.getShow_msg()) ? "该智能体不可用" : assistant.getShow_msg());
    }

    /**
     * A logged-out user gets the LLJ page stored as pending params and is sent to login. onCreate
     * later starts that page from the params, which hold only the activity name, not bot_data.
     */
    public final void openLLJChat (boolean addHistory, String botData) {
        if (!AppConfig.getConfig().isLoggedIn()) {
            Bundle bundle = new Bundle();
            bundle.putString("login_manager_params_activityName", LLJChatPagerActivity.class.getName());
            LoginParamsStore.getInstance().setPendingParams(bundle);

            LoginActivity.gotoLoginActivity(this);
        } else {
            Intent intent = new Intent(HomePagerActivity.this, LLJChatPagerActivity.class);
            intent.putExtra("bot_key", "from_tool_center_to_bot");
            intent.putExtra("bot_data", botData);
            if (addHistory) {
                BackUrlUtils.copyBackExtras(getIntent(), intent);
            }

            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the history width whenever this activity receives a configuration change such
        // as rotation.
        adjustHistoryWidth();
    }

    /**
     * A single listener is created lazily and reused, so repeated calls from onPanelOpened and
     * onResume register the same object. A shake is an acceleration magnitude above 18 m/s²;
     * gravity alone gives about 9.8. Example: readings (12, 12, 6) give sqrt(144 + 144 + 36) = 18,
     * which is not enough.
     */
    public void registerShakeSensor() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (shakeListener == null) {
            shakeListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        float x = event.values[0];
                        float y = event.values[1];
                        float z = event.values[2];
                        double acceleration = Math.sqrt(x * x + y * y + z * z);

                        // 加速度阈值
                        if (acceleration > 18) {
                            // 摇一摇打开环境设置页
                            Intent intent = new Intent(HomePagerActivity.this, EnvirSettingActivity.class);
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }

            };
        }
        // Updates arrive at the UI sampling rate until onPanelClosed or onPause unregisters the
        // listener.
        sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Acts on the first match, in fixed order: pending study-mode agent, push payload, jmlink_from
     * deep link, jmlink_text, jmlink_image, shared EXTRA_TEXT, flag_chat, the two full-screen H5
     * flags, system files, a wx conversation file, a fission activity. With no match, it falls
     * back to the floating back button. Only the system-file, wx-file and fission extras are
     * removed once scheduled, so only those are skipped if the same intent is routed again.
     */
    public final void handleLaunchIntent(Intent intent) {
        // While a study-mode agent is pending, the intent's extras are never read. If
        // dealPendingAgent does not take the agent, study mode is switched on automatically 2 s
        // later.
        if (StudyModeService.getInstance().isPendingGoAgent()) {
            if (StudyModeService.getInstance().dealPendingAgent(this)) {
                return;
            }

            MainHandler mainHandler = new MainHandler();

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    StudyModeService.getInstance().autoSwitchToStudyMode(HomePagerActivity.this);
                }
            }, 2000);

            return;
        }
        if (intent != null && intent.hasExtra("open_value_param_key")) {
            String jpushDataStr = intent.getStringExtra("open_value_param_key");
            if (!TextUtils.isEmpty(jpushDataStr)) {
                JPushData jpushData = JsonUtils.fromJson(jpushDataStr, JPushData.class);

                try {
                    // The history pane is closed before the push payload and jmlink_data are
                    // dispatched; any dispatch exception is swallowed.
                    if (slidingPane != null) {
                        slidingPane.closePane();
                    }
                    JPushUtil.dispatch(jpushData, intent.getStringExtra("jmlink_data"),HomePagerActivity.this);
                } catch (Exception e) {

                }
            }
        } else if (intent != null && intent.hasExtra("jmlink_from")) {
            String from  = intent.getStringExtra("jmlink_from");
            String data  = intent.getStringExtra("jmlink_data");
            String msg = intent.getStringExtra("jmlink_error_message");
            // A logged-out user first asks the server for chat status, and ChatStatusCallback
            // chooses between routing and login. A logged-in user is routed directly, with a 2000
            // ms delay and back-URL history.
            if (!AppConfig.getConfig().isLoggedIn()) {
                AMServer.getChatStatus(new ChatStatusCallback(HomePagerActivity.this, from, data, msg));
            } else {
                routeJmLinkRequest(
                        from,
                        data,
                        msg,
                        2000,
                        true);
            }
        } else if (intent != null && intent.hasExtra("jmlink_text")) {

            String text = intent.getStringExtra("jmlink_text");

            // The 500 ms delay here, and 300 ms for images, runs after the 20 ms setupFragments
            // post, so the home fragment normally exists; it is still null-checked.
            MainHandler mainHandler = new MainHandler();

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(text)) {
                        if (getHomeFragment(HomePagerActivity.this) != null) {
                            getHomeFragment(HomePagerActivity.this).handleNavigationEvent(new TreeItem("set_input_text", text));
                        }
                    }
                }
            }, 500);
        } else if (intent.hasExtra("jmlink_image")) {
            String imageUrl = intent.getStringExtra("jmlink_image");

            MainHandler mainHandler = new MainHandler();

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(imageUrl)) {
                        if (getHomeFragment(HomePagerActivity.this) != null) {
                            getHomeFragment(HomePagerActivity.this).handleNavigationEvent(new TreeItem("set_input_image", imageUrl));
                        }
                    }
                }
            }, 300);

        } else if (!TextUtils.isEmpty((intent.getStringExtra(Intent.EXTRA_TEXT)))) {
            // Shared text opens the fixed assistant after 100 ms, with send_prompt set to the text
            // and navigate_from set to native. A logged-out user needs has_chance from the
            // chat-status call; otherwise they go to login. A failed status call does nothing.
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);

            MainHandler mainHandler = new MainHandler();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) { // Activity正在结束，不再进行跳转
                        return;
                    }

                    JSONObject jsonObject = new JSONObject();

                    try {
                        // The same hard-coded assistant id as in loadAssistantInfo and
                        // trackStartBehavior.
                        jsonObject.put("assistant_id", "65940acff94777010aa6b796");
                        jsonObject.put("navigate_from", "native");
                        jsonObject.put("send_prompt", text);

                        if (AppConfig.getConfig().isLoggedIn()) {
                            AgentUtils.startAgentActivity(HomePagerActivity.this, "65940acff94777010aa6b796", jsonObject);
                        } else {
                            AMServer.getChatStatus(new AMRetrofitCallback<LoginData>() {
                                @Override
                                public void success(LoginData loginData) {
                                    if (loginData.has_chance) {
                                        AgentUtils.startAgentActivity(HomePagerActivity.this, "65940acff94777010aa6b796", jsonObject);
                                    } else {
                                        LoginActivity.gotoLoginActivity(HomePagerActivity.this);
                                    }
                                }

                                @Override
                                public void failed(int errorCode, String errorMessage) {

                                }
                            });
                        }
                    } catch (JSONException ignored) {

                    }
                }
            }, 100);
        } else if (intent.hasExtra("flag_chat")) {
            // Selects page 0 of the home fragment on the next main-loop pass.
            MainHandler mainHandler = new MainHandler();

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getHomeFragment(HomePagerActivity.this) != null) {
                        getHomeFragment(HomePagerActivity.this).setCurrentPage(0);
                    }
                }
            });
        } else if (intent.hasExtra("flag_enter_agentcommunity_fullscreen_h5")) {
            MainHandler mainHandler = new MainHandler();

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The path is read inside the posted runnable, joined to baseUrl, and dropped
                    // when isBaseUrlPage rejects the result.
                    String path = intent.getStringExtra("flag_enter_agentcommunity_fullscreen_h5");
                    String fullPath = AppConfig.getConfig().baseUrl + path;
                    if (!isBaseUrlPage(fullPath)) {
                        return;
                    }
                    Intent communityIntent = new Intent(HomePagerActivity.this, AgentCommunityActivity.class);
                    communityIntent.putExtra("url", fullPath);
                    communityIntent.putExtra("params", "");
                    communityIntent.putExtra("forceDarkAllowed", true);
                    startActivity(communityIntent);
                }
            });
        } else if (intent.hasExtra("flag_enter_fullscreen_h5")) {
            MainHandler mainHandler = new MainHandler();

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String cnt = intent.getStringExtra("flag_enter_fullscreen_h5_keyboard_change");
                    String path = intent.getStringExtra("flag_enter_fullscreen_h5");
                    String fullPath = AppConfig.getConfig().baseUrl + path;
                    if (!isBaseUrlPage(fullPath)) {
                        return;
                    }
                    String needLogin = intent.getStringExtra("flag_enter_fullscreen_need_login");
                    Logger2.info("-----> HomePageActivity goPushIntent mLoginStatusContext needLogin： " + needLogin);
                    // Goes through checkLoginAndOpenH5, so need_login "1" forces a login for
                    // logged-out users.
                    openFullScreenH5WithLogin(HomePagerActivity.this, cnt, fullPath, needLogin);
                }
            });
        } else if (intent.hasExtra("flag_file_system")) {
            try {
                if (slidingPane != null && slidingPane.isOpen()) {
                    slidingPane.closePane();
                }
                // The extra is removed only when the list is non-empty. The URIs reach the home
                // fragment 300 ms later via sendSystemFileUri.
                ArrayList uris = intent.getParcelableArrayListExtra("flag_file_system");

                if (uris != null && !uris.isEmpty()) {
                    MainHandler mainHandler = new MainHandler();

                    mainHandler.postDelayed(() -> {
                        sendSystemFileUri(uris);
                    }, 300);

                    intent.removeExtra("flag_file_system");
                }
            } catch (Exception e) {
                Logger2.info("-----> HomePageActivity FLAG_FILE_SYSTEM： " + e.getMessage());
            }
        } else if (intent.hasExtra("flag_wx_conversation_file")) {
            String localPath = intent.getStringExtra("flag_wx_conversation_file");
            Logger2.info("---> 微信会话文件：" + localPath);
            if (slidingPane != null && slidingPane.isOpen()) {
                slidingPane.closePane();
            }
            if (!TextUtils.isEmpty(localPath)) {
                MainHandler mainHandler = new MainHandler();

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            // An open chat is closed first, so the home fragment that receives the
                            // file is the one in view.
                            if (chatOpen) {
                                showHomeFragment();
                            }
                            if (getHomeFragment(HomePagerActivity.this) != null) {
                                getHomeFragment(HomePagerActivity.this).handleNavigationEvent(new TreeItem("set_wx_conversation_file", localPath));
                            }
                        }
                    }
                }, 300);
                intent.removeExtra("flag_wx_conversation_file");
            }

        } else if (intent.hasExtra("flag_activity_fission")) {
            String localPath = intent.getStringExtra("flag_activity_fission");
            Logger2.info("---> 裂变活动：" + localPath);
            if (slidingPane != null && slidingPane.isOpen()) {
                slidingPane.closePane();
            }
            if (!TextUtils.isEmpty(localPath)) {
                MainHandler mainHandler = new MainHandler();

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            if (chatOpen) {
                                showHomeFragment();
                            }
                            if (getHomeFragment(HomePagerActivity.this) != null) {
                                getHomeFragment(HomePagerActivity.this).handleNavigationEvent(new TreeItem("set_activity_fission", localPath));
                            }
                        }
                    }
                }, 300);
                intent.removeExtra("flag_activity_fission");
            }
        } else {
            // Runs only when no earlier extra matched; parseAndShowFloatBackBtn is inherited.
            parseAndShowFloatBackBtn(intent);
        }
    }

    public final void openFullScreenH5 (String flagChannel, String fullPath) {
        Intent intent = new Intent(HomePagerActivity.this, FullScreenWebViewContainerActivity.class);
        intent.putExtra("url", fullPath);
        // The keyboardChange extra is added only when the flag is non-empty.
        if (!TextUtils.isEmpty(flagChannel)) {
            intent.putExtra("keyboardChange", flagChannel);
        }
        startActivity(intent);
    }

    /**
     * Same rule as the wx and fission routes: leave chat if it is open, then hand the URI list to
     * the home fragment, unless the activity is finishing or destroyed.
     */
    private void sendSystemFileUri(ArrayList uris) {
        if (!isFinishing() && !isDestroyed()) {
            if (chatOpen) {
                showHomeFragment();
            }
            if (homeFragment != null) {
                homeFragment.handleNavigationEvent(new TreeItem("set_system_file_uri", uris));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * chatOpen is set true even when a fragment is still null, though nothing else runs then. The
     * hide and show are committed asynchronously, and gotoPage follows at once. Opening the
     * history pane is disabled while chat is shown. On Android 10 and below, the status bar takes
     * the chat color.
     */
    public void showChatFragment(String query) {
        chatOpen = true;
        if (homeTwoFragment != null && homeFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.hide(homeFragment);
            transaction.show(homeTwoFragment);
            transaction.commitAllowingStateLoss();
            Log.d(logTag, "当前时间1: "+System.currentTimeMillis());
            homeTwoFragment.gotoPage(query);
            slidingPane.setCanOpenPane(false);
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q) {
                WindowUtils.setStatusBarColor(this, R.color.chat_statusbar_color);
            }

            if (homeTwoFragment != null) {
                homeTwoFragment.showChat();
            }

            if (homeFragment != null) {
                homeFragment.notifyChatPagerPaused();
            }
        }
    }

    /**
     * The mirror of showChatFragment: chatOpen becomes false, the history pane can open again, and
     * on Android 10 and below the status bar is made transparent. The home fragment's chat pager
     * is then refreshed.
     */
    public void showHomeFragment() {
        chatOpen = false;
        if (homeTwoFragment != null && homeFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(homeTwoFragment);
            transaction.show(homeFragment);
            transaction.commitAllowingStateLoss();
            // 当回到首页的时候，恢复可以打开左侧滑动
            slidingPane.setCanOpenPane(true);
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q) {
                WindowUtils.setStatusBarColor(this, R.color.transparent);
            }

            if (homeTwoFragment != null) {
                homeTwoFragment.hideChat();
            }

            if (homeFragment != null) {
                homeFragment.notifyChatPagerRefresh();
            }
        }
    }

    public final void scheduleHomeGuide() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // The finishing check runs only when scheduling; showHomeGuide runs 2 s later on the main
        // looper.
        new Handler(Looper.getMainLooper()).postDelayed(() -> showHomeGuide(), 2000);
    }

    private void showHomeGuide() {
        if (!AppConfig.getConfig().shouldShowTipDialog()) {
            return;
        }

        homeGuide = new IllegalTipDialog(this);
        homeGuide.show();
    }

    public final void registerJmLink() {
        if (getIntent() == null) {
            return;
        }

        // The lambda holds this instance, so each resume registers a handler bound to the current
        // activity before routerV2(null) is called.
        JMLinkAPI.getInstance().register(responseObj -> HomePagerActivity.this.handleJmLinkResponse(responseObj));
        JMLinkAPI.getInstance().routerV2(null);
    }

    /**
     * Reports a zhiqi_star behavior for the hard-coded assistant id on every onCreate that passes
     * the privacy check. Only failures are logged.
     */
    public final void trackStartBehavior() {
        ChatGLMAnalysisDataSource.INSTANCE.trackBehaviorReport(
                "zhiqi_star",
                1,
                1,
                "65940acff94777010aa6b796",
                new AMRetrofitCallback() {
                    @Override
                    public void success(Object data) {
                    }

                    @Override
                    public void failed(int errorCode, String errorMessage) {
                        Logger2.warn(getLogTag(HomePagerActivity.this), "failed to trackBehaviorReport, errorCode:" + errorCode + ", errorMsg:" + errorMessage);
                    }
                });
    }

    /**
     * avatar becomes info.avatar only when the payload parses to an AiuCardInfo with a non-empty
     * avatar. Otherwise, and on any parse error, it is set to empty.
     */
    public final void updateAvatar(String payload) {
        if (TextUtils.isEmpty(payload)) {
            avatar = "";
        }

        try {
            Gson gson = new Gson();
            AiuCardInfo info = gson.fromJson(payload, AiuCardInfo.class);
            if (info != null && !TextUtils.isEmpty(info.avatar)) {
                avatar = info.avatar;
            } else {
                avatar = "";
            }
        } catch (Exception e) {
            avatar = "";

            Logger2.verbose(logTag + " failed to updateAvatar, e:" + e.getMessage());
        }
    }

    public final void routeJmLinkRequest(String from, String data, String message, long delay, boolean addHistory) {
        if (!AppConfig.getConfig().firstLaunch && AppConfig.getConfig().getAppMode() != 2) {
            AppConfig.getConfig().setFirstLaunch(false);
        }
        // The 4o route is tried first; only when it returns false is the assistant route tried
        // with the same delay and history flag.
        boolean flag4o = tryOpenAgent4o(data, delay, addHistory);
        if (!flag4o) {
            routeAssistantOpen(data, message, delay, addHistory);
        }
    }

    /**
     * These static accessors let anonymous listeners and the callback classes reach fields and
     * methods through an explicit activity instance.
     */
    public static String getLogTag(HomePagerActivity activity) {
        return activity.logTag;
    }

    public static HomePagerTwoFragment getHomeTwoFragment(HomePagerActivity activity) {
        return activity.homeTwoFragment;
    }

    public static HomePagerFragment getHomeFragment(HomePagerActivity activity) {
        return activity.homeFragment;
    }

    public static SensorManager getSensorManager(HomePagerActivity activity) {
        return activity.sensorManager;
    }

    public static SensorEventListener getShakeListener(HomePagerActivity activity) {
        return activity.shakeListener;
    }

    public static CardView getCardView(HomePagerActivity activity) {
        return activity.cardView;
    }

    public static boolean isKeepHistoryOpen (HomePagerActivity activity) {
        return activity.keepHistoryOpen;
    }

    public static boolean isHistoryDataLoaded(HomePagerActivity activity) {
        return activity.historyDataLoaded;
    }

    public static float getLastSlideOffset(HomePagerActivity activity) {
        return activity.lastSlideOffset;
    }

    public static void setHistoryDataLoaded(HomePagerActivity activity , boolean loaded) {
        activity.historyDataLoaded = loaded;
    }

    public static void setLastSlideOffset(HomePagerActivity activity, float slideOffset) {
        activity.lastSlideOffset = slideOffset;
    }

    public static void setKeepHistoryOpen (HomePagerActivity activity, boolean keepOpen) {
        activity.keepHistoryOpen = keepOpen;
    }

    public static void openFullScreenH5WithLogin(HomePagerActivity activity, String flagChannel, String fullPath, String needLogin) {
        activity.checkLoginAndOpenH5(flagChannel, fullPath, needLogin);
    }

    public static void openFullScreenH5Of(HomePagerActivity activity, String flagChannel, String fullPath) {
        activity.openFullScreenH5(flagChannel, fullPath);
    }

    public static void openSharedAgentChatOf(HomePagerActivity activity,
                                           String botData,
                                           boolean addHistory) {
        activity.openSharedAgentChat(botData, addHistory);
    }

    /**
     * The entry point ChatStatusCallback and LoginSuccessCallback use to replay a deep-link route
     * on a given activity.
     */
    public static void routeJmLinkRequestOf(HomePagerActivity activity,
                                           String from,
                                           String data,
                                           String message,
                                           long delay,
                                           boolean addHistory) {
        activity.routeJmLinkRequest(from, data, message, delay, addHistory);
    }

    /**
     * Starts the home screen afresh in a new task, closing every screen above it (after a logout
     * or a password reset).
     */
    public static void relaunchMain(Context context) {
        Intent intent = new Intent(context, HomePagerActivity.class);
        // NEW_TASK allows any context to start it, and CLEAR_TASK removes the existing activities
        // of that task first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
