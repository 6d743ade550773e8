/*
 * Hosts one ChatPagerFragment in a pager with swiping turned off and sends it to an agent detail
 * page chosen from intent extras. onCreate reads bot_key and bot_data and may force local night
 * mode when a background URL is cached. It then builds the pager, and loadAssistantPage fetches
 * the assistant, adds its fields to the botData JSON and calls routeToBotByKey, which picks a
 * NavigationParams target from botKey and page_type. botKey, botData, assistantId and chatFragment
 * are shared state changed along that path. EventBus delivery happens only between onResume and
 * onPause, and nightModeOverridden tells onDestroy whether to reset the night mode.
 */
package com.torrator.qingyan.homepager;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.bean.agent.Assistant;
import com.torrator.qingyan.bean.agent.AssistantTTSConfig;
import com.torrator.qingyan.data.DataEvent;
import com.torrator.qingyan.data.FileListEvent;
import com.torrator.qingyan.history.HistoryEvent;
import com.torrator.qingyan.home.ChatDataUtil;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.AssistantDataSource;
import com.torrator.qingyan.view.CustomViewPager;

import app.util.ActivityChecker;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.DarkModeUtils;
import app.util.JsonUtils;
import app.util.MainHandler;
import app.util.ModelIdMatcher;
import app.util.ToastUtils;
import app.util.WindowUtils;

import app.cache.AppCache;

import app.home.DeviceUtils;
import app.home.StringUtils;

import app.router.NavigationParams;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import logging.Logger2;

