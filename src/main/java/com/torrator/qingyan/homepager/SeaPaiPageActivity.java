/*
 * Hosts a single SeaPaiPageFragment inside a pager with swiping turned off and forwards a bot
 * entry from intent extras to it. initIntent stores bot_key and bot_data, then
 * loadAssistantAndNavigate polls every 10 ms until the fragment has a view, parses botData, sends
 * the user to log in for two listed assistant ids, fetches the assistant and rewrites botData
 * before navigateToAgentDetailPage hands it to the fragment. EventBus is registered in onResume
 * and unregistered in onPause, so history events arrive only while the activity is resumed.
 * Restoring saved state restarts the process instead of rebuilding the screen.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.bean.agent.Assistant;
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
import app.util.MainHandler;
import app.util.ToastUtils;

import app.home.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import logging.Logger2;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.router.NavigationParams;
import adapter.HomePagerAdapter;

public class SeaPaiPageActivity extends BaseActivity {
    /**
     * Tag used for this activity's Logger2 calls.
     */
    public String logTag = "SeaPaiActivity";
    public MainHandler handler = new MainHandler();
    public HomePagerAdapter pagerAdapter;
    public ImageView rootBackground;
    /**
     * Posted again by loadAssistantAndNavigate itself, which gives a 10 ms polling loop; it is
     * removed once the view exists and again in onDestroy.
     */
    public Runnable checkAssistantRunnable = new Runnable() {
        @Override
        public void run() {
            loadAssistantAndNavigate();
        }
    };
    public CustomViewPager viewPager;
    /**
     * Raw list handed to HomePagerAdapter; initFragments clears it and adds exactly one fragment.
     */
    public List fragments = new ArrayList<>();
    public SeaPaiPageFragment pageFragment;
    public String botKey;
    /**
     * JSON text from the bot_data extra; loadAssistantAndNavigate replaces it with an enriched
     * copy before navigating.
     */
    public String botData;

    public void loadAssistantAndNavigate() {
        // 等待 Fragment 视图创建完成后再处理
        if (pageFragment.getView() == null) {
            handler.postDelayed(checkAssistantRunnable, 10L);
            return;
        }
        handler.removeRunnable(checkAssistantRunnable);
        // If botData cannot be parsed, only a toast is shown and no navigation happens.
        try {
            JSONObject json = new JSONObject(botData);
            // Missing keys become empty strings, so a missing id still goes through the lookup
            // below.
            String assistantId = json.optString("assistant_id", "");
            String navigateFrom = json.optString("navigate_from", "");
            String preInputData = json.optString("preInputData", "");
            // For these two ids a logged-out user is sent to the login screen and this activity
            // finishes without navigating.
            if (TextUtils.equals(assistantId, "676411c38945bbc58a905d31") || assistantId.equals("668d03b2e99d661ed3c32516")) {
                if(!AppConfig.getInstance().isLoggedIn()) {
                    LoginActivity.gotoLoginActivity(SeaPaiPageActivity.this);
                    finish();
                    return;
                }
            }
            // Each outcome ends in navigateToAgentDetailPage: a null assistant, a failed request
            // and a JSON error all navigate with botData as it was last written.
            AssistantDataSource.INSTANCE.getAssistant(assistantId, new AMRetrofitCallback() {
                public void onAssistantLoaded(Assistant assistant) {
                    if (assistant == null) {
                        navigateToAgentDetailPage(assistantId);
                    } else {
                        try {
                            // forum_enabled is added for every loaded assistant; for entries whose
                            // source is not "native" it is the only field changed.
                            json.put("forum_enabled", assistant.getForum_enabled());
                            botData = json.toString();
                            // When navigate_from is "native", display fields copied from the
                            // assistant are added to the JSON; for one listed id, the description
                            // is also saved to AppConfig.
                            if (TextUtils.equals(navigateFrom, "native")) {
                                if (TextUtils.equals("65940acff94777010aa6b796", assistantId)) {
                                    AppConfig.getInstance().saveAssistantDescription(assistant.getDescription());
                                }
                                // For example, an assistant id of "abc" gives the key
                                // "assistant_abc".
                                String key = "assistant_" + assistantId;
                                json.put("avatar", assistant.getAvatar());
                                json.put("key", key);
                                json.put("model_version", "GLM-4");
                                json.put("title", assistant.getName());
                                json.put("name", assistant.getName());
                                json.put("user_nickname", assistant.getUser_nickname());
                                json.put("botFrom", "index_glms");
                                json.put("assistant_info", assistant.toJSON());
                                json.put("description", assistant.getDescription());
                                json.put("preInputData", preInputData);
                                json.put("forum_enabled", assistant.getForum_enabled());
                                botData = json.toString();
                                navigateToAgentDetailPage(assistantId);
                            } else {
                                navigateToAgentDetailPage(assistantId);
                            }
                        } catch (JSONException e) {
                            navigateToAgentDetailPage(assistantId);
                        }
                    }
                }

                @Override
                public void failed(int errorCode, String errorMsg) {
                    navigateToAgentDetailPage(assistantId);
                }

                @Override
                public void success(Object data) {
                    onAssistantLoaded((Assistant) data);
                }
            });
        } catch (JSONException e) {
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "进入智能体失败！");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sea_pai_page);
        rootBackground = findViewById(R.id.iv_root_bg);
        setupFullscreenShow();
        initFragments();
        viewPager = findViewById(R.id.pager_home);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setSwipeEnabled(false);
        initIntent(getIntent());
    }

    /**
     * Called from onCreate and onNewIntent; an extra that is absent keeps the value from an
     * earlier intent.
     */
    public void initIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("bot_key")) {
                botKey = intent.getStringExtra("bot_key");
            }
            if (intent.hasExtra("bot_data")) {
                botData = intent.getStringExtra("bot_data");
            }
        }
        Logger2.info("tester2025 ChatPagerActivity initIntent called, botKey:" + botKey + ", botData:" + botData);
        loadAssistantAndNavigate();
        parseAndShowFloatBackBtn(getIntent());
    }

    /**
     * Reuses a SeaPaiPageFragment the FragmentManager already holds, such as one restored by the
     * system, and creates a new one only when none exists.
     */
    public final void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        fragments.clear();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        for (Fragment item : fragmentList) {
            if (item instanceof SeaPaiPageFragment) {
                pageFragment = (SeaPaiPageFragment) item;
            }
        }
        if (pageFragment == null) {
            pageFragment = SeaPaiPageFragment.newInstance();
        }
        fragments.add(pageFragment);
    }

    /**
     * Does nothing but log when botData is empty or there is no fragment; any exception from the
     * fragment's navigation is caught and logged.
     */
    public final void navigateToAgentDetailPage(String assistantId) {
        if (StringUtils.isEmptyFlag(botData) || pageFragment == null) {
            Logger2.warn(logTag, " failed to navigateToAgentDetailPage, botData is empty or mChatPagerFragment is null.");
            return;
        }
        try {
            pageFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_hai_pai", "router_from_index_page_to_detail_to_bot_entry_click", botData));
        } catch (Exception e) {
            Logger2.error(logTag, " failed to navigateToAgentDetailPage,", e);
        }
    }

    /**
     * shouldInterceptBack goes first. When chat data is enabled and recommendCanceled is set, a
     * "cancle_share" TreeItem is passed to EventBus.getDefault() instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (shouldInterceptBack()) {
            return;
        }
        if (AppConfig.getInstance().isChatDataEnabled() && ChatDataUtil.getInstance(SeaPaiPageActivity.this) != null && ChatDataUtil.getInstance(SeaPaiPageActivity.this).recommendCanceled) {
            EventBus.getDefault().post(new TreeItem("cancle_share"));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Every configuration change, such as a dark mode switch, resets the background to the
        // same sea drawable.
        Logger2.debug(logTag, "当前暗黑模式: " + DarkModeUtils.isNightModeActive(this));
        rootBackground.setImageResource(R.drawable.ic_bg_sea);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending poll so checkAssistantRunnable cannot run after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeRunnable(checkAssistantRunnable);
        }
        // With chat data enabled, this activity is removed from the ChatDataUtil instance.
        if (AppConfig.getInstance().isChatDataEnabled() && ChatDataUtil.getInstance(SeaPaiPageActivity.this) != null) {
            ChatDataUtil.getInstance(SeaPaiPageActivity.this).removeInstance(SeaPaiPageActivity.this);
        }
    }

    /**
     * Only the "history_record_to_bot_details" action is handled: its history config is passed to
     * the fragment as the navigation data, and any other or empty action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryEvent(HistoryEvent event) {
        String type = event.getAction();
        if(TextUtils.isEmpty(type)) {
            return;
        }
        if(TextUtils.equals(type, "history_record_to_bot_details")) {
            String configData = event.getHistoryConfig();
            Logger2.info(logTag + " recivce bot request , from history, configData:" + configData);
            try {
                pageFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_hai_pai", "router_from_index_page_global_history_to_bot_details", configData));
            }catch (Exception e) {
                Logger2.severe(logTag + " failed to handle header bot entry. e:" + e);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(TreeItem event) {
        String name = event.getName();
        if (!TextUtils.isEmpty(name)) {
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntent(intent);
    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume, so subscriptions last only while the activity
        // is resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * After state is restored, an analytics error is recorded and ProcessPhoenix restarts the app
     * process.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Analytics.getInstance().trackError("homepage", "chatpager_restart");
        ProcessPhoenix.triggerRebirth(getApplicationContext());
    }

    @Override
    public void onResume() {
        EventBus.getDefault().register(this);
        super.onResume();
    }

    /**
     * Translucent status is added and then cleared, leaving system-bar-background drawing on with
     * a transparent status bar, dark status icons, content laid out under the bars and the
     * navigation bar hidden.
     */
    public final void setupFullscreenShow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
