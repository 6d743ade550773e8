/*
 * Hosts a single-page, non-swipeable pager whose only page is the chat pager fragment, and turns
 * the bot data from the launch intent into a navigation request for that fragment. onCreate builds
 * the fragment list, wires the pager and then reads the intent. loadAssistant waits on the main
 * handler until the fragment's view exists, fetches the assistant record, enriches the bot-data
 * JSON and passes it on through navigateToAgentDetailPage. The background image is picked from the
 * seaStyle, whiteStyle and night-mode flags on every resume. EventBus registration spans onResume
 * to onPause, and the foreground, background and destroy callbacks report how long the page was in
 * view.
 */
package com.torrator.qingyan.homepager;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.ForegroundMonitor;
import com.torrator.qingyan.ListenerRegistry;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.agent.Assistant;
import com.torrator.qingyan.data.FileListEvent;
import com.torrator.qingyan.history.HistoryEvent;
import com.torrator.qingyan.home.ChatDataUtil;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.AssistantDataSource;
import com.torrator.qingyan.view.CustomViewPager;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.DarkModeUtils;
import app.util.JsonUtils;
import app.util.MainHandler;
import app.util.ToastUtils;
import app.util.WindowUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import logging.Logger2;
import app.home.StringUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.router.NavigationParams;
import adapter.HomePagerAdapter;

/**
 * 聊天主页容器
 */
public class HaiPaiChatPagerActivity extends BaseActivity implements ForegroundMonitor.ForegroundState {

    public String logTag = "LLJChatPagerActivity ";

    /**
     * pager fragment
     */
    public HaiPaiChatPagerFragment chatPagerFragment;
    public CustomViewPager viewPager;
    /**
     * Raw list handed to HomePagerAdapter; initFragments fills it with exactly one entry, so the
     * pager has a single page.
     */
    public List fragments = new ArrayList();
    public HomePagerAdapter pagerAdapter;
    public String botKey;   //  bot_key
    /**
     * JSON text that loadAssistant parses and rewrites with assistant fields before navigating;
     * navigation is skipped while it is empty or not valid JSON.
     */
    public String botData;    //  bot_data 数据
    public String assistantId;
    /**
     * Intent extra key whose boolean value initIntent copies into haipaiNew, only when the extra
     * is present.
     */
    public static String HAIPAI_NEW_EXTRA = "is_haipai_new";
    public boolean haipaiNew;

    /**
     * Shared by loadAssistant's retry loop and by onDestroy, which cancels that loop.
     */
    public MainHandler handler = new MainHandler();

    public ImageView bgImageView;

    /**
     * One fixed Runnable instance, so postDelayed and removeRunnable refer to the same object; a
     * fresh anonymous Runnable on every retry could not be cancelled.
     */
    public Runnable pendingLoadTask = new Runnable() {
        @Override
        public void run() {
            loadAssistant();
        }
    };