import adapter.HomePagerAdapter;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPagerActivity extends BaseActivity {
    public View rootView;
    public String logTag = "HomePagerActivity ";
    /**
     * Page list handed to HomePagerAdapter; bindChatFragment clears it and then adds exactly one
     * fragment.
     */
    public List fragments = new ArrayList<>();
    public ImageView backgroundView;
    public CustomViewPager viewPager;
    public HomePagerAdapter pagerAdapter;
    public ChatPagerFragment chatFragment;
    /**
     * Taken from the assistant_id field of botData; it also serves as the AppCache key under which
     * the agent's background URL is stored.
     */
    public String assistantId;
    public boolean darkMode;
    public boolean botHaiPaiSimilar = false;
    /**
     * Used to retry loadAssistantPage until the fragment's view exists.
     */
    public MainHandler mainHandler = new MainHandler();
    /**
     * Chooses the routing branch in routeToBotByKey; a value that matches no branch makes routing
     * do nothing.
     */
    public String botKey;
    /**
     * JSON string from the bot_data extra; loadAssistantPage and buildBotDataAndRoute rewrite it,
     * and it becomes the payload of most NavigationParams.
     */
    public String botData;
    /**
     * True only when this activity itself switched local night mode to YES; onDestroy then resets
     * the mode to MODE_NIGHT_UNSPECIFIED.
     */
    public boolean nightModeOverridden = false;
    /**
     * Previous local night mode, saved just before it is forced to YES; -99 means nothing was
     * saved. onDestroy only logs it.
     */
    public int originalNightMode = -99;

    /**
     * Runs from onCreate and again from onNewIntent, after parseIntent has refreshed botKey and
     * botData.
     */
    public void loadPageFromIntent() {
        loadAssistantPage();
        parseAndShowFloatBackBtn(getIntent());
    }

    /**
     * A single shared instance, so removeRunnable can cancel a pending retry in loadAssistantPage
     * and in onDestroy.
     */
    public Runnable loadPageRunnable = new Runnable() {
        @Override
        public void run() {
            loadAssistantPage();
        }
    };

    /**
     * The fetched assistant is routed through chatFragment, so the method waits for that
     * fragment's view, then reads botData, checks login and loads the assistant asynchronously.
     */
    public void loadAssistantPage() {
        // 页面尚未创建时稍后重试
        if (chatFragment.getView() == null) {
            // Polls every 10 ms with no retry limit until the fragment's view exists.
            mainHandler.postDelayed(loadPageRunnable, 10);
            return;
        } else {
            // Drops any retry still queued so the page is not loaded twice.
            mainHandler.removeRunnable(loadPageRunnable);
        }

        try {
            // A missing or malformed botData throws here and ends in the catch at the bottom,
            // which logs the error and shows a toast.
            JSONObject json = new JSONObject(botData);
            // optString returns "" for a missing key, so assistantId is never null past this line.
            assistantId = json.optString("assistant_id", "");
            String from = json.optString("navigate_from", "");
            String preInputData = json.optString("preInputData", "");
            String agentBackgroundUrl = json.optString("agent_bg_url", "");

            // Only these two assistant IDs need a logged-in user; a logged-out user is sent to
            // login and the page is not loaded.
            boolean needLogin = TextUtils.equals(assistantId, "676411c38945bbc58a905d31") || assistantId.equals("668d03b2e99d661ed3c32516");
            if (needLogin && !AppConfig.getInstance().isLoggedIn()) {
                LoginActivity.initVerifyAndLogin(this, true);
                return;
            }

            // The callback runs later and mutates the captured json object and the botData field.
            AssistantDataSource.INSTANCE.getAssistant(assistantId, new AMRetrofitCallback<Assistant>() {
                @Override
                public void success(Assistant assistant) {
                    handleAssistant(assistant);
                }

                public void handleAssistant(Assistant assistant) {
                    // With no assistant, routing proceeds on the botData the intent supplied.
                    if (assistant == null) {
                        routeToBotByKey(assistantId);
                        return;
                    }

                    //如果智能体配置了背景，就启用夜间模式
                    String background = assistant.getBackground();
                    // A non-empty background forces local night mode. If the mode is already YES,
                    // nothing is saved and onDestroy will not reset it.
                    if (!TextUtils.isEmpty(background)) {
                        if (getDelegate().getLocalNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
                            originalNightMode = getDelegate().getLocalNightMode();
                            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                            nightModeOverridden = true;
                        }
                    }

                    // Reloads the image and the cache only when the URL differs from the cached
                    // one.
                    updateAgentBackground(assistantId, background);

                    try {
                        // The TTS config is serialized together with its type and stored under
                        // tts_config.
                        AssistantTTSConfig config = assistant.ttsConfig();
                        if (config != null) {
                            json.put("tts_config", JsonUtils.toJsonWithType(config, AssistantTTSConfig.class));
                        }
                        json.put("forum_enabled", assistant.getForum_enabled());
                        json.put("background", background);
                        // Stores the enriched JSON now, so that if a put in buildBotDataAndRoute
                        // throws, the fallback routing in the catch still carries these fields.
                        botData = json.toString();

                        if (TextUtils.equals("flag_activity_fission", botKey)) {
                            buildBotDataAndRoute(assistant, assistantId, json, preInputData);
                        } else {
                            buildBotDataAndRoute(assistant, assistantId, json, preInputData);
                        }

                    } catch (JSONException e) {
                        // On a JSON failure, routes with whatever botData already holds.
                        routeToBotByKey(assistantId);
                    }

                }

                @Override
                public void failed(int code, String message) {
                    // Routes first with the current botData, then shows the server message.
                    routeToBotByKey(assistantId);
                    ToastUtils.showToastAsync(message);
                }
            });
        } catch (Exception e) {
            Logger2.error(logTag, "failed to gotoPage, ", e);
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "进入智能体失败！");
        }
    }

    /**
     * Reuses a ChatPagerFragment the FragmentManager already holds, for example after the activity
     * is recreated, so no second copy is made; if several exist, the last one found wins.
     */
    public final void bindChatFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        fragments.clear();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        for (Fragment f : fragmentList) {
            if (f instanceof ChatPagerFragment) {
                chatFragment = (ChatPagerFragment) f;
            }
        }

        if (chatFragment == null) {
            chatFragment = ChatPagerFragment.newInstance();
        }
        fragments.add(chatFragment);
    }

    /**
     * Contains two separate if-chains, but they test different botKey literals, so at most one
     * branch runs. The key argument matters only in the tool-center branch. For example, botKey
     * from_collect_details_to_bot with botData {"page_type":"news"} yields
     * NavigationParams("bot_details_news", "router_from_collect_list_details_card_click",
     * botData).
     */
    public final void routeToBotByKey(String key) {
        if ("zpqy".equals(botKey)) {
            // This branch sends the fixed string enter_text_model instead of botData.
            chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_xiaozhi", "router_from_index_page_bottom_bar_click", "enter_text_model"));
        } else if (TextUtils.equals("from_collect_details_to_bot", botKey)) {
            // When StringUtils.isEmptyFlag(botData) holds, this branch does nothing.
            if (StringUtils.isEmptyFlag(botData)) {
                return;
            }
            if (chatFragment == null) {
                return;
            }
            try {
                // A missing page_type defaults to xiaozhi, so any value other than news or aiu
                // lands on the xiaozhi detail page.
                String page_type = new JSONObject(botData).optString("page_type", "xiaozhi");
                if (TextUtils.equals(page_type, "news")) {
                    chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_news", "router_from_collect_list_details_card_click", botData));
                } else if (TextUtils.equals(page_type, "aiu")) {
                    chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_aiu", "router_from_collect_list_details_card_click", botData));
                } else {
                    chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_xiaozhi", "router_from_collect_list_details_card_click", botData));
                }
            } catch (JSONException e) {
                Logger2.logError(logTag + " failed to handle collect goto bot. e:" + e.getMessage());
            }
        } else if (TextUtils.equals("go_to_collect_details", botKey)) {
            if (StringUtils.isEmptyFlag(botData)) {
                return;
            }
            if (chatFragment == null) {
                return;
            }
            chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_collect_list", "router_from_index_page_collect_tab_entry_click", botData));
        } else if (TextUtils.equals("from_tool_center_to_bot", botKey)) {
            if (StringUtils.isEmptyFlag(botData)) {
                return;
            }
            if (chatFragment == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(botData);
                String page_type = json.optString("page_type", "xiaozhi");
                if (TextUtils.equals(page_type, "news")) {
                    chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_news", "router_from_index_page_to_detail_to_bot_entry_click", botData));
                } else if (TextUtils.equals(page_type, "aiu") || json.optString("key").startsWith("aiu")) {
                    chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_aiu", "router_from_index_page_to_detail_to_bot_entry_click", botData));
                } else {
                    // For the remaining cases, ModelIdMatcher.isDeltaModel checks the key argument
                    // and picks the qingying or the xiaozhi page.
                    if (ModelIdMatcher.isDeltaModel(key)) {
                        chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_qingying", "router_from_index_page_to_detail_to_bot_entry_click", botData));
                    } else {
                        chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_xiaozhi", "router_from_index_page_to_detail_to_bot_entry_click", botData));
                    }
                }
            } catch (JSONException e) {
                // 数据解析失败时忽略
            }
        } else if (TextUtils.equals("homepage_to_text_to_text_bot", botKey)) {
            if (chatFragment != null) {
                chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_xiaozhi", "router_from_index_page_text_to_text_entry_click", botData));
            }
        } else if (TextUtils.equals("edit_community_prompt", botKey)) {
            if (chatFragment != null) {
                chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_xiaozhi", "router_from_index_page_card_click", botData));
            }
        } else if (TextUtils.equals("preset_community_prompt", botKey)) {
            if (chatFragment != null) {
                chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_xiaozhi", "router_from_index_page_text_to_image_entry_click", botData));
            }
        } else if (TextUtils.equals("aiu_community_prompt", botKey)) {
            if (chatFragment != null) {
                chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_aiu", "router_from_index_page_card_click", botData));
            }
        } else if (TextUtils.equals("news_community_prompt", botKey)) {
            if (chatFragment != null) {
                chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_news", "router_from_index_page_card_click", botData));
            }
        }

        if (TextUtils.equals("send_community_prompt", botKey)) {
            if (chatFragment != null) {
                // This case does not navigate. It delivers two events to the fragment directly,
                // the ai_type_info DataEvent first and then sendPrompt with botData as its
                // payload.
                chatFragment.onMoonEvent(new DataEvent("ai_type_info", "", 0));
                chatFragment.onMoonEvent(new TreeItem("sendPrompt", botData));
            }
        } else if (TextUtils.equals("history_record_to_bot_details", botKey)) {
            try {
                // Any exception from parsing or navigation here is caught and logged.
                String page_type = new JSONObject(botData).optString("page_type", "xiaozhi");
                if (TextUtils.equals(page_type, "news")) {
                    chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_news", "router_from_index_page_global_history_to_bot_details", botData));
                } else if (TextUtils.equals(page_type, "aiu")) {
                    chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_aiu", "router_from_index_page_global_history_to_bot_details", botData));
                } else {
                    chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_xiaozhi", "router_from_index_page_global_history_to_bot_details", botData));
                }
            } catch (Exception e) {
                Logger2.logError(logTag + " failed to handle header bot entry. e:" + e);
            }
        } else if (TextUtils.equals("from_intelligent_agent_share", botKey)) {
            // Navigates only when botData is non-empty and the fragment exists.
            if (!StringUtils.isEmptyFlag(botData)) {
                if (chatFragment != null) {
                    chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_xiaozhi", "router_from_index_page_to_detail_to_bot_entry_click", botData));
                    return;
                }
            }
        } else if (TextUtils.equals("flag_activity_fission", botKey)) {
            chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_xiaozhi", "router_from_activity_fission_chat_task", botData));
        }
    }

    /**
     * Overwrites each field only when its extra is present, so a new intent without bot_key keeps
     * the previous key.
     */
    public final void parseIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("bot_key")) {
                botKey = intent.getStringExtra("bot_key");
            }
            if (intent.hasExtra("bot_hai_pai_similar")) {
                botHaiPaiSimilar = intent.getBooleanExtra("bot_hai_pai_similar", false);
            }
            if (intent.hasExtra("bot_data")) {
                botData = intent.getStringExtra("bot_data");
            }
        }

        try {
            // Sets assistantId, which onCreate uses right after this call to look up the cached
            // background; here the cached URL is only logged.
            assistantId = new JSONObject(botData).optString("assistant_id", "");
            if (TextUtils.isEmpty(assistantId)) {
                Logger2.debug(logTag, " failed to previewShowAgentBg, agentId is empty.");
                return;
            }
            String backgroundUrl = AppCache.getInstance().getString(assistantId);
            Logger2.debug("janedoe", " agentId:" + assistantId + ", background:" + backgroundUrl);
        } catch (Exception e) {
            Logger2.error(logTag, " failed to previewShowAgentBg", e);
        }

        String msg = "janedoe2025 ChatPagerActivity initIntent called, botKey:" + botKey + ", {{botData}}:" + botData;
        Logger2.log(msg);
    }

    /**
     * Shows the cached background straight away, before the network fetch in loadAssistantPage
     * finishes.
     */
    public final void previewAgentBackground() {
        try {
            assistantId = new JSONObject(botData).optString("assistant_id", "");
            if (TextUtils.isEmpty(assistantId)) {
                Logger2.debug(logTag, " failed to previewShowAgentBg, agentId is empty.");
                return;
            }

            String backgroundUrl = AppCache.getInstance().getString(assistantId);
            Logger2.debug("janedoe", " agentId:" + assistantId + ", background:" + backgroundUrl);
            // An empty or missing cached URL only sets force-dark back to allowed.
            setBackgroundImage(backgroundUrl);
        } catch (Exception e) {
            Logger2.error(logTag, " failed to previewShowAgentBg", e);
        }
    }

    /**
     * Writes the assistant's fields into config and then routes. For the one fixed assistant ID
     * tested first, its description is also saved in AppConfig.
     */
    public final void buildBotDataAndRoute(Assistant assistant, String assistantId, JSONObject config, String preInputData) throws JSONException {
        if (TextUtils.equals("65940acff94777010aa6b796", assistantId)) {
            AppConfig.getInstance().saveAssistantDescription(assistant.getDescription());
        }

        // For example, an ID of abc gives the key assistant_abc.
        String bot_key = "assistant_" + assistantId;

        config.put("avatar", assistant.getAvatar());
        config.put("key", bot_key);
        config.put("title", assistant.getName());
        config.put("name", assistant.getName());
        config.put("user_nickname", assistant.getUser_nickname());
        config.put("assistant_info", assistant.toJSON());
        config.put("description", assistant.getDescription());     //描述
        config.put("preInputData", preInputData);
        config.put("forum_enabled", assistant.getForum_enabled());
        // botFrom and model_version are only filled with defaults when absent, so values sent with
        // the intent are kept.
        if (!config.has("botFrom")) {
            config.put("botFrom", "index_glms");
        }

        if (!config.has("model_version")) {
            config.put("model_version", "GLM-4");
        }

        // Stored before routing, because routeToBotByKey sends botData as its payload.
        botData = config.toString();
        routeToBotByKey(assistantId);
    }

    public final void setBackgroundImage(String backgroundUrl) {

        // With no URL, force-dark is allowed and the current image is left in place.
        if (TextUtils.isEmpty(backgroundUrl)) {
            applyForceDark(true);
            return;
        }

        // With an image, the system's force-dark is disallowed on the root view so it does not
        // recolor the content.
        applyForceDark(false);

        // Glide refuses to start a load for a destroyed activity, so loading stops here in that
        // case.
        if (ActivityChecker.isReleased(this)) {
            return;
        }

        // Loads a Bitmap using Glide's automatic disk cache; a successful load replaces the
        // background, and a failed one is only logged.
        Glide.with(this)
                .asBitmap()
                .load(backgroundUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        backgroundView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Logger2.warn(logTag, String.format("failed to load agent background, %s", backgroundUrl));
                    }
                });
    }

    /**
     * The cache is keyed by assistant ID and written after the image is set, so the next onCreate
     * and previewAgentBackground can use it. For example, a cached u1 and a server value u2 load
     * u2 and cache u2, while equal values, including two nulls, change nothing.
     */
    public final void updateAgentBackground(String assistantId, String background) {
        // 先判断背景是否有变化
        String oldBackground = AppCache.getInstance().getString(assistantId);
        if (TextUtils.equals(oldBackground, background)) {
            return;
        }

        setBackgroundImage(background);
        // 记录到缓存
        AppCache.getInstance().putString(assistantId, background);
    }

    public final void applyForceDark(boolean forceDark) {
        // 仅当 API 级别 >= 29 时生效
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // setForceDarkAllowed exists only from API 29, so older devices skip the call.
            rootView.setForceDarkAllowed(forceDark);
        }
    }

    @Override
    public void onBackPressed() {
        if (shouldInterceptBack()) {
            return;
        }
        // super.onBackPressed is not called, so the activity does not finish here; subscribers to
        // on_back_pressed handle the back press.
        EventBus.getDefault().post(new TreeItem("on_back_pressed"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Parsing and the night-mode choice happen before super.onCreate, so the delegate creates
        // the activity already in the chosen mode.
        parseIntent(getIntent());
        //如果有缓存的背景就启用夜间模式
        String backgroundUrl = AppCache.getInstance().getString(assistantId);
        if (!TextUtils.isEmpty(backgroundUrl)) {
            if (getDelegate().getLocalNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
                originalNightMode = getDelegate().getLocalNightMode();
                getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightModeOverridden = true;
            }
        }

        super.onCreate(savedInstanceState);
        setupFullscreenShow();
        setContentView(R.layout.activity_chat_pager);
        // Dark status-bar icons are used only while night mode is off.
        WindowUtils.setLightStatusBarEnabled(getWindow(), !DarkModeUtils.isNightModeActive(this));

        // Must run before the adapter is built so that fragments already holds the chat fragment.
        bindChatFragment();

        rootView = findViewById(R.id.layout_root);
        backgroundView = findViewById(R.id.iv_bg);
        viewPager = findViewById(R.id.pager_home);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // There is a single page, and swiping is turned off.
        viewPager.setSwipeEnabled(false);

        // Routing waits inside loadAssistantPage until the fragment's view exists.
        loadPageFromIntent();

        darkMode = DarkModeUtils.isNightModeActive(this);
        // Runs after rootView and backgroundView are found, because setBackgroundImage uses them.
        previewAgentBackground();
    }

    @Override
    public void onDestroy() {
        Logger2.debug("jdoe", "onDestroy called. OriginnightMode:" + originalNightMode + ", currentMode:" + getDelegate().getLocalNightMode());

        // Resets the mode only when this activity forced it.
        if (nightModeOverridden) {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        }

        super.onDestroy();
        // Removes any queued retry so it cannot run against a destroyed activity.
        if (mainHandler != null) {
            mainHandler.removeRunnable(loadPageRunnable);
        }
        if (AppConfig.getInstance().isChatDataEnabled() && ChatDataUtil.getInstance(this) != null) {
            ChatDataUtil.getInstance(this).removeInstance(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryEvent(HistoryEvent historyEvent) {
        // Uses the same page_type mapping as the history branch of routeToBotByKey, but takes the
        // event's config instead of botData; an empty action is ignored.
        String key = historyEvent.getAction();
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (TextUtils.equals(key, "history_record_to_bot_details")) {
            String configData = historyEvent.getHistoryConfig();
            Logger2.log(logTag + " recivce bot request , from history, configData:" + configData);
            try {
                String page_type = new JSONObject(configData).optString("page_type", "xiaozhi");
                if (TextUtils.equals(page_type, "news")) {
                    chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_news", "router_from_index_page_global_history_to_bot_details", configData));
                } else if (TextUtils.equals(page_type, "aiu")) {
                    chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_aiu", "router_from_index_page_global_history_to_bot_details", configData));
                } else {
                    chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_xiaozhi", "router_from_index_page_global_history_to_bot_details", configData));
                }
            } catch (JSONException e) {
                Logger2.logError(logTag + " failed to handle header bot entry. e:" + e);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(TreeItem event) {
        String name = event.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (name.equals("goto_community_pager")) {
            // Closes this screen when the community page is requested.
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is required so that loadPageFromIntent, which reads getIntent, sees the new
        // intent.
        setIntent(intent);
        parseIntent(intent);
        loadPageFromIntent();
    }

    @Override
    public void onPause() {
        Logger2.debug("darkMode123456", "onPause called. isDarkMode:" + DarkModeUtils.isNightModeActive(this) + ", followSystem:" + DarkModeUtils.isSystemNightMode(this));
        // Registration lasts only while resumed, so non-sticky events posted while paused never
        // reach this activity.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Pads keep their restored state. On phones, a restore is reported to analytics and the
        // whole process is restarted through ProcessPhoenix.
        if (DeviceUtils.isPad(ChatPagerActivity.this)) {
            return;
        }

        Analytics.getInstance().trackError("homepage", "chatpager_restart");
        ProcessPhoenix.triggerRebirth(this.getApplicationContext());
    }

    @Override
    public void onResume() {
        Logger2.debug("darkMode123456", "onResume called. isDarkMode:" + DarkModeUtils.isNightModeActive(this) + ", followSystem:" + DarkModeUtils.isSystemNightMode(this));

        EventBus.getDefault().register(this);
        super.onResume();
    }

    @Override
    public void onStop() {
        Logger2.debug("darkMode", "onStop called. ");
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onWxMiniFileEvent(FileListEvent fileEvent) {
        if (fileEvent.getFiles() != null && !fileEvent.getFiles().isEmpty()) {
            Logger2.log("--- chatPagerActivity 小程序 回传的文件个数 " + fileEvent.getFiles().size());

            // Hands the files on after 300 ms. The sticky event is removed only when the fragment
            // exists, so otherwise it is delivered again on the next registration.
            new MainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chatFragment != null) {
                        chatFragment.onWxMiniFileEvent(new TreeItem("set_wx_mini_file", JsonUtils.toJson(fileEvent.getFiles())));
                        EventBus.getDefault().removeStickyEvent(fileEvent);
                    }
                }
            }, 300);
        } else {
            // An empty or null file list only prompts the user to pick files.
            Logger2.log("--- homePagerActivity 小程序 回传的文件个数 为空");
            ToastUtils.showToastAsync("请选择文件");
        }
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets setStatusBarColor take effect. The UI flags
     * extend the layout under the status bar and hide the navigation bar in sticky immersive mode.
     */
    public final void setupFullscreenShow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

//         让内容延伸到状态栏和导航栏： 提升UI区域，状态栏图标对比度。
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // 全屏沉浸模式
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
