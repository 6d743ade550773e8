/*
 * Shows one ChatPagerDarModeFragment in a pager that cannot be swiped, under a forced night theme,
 * and opens the assistant page described by the launching intent. onCreate sends a logged-out user
 * to login; otherwise it builds the pager, reads bot_key and bot_data from the intent, and calls
 * navigateToBotFromData. That method retries every 10 ms until the fragment has a view. For
 * launches marked native it first fetches assistant details and merges them into the stored JSON.
 * routeToBotDetail then picks a router action from the assistant id, page_type or key. EventBus
 * delivery lasts from onResume to onPause.
 */
package com.torrator.qingyan.homepager;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.bean.agent.Assistant;
import com.torrator.qingyan.home.ChatDataUtil;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.AssistantDataSource;
import com.torrator.qingyan.view.CustomViewPager;

import app.util.AppConfig;
import app.util.AppContext;
import app.util.MainHandler;
import app.util.ModelIdMatcher;
import app.util.ToastUtils;
import app.home.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import logging.Logger2;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.router.NavigationParams;

import adapter.HomePagerAdapter;

import org.greenrobot.eventbus.Subscribe;

/**
 * 暗黑模式专用Activity
 * <p>
 * 强制以夜间主题显示聊天页
 */
public class ChatPagerDarkModeActivity extends BaseActivity {
    public String logTag = "ChatPagerDarkModeActivity ";

    public CustomViewPager viewPager;
    /**
     * Holds exactly one entry, the chat fragment, once initFragments has run.
     */
    public List<Fragment> fragmentList = new ArrayList<>();
    public HomePagerAdapter pagerAdapter;
    /**
     * Reused from the fragment manager after recreation and created new only on a fresh start.
     */
    public ChatPagerDarModeFragment chatFragment;