    /**
     * When the running activity is reused, only the extras present in the new intent overwrite
     * botKey, botData and haipaiNew, and the assistant load starts again.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        initIntent(intent);
    }

    /**
     * Parses botData, applies the login gate, then fetches the assistant asynchronously; every
     * result path, whether failure, null or success, ends in navigateToAgentDetailPage.
     */
    public void loadAssistant() {
        // retry until the fragment's view exists
        if (chatPagerFragment.getView() == null) {
            // Re-posts itself every 10 ms for as long as the fragment's view is null.
            handler.postDelayed(pendingLoadTask, 10);
            return;
        }
        // Drops any queued retry, so an earlier postDelayed does not run the load a second time
        // after this direct call has already proceeded.
        handler.removeRunnable(pendingLoadTask);
        try {
            // Malformed botData throws here and ends in the toast below, so no fetch and no
            // navigation happen.
            JSONObject json = new JSONObject(botData);
            assistantId = json.optString("assistant_id", "");
            json.optString("navigate_from", "");
            String preInputData = json.optString("preInputData", "");
            // For these two assistant ids a logged-out user is sent to login and this page closes
            // without fetching anything.
            if (TextUtils.equals(assistantId, "676411c38945bbc58a905d31") || assistantId.equals("668d03b2e99d661ed3c32516")) {
                if (!AppConfig.getInstance().isLoggedIn()) {
                    LoginActivity.gotoLoginActivity(this);
                    finish();
                    return;
                }
            }
            // On failure, or on success with a null assistant, navigation goes ahead with botData
            // exactly as it came in, without any enrichment.
            AssistantDataSource.INSTANCE.getAssistant(assistantId, new AMRetrofitCallback() {
                @Override
                public void failed(int code, String message) {
                    navigateToAgentDetailPage(assistantId);
                }

                @Override
                public void success(Object assistantObj) {
                    handleAssistant((Assistant) assistantObj);
                }

                public void handleAssistant(Assistant assistant) {
                    if (assistant == null) {
                        navigateToAgentDetailPage(assistantId);
                        return;
                    }
                    try {
                        // botData is stored once here, so if a later put throws, the catch below
                        // still navigates with forum_enabled included.
                        json.put("forum_enabled", assistant.getForum_enabled());
                        botData = json.toString();
                        // Only for this one assistant id is the description also kept in
                        // AppConfig.
                        if (TextUtils.equals("65940acff94777010aa6b796", assistantId)) {
                            AppConfig.getInstance().setAgentDescription(assistant.getDescription());
                        }
                        String key = "assistant_" + assistantId;
                        json.put("avatar", assistant.getAvatar());
                        json.put("key", key);
                        // Defaults are filled only when the incoming data lacks the key, so caller
                        // values win; data without model_version gets "GLM-4", and data without
                        // botFrom gets "index_glms".
                        if (!json.has("model_version")) {
                            json.put("model_version", "GLM-4");
                        }
                        json.put("title", assistant.getName());
                        json.put("name", assistant.getName());
                        json.put("user_nickname", assistant.getUser_nickname());
                        if (!json.has("botFrom")) {
                            json.put("botFrom", "index_glms");
                        }
                        json.put("assistant_info", assistant.toJSON());
                        json.put("description", assistant.getDescription());
                        // Writes back the value read before the fetch; input without preInputData
                        // therefore ends up with "preInputData":"".
                        json.put("preInputData", preInputData);
                        json.put("forum_enabled", assistant.getForum_enabled());
                        botData = json.toString();
                        navigateToAgentDetailPage(assistantId);
                    } catch (JSONException e) {
                        navigateToAgentDetailPage(assistantId);
                    }
                }
            });
        } catch (JSONException e) {
            // Uses the application context, so the toast does not depend on this activity's state.
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "进入智能体失败！");
        }
    }


    /**
     * Copies whichever extras are present and then starts loadAssistant.
     */
    public void initIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("bot_key")) {
                botKey = intent.getStringExtra("bot_key");
            }
            if (intent.hasExtra("bot_data")) {
                botData = intent.getStringExtra("bot_data");
            }
            if (intent.hasExtra(HAIPAI_NEW_EXTRA)) {
                haipaiNew = intent.getBooleanExtra(HAIPAI_NEW_EXTRA, false);
            }
        }
        Logger2.debug("jdoe ChatPagerActivity initIntent called" + ", botKey:" + botKey + ", botData:" + botData);
        loadAssistant();

        parseAndShowFloatBackBtn(getIntent());
    }

    /**
     * Reuses a HaiPaiChatPagerFragment that the fragment manager already holds, such as one
     * restored after recreation, and creates a new one otherwise; clearing the list first keeps a
     * repeat call from adding a second page.
     */
    public final void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        fragments.clear();
        List<Fragment> fragmentList = fm.getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof HaiPaiChatPagerFragment) {
                chatPagerFragment = (HaiPaiChatPagerFragment) fragment;
            }
        }
        if (chatPagerFragment == null) {
            chatPagerFragment = HaiPaiChatPagerFragment.newInstance();
        }
        fragments.add(chatPagerFragment);


    }


    /**
     * Requires non-empty botData and an existing fragment; the action "bot_details_hai_pai"
     * decides which router the fragment opens.
     */
    public final void navigateToAgentDetailPage(String assistantId) {
        if (StringUtils.isEmptyFlag(botData) || chatPagerFragment == null) {
            Logger2.d(logTag, " failed to navigateToAgentDetailPage, botData is empty or mChatPagerFragment is null.");
            return;
        }
        try {
            // make sure botData is valid JSON
            new JSONObject(botData);
            NavigationParams params = new NavigationParams("bot_details_hai_pai", "router_from_index_page_to_detail_to_bot_entry_click", botData);
            chatPagerFragment.navigateToIntelligentAgent(params);
        } catch (JSONException e) {
            Logger2.e(logTag, " failed to navigateToAgentDetailPage,", e);
        }
    }

    /**
     * Stores both flags, re-reads night mode and repaints at once; onResume later repaints with
     * the same stored flags.
     */
    public void setBackgroundStyle(boolean seaOrChat, boolean whiteOrTransparent) {
        this.seaStyle = seaOrChat;
        this.whiteStyle = whiteOrTransparent;
        nightMode = DarkModeUtils.isDarkModeSupported(this);
        applyBackground(nightMode);
    }

    public boolean seaStyle = true;

    public boolean whiteStyle = false;

    public String statusText = "";

    public boolean nightMode = false;

    /**
     * Start of the current visible span; set in onCreate, onForeground and onBackground, and reset
     * to 0 after each report.
     */
    public long pageStartTime;

    /**
     * Four outcomes: white style gives a solid color with no image, otherwise the background is
     * transparent with a sea image or a sea-chat image, each with a night variant; the image is
     * cleared first so white style shows nothing left over from an earlier call.
     */
    public final void applyBackground(boolean isNightMode) {
        bgImageView.setImageDrawable(null);
        if (isNightMode) {
            Logger2.info("--->暗黑模式 设置为 暗黑模式");
            if (whiteStyle) {
                bgImageView.setBackgroundColor(getResources().getColor(R.color.background_hai_pai_white_night));
            } else {
                bgImageView.setBackgroundColor(Color.TRANSPARENT);
                if (seaStyle) {
                    bgImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bg_sea_night));
                } else {
                    bgImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bg_sea_chat_night));
                }
            }
        } else {
            Logger2.info("--->暗黑模式 设置为 亮色模式");
            if (whiteStyle) {
                bgImageView.setBackgroundColor(getResources().getColor(R.color.background_hai_pai_white));
            } else {
                bgImageView.setBackgroundColor(Color.TRANSPARENT);
                if (seaStyle) {
                    bgImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bg_sea));
                } else {
                    bgImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bg_sea_chat));
                }
            }
        }
    }

    public final void reportSubjectEnd(String extra) {
        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("ct", "subject_end");
        extraMap.put("asid", assistantId);
        // Duration in milliseconds as a string; with pageStartTime 1000 and now 6000 it gives
        // "5000".
        extraMap.put("ctnm", System.currentTimeMillis() - pageStartTime + "");
        extraMap.put("extra", extra);
        Analytics.getInstance().trackPfWithParams("", extraMap);
        pageStartTime = 0;
    }

    /**
     * Registers for the ForegroundState callbacks below; onDestroy removes the registration.
     */
    public final void initChatSetup() {
        ListenerRegistry.addListener(this);
    }

    @Override
    public void onBackground() {
        // Reports the span that is ending, then restarts the timer; onForeground restarts it
        // again, so time spent in the background is not counted.
        Logger2.d("MainProcessLauncher", "zhiqi agent chat detail appTurnIntoBackGround");
        reportSubjectEnd("切后台进入");
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void onForeground() {
        Logger2.d("MainProcessLauncher", "zhiqi agent chat detail appTurnIntoForeground");
        pageStartTime = System.currentTimeMillis();
    }

    /**
     * Does not call super, so this activity does not close here; the TreeItem is forwarded by the
     * fragment's subscriber to its home fragment, while this activity's own subscriber reacts only
     * to "goto_community_pager".
     */
    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new TreeItem("back_press"));
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters: initFragments must fill the list before the adapter is built, and
     * chatPagerFragment must exist before initIntent triggers loadAssistant, whose first step
     * reads that fragment's view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageStartTime = System.currentTimeMillis();
        setContentView(R.layout.activity_chat_pager_hai_pai);
        setupFullscreenShow();
        // 是否 显示 深色文字
        WindowUtils.setLightStatusBarEnabled(getWindow(), !DarkModeUtils.isNightModeActive(this));
        initFragments();

        bgImageView = findViewById(R.id.bg_hai_pai_root);

        viewPager = findViewById(R.id.pager_home);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setSwipeEnabled(false);
        initIntent(getIntent());

        initChatSetup();
    }

    /**
     * Cancels pending load retries so they never run against a destroyed activity, then sends the
     * final duration report.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ListenerRegistry.removeListener(this);
        if (handler != null) {
            handler.removeRunnable(pendingLoadTask);
        }
        reportSubjectEnd("直接进入");
        if (AppConfig.getInstance().isChatDataEnabled() && ChatDataUtil.getInstance(this) != null) {
            ChatDataUtil.getInstance(this).removeInstance(this);
        }
    }

    /**
     * Lets content lay out under a transparent status bar and hides the navigation bar with sticky
     * immersive mode.
     */
    public final void setupFullscreenShow() {
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        w.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * A jump from the history page bypasses loadAssistant and navigates straight to the history
     * config; config that is not valid JSON is logged and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryEvent(HistoryEvent event) {
        String action = event.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (TextUtils.equals(action, "history_record_to_bot_details")) {
            // 来自 历史记录 页 的 跳转
            String configData = event.getHistoryConfig();
            Logger2.debug(logTag + " recivce bot request , from history, configData:" + configData);
            try {
                // make sure configData is valid JSON
                new JSONObject(configData);

                NavigationParams params = new NavigationParams("bot_details_hai_pai", "router_from_index_page_to_detail_to_bot_entry_click", configData);
                chatPagerFragment.navigateToIntelligentAgent(params);
            } catch (JSONException e) {
                Logger2.info(logTag + " failed to handle header bot entry. e:" + e);
            }
        }
    }

    /**
     * Closes this page when the "goto_community_pager" item is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(TreeItem event) {
        String name = event.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (name.equals("goto_community_pager")) {
            finish();
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Instead of restoring saved state, this logs an error and restarts the whole app process
     * through ProcessPhoenix.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Analytics.getInstance().trackError("homepage", "chatpager_restart");
        ProcessPhoenix.triggerRebirth(getApplicationContext());
    }

    /**
     * Background is re-applied because the night-mode setting may have changed while the page was
     * not visible.
     */
    @Override
    public void onResume() {
        EventBus.getDefault().register(this);
        super.onResume();
        nightMode = DarkModeUtils.isDarkModeSupported(this);
        Logger2.info("---> 暗黑模式 onResume isNightMode=" + nightMode);
        applyBackground(nightMode);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Sticky, so files posted while the page was unregistered arrive as soon as onResume
     * registers. An empty or null list only shows a prompt; otherwise the files go to the fragment
     * as JSON after 300 ms, and the sticky event is removed only when the fragment exists, so
     * without one it is delivered again on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onWxMiniFileEvent(FileListEvent fileEvent) {
        if (fileEvent.getFiles() == null || fileEvent.getFiles().isEmpty()) {
            Logger2.debug("--- homePagerActivity " + "小程序" + " 回传的文件个数 为空");
            ToastUtils.showToastAsync("请选择文件");
        } else {
            Logger2.debug("--- chatPagerActivity " + "小程序" + " 回传的文件个数 " + fileEvent.getFiles().size());
            MainHandler handler = new MainHandler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chatPagerFragment != null) {
                        chatPagerFragment.forwardToHome(new TreeItem("set_wx_mini_file", JsonUtils.toJson(fileEvent.getFiles())));
                        EventBus.getDefault().removeStickyEvent(fileEvent);
                    }
                }
            }, 300);
        }
    }
}