    /**
     * Shared by every retry; onDestroy removes the pending retry from it so none runs after the
     * activity is gone.
     */
    public MainHandler handler = new MainHandler();
    public String botKey;
    /**
     * Starts as the raw intent JSON and is replaced by the enriched JSON after a successful native
     * lookup; every route passes this string as its extras.
     */
    public String botData;
    /**
     * A single Runnable instance is kept so that removeRunnable can cancel exactly the retry that
     * was posted.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            navigateToBotFromData();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag already holds while the base class's onCreate
        // runs.
        currentPageIsForceDark = true;

        super.onCreate(savedInstanceState);

        // A logged-out user gets only the login flow; no content view, pager or navigation is set
        // up.
        if (!AppConfig.getInstance().isLoggedIn()) {
            LoginActivity.initVerifyAndLogin(this, true);
        } else {
            // Applied before setContentView so that the layout is inflated with the night theme.
            setTheme(R.style.QingyingNightTheme);

            setContentView(R.layout.activity_chat_pager_dark_mode);

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.qingying_black));

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            AppConfig.getInstance().setScreenDensity(dm.density);

            initFragments();

            viewPager = (CustomViewPager) findViewById(R.id.pager_home);
            viewPager.setBackgroundColor(getColor(R.color.qingying_black));
            pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragmentList);
            viewPager.setAdapter(pagerAdapter);
            // With a single page and swiping turned off, the chat page is the only one ever
            // visible.
            viewPager.setCurrentItem(0);

            viewPager.setSwipeEnabled(false);

            initIntent();
        }
    }

    /**
     * After recreation the manager already holds a restored ChatPagerDarModeFragment, which is
     * found by type and reused so that no second copy is added. The list is cleared first, so
     * calling this again still leaves one entry.
     */
    public final void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        fragmentList.clear();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof ChatPagerDarModeFragment) {
                chatFragment = (ChatPagerDarModeFragment) fragment;
            }
        }

        if (chatFragment == null) {
            chatFragment = ChatPagerDarModeFragment.newInstance();
        }

        fragmentList.add(chatFragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeRunnable(retryRunnable);
        }
        // The shared chat data helper is released only when chat data is enabled and an instance
        // exists.
        if (AppConfig.getInstance().isChatDataEnabled() && ChatDataUtil.getInstance(this) != null) {
            ChatDataUtil.getInstance(this).removeInstance(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(TreeItem event) {
        String action = event.getName();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Asking to go to the community pager closes this activity; any other name is ignored.
        if (action.equals("goto_community_pager")) {
            finish();
        }
    }

    /**
     * Extras are read only when present, so missing ones leave the fields null. Navigation still
     * runs and then shows the failure toast, because a null bot_key never matches.
     */
    public void initIntent() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("bot_key")) {
                botKey = getIntent().getStringExtra("bot_key");
            }
            if (getIntent().hasExtra("bot_data")) {
                botData = getIntent().getStringExtra("bot_data");
            }
        }
        Logger2.log("janedoe2025 ChatPagerDarkModeActivity initIntent called, botKey:" + botKey + ", botData:" + botData);

        navigateToBotFromData();
        parseAndShowFloatBackBtn(getIntent());
    }

    public void navigateToBotFromData() {
        // Until the fragment view exists, the same runnable is reposted every 10 ms, e.g. a view
        // that appears after 30 ms passes on about the third retry.
        if (chatFragment.getView() == null) {
            handler.postDelayed(retryRunnable, 10L);
            return;
        }

        // Once the view exists, any retry still queued is cancelled so routing is not repeated.
        handler.removeRunnable(retryRunnable);
        // Only this one bot_key value proceeds; any other value, including null, shows the failure
        // toast and stops.
        if (!TextUtils.equals("from_tool_center_to_bot", botKey)) {
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "进入智能体失败！");
            return;
        }
        // botData that StringUtils.isEmptyFlag treats as empty, or JSON that does not parse, also
        // ends in the failure toast.
        if (!StringUtils.isEmptyFlag(botData)) {
            if (chatFragment != null) {
                try {
                    JSONObject botJson = new JSONObject(botData);
                    String assistantId = botJson.optString("assistant_id", "");

                    String navigateFrom = botJson.optString("navigate_from", "");
                    // Only native launches fetch assistant details; any other navigate_from routes
                    // straight away with the given JSON.
                    if (TextUtils.equals(navigateFrom, "native")) {
                        // Both a failed request and a null result fall back to routing with the
                        // unmerged JSON, so the page still opens.
                        AssistantDataSource.INSTANCE.getAssistant(assistantId, new AMRetrofitCallback<Assistant>() {
                            @Override
                            public void success(Assistant data) {
                                handleAssistant(data);
                            }

                            @Override
                            public void failed(int errorCode, String msg) {
                                routeToBotDetail(botJson, assistantId);
                            }

                            public void handleAssistant(Assistant data) {
                                if (data == null) {
                                    routeToBotDetail(botJson, assistantId);
                                    return;
                                }

                                final String PREFIX_ASSISTANT_KEY = "assistant_";
                                // The key is the prefix plus the id, e.g. id 42 gives
                                // assistant_42.
                                String assistantKey = PREFIX_ASSISTANT_KEY + assistantId;
                                try {
                                    botJson.put("avatar", data.getAvatar());
                                    botJson.put("key",assistantKey);
                                    botJson.put("model_version", "GLM-4");
                                    botJson.put("title", data.getName());
                                    botJson.put("name", data.getName());
                                    botJson.put("user_nickname", data.getUser_nickname());
                                    botJson.put("botFrom", "index_glms");
                                    botJson.put("assistant_info", data.toJSON());

                                    // botData is updated before routing because routeToBotDetail
                                    // passes botData, not botJson, as the navigation extras.
                                    ChatPagerDarkModeActivity.setBotData(ChatPagerDarkModeActivity.this, botJson.toString());

                                    routeToBotDetail(botJson, assistantId);
                                } catch (JSONException e) {
                                    routeToBotDetail(botJson, assistantId);
                                }
                            }
                        });
                    } else {
                        routeToBotDetail(botJson, assistantId);
                    }
                } catch (JSONException e) {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "进入智能体失败！");
                }
            } else {
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "进入智能体失败！");
            }
        } else {
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "进入智能体失败！");
        }
    }

    /**
     * Finishes the activity if the chat fragment is null, detached or has no context. Otherwise
     * the action is chosen in priority order: a delta model id, then page_type news, then
     * page_type aiu or a key starting with aiu, and otherwise the xiaozhi page. All four share one
     * from value, so botJson only affects which action is chosen.
     */
    public final void routeToBotDetail(JSONObject botJson, String assistantId) {
        if (chatFragment == null) {
            finish();
            return;
        }
        if (chatFragment.isDetached()) {
            finish();
            return;
        }
        if (chatFragment.getContext() == null) {
            finish();
            return;
        }

        // A missing page_type defaults to xiaozhi, e.g. {"key":"aiu_1"} with a non-delta id still
        // reaches the aiu branch through its key.
        String pageType = botJson.optString("page_type", "xiaozhi");
        if (ModelIdMatcher.isDeltaModel(assistantId)) {
            chatFragment.navigateToIntelligentAgent(new NavigationParams(
                    "bot_details_qingying",
                    "router_from_index_page_to_detail_to_bot_entry_click",
                    botData
            ));
        } else if (TextUtils.equals(pageType, "news")) {
            chatFragment.navigateToIntelligentAgent(new NavigationParams(
                    "bot_details_news",
                    "router_from_index_page_to_detail_to_bot_entry_click",
                    botData
            ));
        } else if (TextUtils.equals(pageType, "aiu")
                || botJson.optString("key").startsWith("aiu")) {
            chatFragment.navigateToIntelligentAgent(new NavigationParams(
                    "bot_details_aiu",
                    "router_from_index_page_to_detail_to_bot_entry_click",
                    botData
            ));
        } else {
            chatFragment.navigateToIntelligentAgent(new NavigationParams(
                    "bot_details_xiaozhi",
                    "router_from_index_page_to_detail_to_bot_entry_click",
                    botData
            ));
        }
    }

    @Override
    public void onBackPressed() {
        // shouldInterceptBack may consume the press first. Otherwise a normal back runs unless
        // sharing is on, a ChatDataUtil instance exists and its recommendation was cancelled; in
        // that case a cancle_share event is posted instead of leaving.
        if (shouldInterceptBack()) return;

        if (!AppConfig.getInstance().isSharing() || ChatDataUtil.getInstance(this) == null
                || !ChatDataUtil.getInstance(this).recommendCanceled) {
            super.onBackPressed();
        } else {
            EventBus.getDefault().post(new TreeItem("cancle_share"));
        }
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, mirroring onResume, which registers before
        // super.onResume.
        EventBus.getDefault().unregister(this);
        super.onPause();

        // Get the status bar color
        int statusBarColor = getWindow().getStatusBarColor();

        // Convert color to a string in hex format
        String colorString = Integer.toHexString(statusBarColor);

        // Status bar color logged as ARGB hex, e.g. ff000000 for opaque black.
        Logger2.logWithTag("StatusBarColor", "Current status bar color: " + colorString + "\nthis:" + this);
    }

    @Override
    public void onResume() {
        EventBus.getDefault().register(this);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The night-mode bit is read only for logging; the theme set in onCreate is not changed
        // here.
        boolean isSystemPalette = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        boolean hasFocus = hasWindowFocus();
        Logger2.log(logTag + "onConfigurationChanged: " + newConfig.uiMode + ", is dark: " + isSystemPalette + ", " + hasFocus);

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Static setter used by the assistant callback to store the enriched JSON on the activity.
     */
    public static void setBotData(ChatPagerDarkModeActivity activity, String jsonStr) {
        activity.botData = jsonStr;
    }

    /**
     * Static wrapper that lets outside code route a bot JSON through this activity's fragment
     * checks.
     */
    public static void callRouteToBotDetail(ChatPagerDarkModeActivity activity, JSONObject botJson, String assistantId) {
        activity.routeToBotDetail(botJson,assistantId);
    }
}
