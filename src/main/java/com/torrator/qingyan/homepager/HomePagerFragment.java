/*
 * Hosts the home screen's swipeable pager of a chat page and a bot page, together with the top tab
 * bar, title bar, message badge and a promotional incentive animation. Child pages are found again
 * in the child FragmentManager or newly created, put in a list and handed to the pager adapter;
 * each page change then restyles the tabs, slides the tab indicator, stops speech on the chat page
 * and sends analytics. Navigation commands arrive as TreeItem and VoiceEvent objects over EventBus
 * while the fragment is resumed and are either handled here or forwarded to the chat page. The
 * message badge is refetched when the view is built, on MQTT notification events and after the
 * message center returns, while the activity info fetched in onCreate drives the incentive
 * animation and its click target.
 */
package com.torrator.qingyan.homepager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.bean.NotificationData;
import com.torrator.qingyan.bean.activity.ActivityInfo;
import com.torrator.qingyan.core.widget.dialog.ActivityDialogFragment;
import com.torrator.qingyan.core.widget.selecttext.SelectTextHelper;
import com.torrator.qingyan.home.HomeBotFragment;
import com.torrator.qingyan.home.MainPagerFragment;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.network.datasource.ChatGLMAnalysisDataSource;
import com.torrator.qingyan.network.mqtt.MqttManager;
import com.torrator.qingyan.setting.CWebviewActivity;
import com.torrator.qingyan.view.CustomViewPager;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppUtils;
import app.util.DarkModeUtils;
import app.util.MainHandler;
import app.util.WindowUtils;
import app.home.DeviceUtils;
import app.home.ScreenUtils;
import app.events.VoiceEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import logging.Logger2;
import adapter.HomePagerAdapter;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the two tab layouts, the history opener, the title icon, the
 * badge and the incentive animation, all wired up in initView.
 */
public class HomePagerFragment extends Fragment implements View.OnClickListener {
    public LinearLayout mainContent;
    public String logTag = "HomePagerFragment ";
    public CustomViewPager pager;
    /**
     * Page list shared with the adapter, in the order setupChildFragments fills it: index 0 is the
     * chat page and index 1 the bot page. The page indexes used throughout this class rely on that
     * order.
     */
    public List fragments = new ArrayList();
    public ImageView chatIcon;
    public ImageView chatNavIcon;
    public ImageView botIcon;
    public ImageView botNavIcon;
    public RelativeLayout botLayout;
    public RelativeLayout chatLayout;
    /**
     * Within this class it only ever moves from 0 to 1, the first time the bot page is selected.
     */
    public int tabIndex = 0;
    public HomePagerAdapter pagerAdapter;
    public HomeBotFragment botFragment;
    public MainPagerFragment chatPagerFragment;
    public View rootView;
    /**
     * Set just before a tab click changes the page and cleared at the end of onPageSelected, so
     * the analytics there can tell a click from a swipe.
     */
    public boolean fromTabClick;
    public LinearLayout historyOpenLayout;
    public ImageView titleIcon;//头部img
    public RelativeLayout homeTitleLayout;//头部
    public MainHandler delayedHandler = new MainHandler();
    /**
     * Posted again every 10 ms by refreshChatPagerWhenReady until the chat page has a view.
     */
    public Runnable lotteryRefreshTask = () -> {
        // 通知子fragment 更新
        refreshChatPagerWhenReady();
    };
    public ActivityInfo activityInfo;
    public LottieAnimationView incentiveAnimation;
    public ActivityResultLauncher<Intent> activityLauncher;
    public boolean tabletMode;
    /**
     * Copy of the configuration taken when the view is built, not a live reference.
     */
    public Configuration lastConfiguration;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_bot) {
            AppUtils.vibrate(AppContext.getInstance().getContext());
            fromTabClick = true;
            if (pager != null) {
                pager.setCurrentItem(1);
            }
        } else if (v.getId() == R.id.rl_chat) {
            AppUtils.vibrate(AppContext.getInstance().getContext());
            fromTabClick = true;
            if (pager != null) {
                pager.setCurrentItem(0);
            }
        } else if (v.getId() == R.id.ll_history_open_cm) {// 小程序 历史记录展开
            Analytics.getInstance().trackPf("cebianlan", "en_sdbar");
            if (getActivity() != null) {
                // Opens the host activity's sliding pane, the side bar that holds the history
                // list, when the pane exists.
                HomePagerActivity activity = (HomePagerActivity) getActivity();
                if (activity instanceof HomePagerActivity) {
                    SlidingPaneLayout slidingPaneLayout = activity.slidingPane;
                    if (slidingPaneLayout != null) {
                        slidingPaneLayout.openPane();
                    }
                }
            }
        } else if (v.getId() == R.id.iv_tltle || v.getId() == R.id.message_number) {
            // 用户未登录 跳转登录页面
            if (!AppConfig.getInstance().isLoggedIn()) {
                LoginActivity.gotoLoginActivity(getActivity());
                return;
            }
            // Launched through activityLauncher rather than startActivity, so that returning from
            // the message center reaches onLauncherResult and the badge is fetched again.
            Intent intent = new Intent(getActivity(), CWebviewActivity.class);
            intent.putExtra("url", AppConfig.getInstance().webBaseUrl + "messageCenter");
            intent.putExtra("is_show_more", true);
            intent.putExtra("title", "消息中心");
            activityLauncher.launch(intent);
        } else if (v.getId() == R.id.iv_points_incentive) {
            // Started without a result callback. getActivityUrl falls back to the default points
            // page when no activity URL is known.
            Intent intent = new Intent(getContext(), FullScreenWebViewContainerActivity.class);
            intent.putExtra("url", getActivityUrl());
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered during creation, because result launchers must be registered before the
        // fragment is started.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> onLauncherResult(result));
        // Observed with this fragment as lifecycle owner, so events stop arriving once it is
        // destroyed. A null stream simply means no subscription is made.
        if (MqttManager.getInstance().liveData() != null) {
            MqttManager.getInstance().liveData().observe(this, (data) -> onMqttEvent(data));
        }
        // Requested once per fragment instance rather than each time the view is rebuilt.
        loadActivityInfo();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If the first inflation throws, one more attempt is made; an exception from the second
        // attempt propagates to the caller.
        try {
            rootView = inflater.inflate(R.layout.fragment_home_pager, container, false);
        } catch (Exception e) {
            rootView = inflater.inflate(R.layout.fragment_home_pager, container, false);
        }
        initView(rootView);
        return rootView;
    }

    public final void initView(View view) {
        mainContent = view.findViewById(R.id.main_content);
        // Must run before the adapter is built, because the adapter receives the fragments list
        // that this call fills.
        setupChildFragments();
        pager = (CustomViewPager) view.findViewById(R.id.pager_home);
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side alive, more than the two pages setupChildFragments
        // supplies, so neither page's view is torn down while the other is shown.
        pager.setOffscreenPageLimit(3);
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll state change marks the data as stale unless refreshing is suppressed.
                // The refresh_data event consumes this flag later.
                if (!AppConfig.getInstance().isRefreshSuppressed()) {
                    AppConfig.getInstance().needRefreshData = true;
                }
                Logger2.debug(logTag + "onPageSelected : " + state);
            }

            @Override
            public void onPageSelected(int position) {
                // Closes any open text-selection popup before different page content is shown.
                if (SelectTextHelper.Companion.getCurrent() != null) {
                    SelectTextHelper.Companion.getCurrent().dismiss();
                }
                Logger2.debug(logTag + "onPageSelected : " + position);
                updateTabStyle(position, true);
                if (position == 0) {
                    // The keyboard is hidden only when returning to the chat page.
                    WindowUtils.hideKeyboard(getActivity(), getActivity());
                    // Stops speech and empties the input box, so the chat page is shown without
                    // leftover speech or text.
                    if (chatPagerFragment != null) {
                        chatPagerFragment.onMoonEvent(new TreeItem("stop_tts"));
                        chatPagerFragment.onMoonEvent(new TreeItem("clear_input_string"));
                    }
                    Map<String, String> ext = new HashMap<>();
                    ext.put("ct", "toptab_chat");
                    ext.put("extra", fromTabClick ? "click" : "slide");
                    Analytics.getInstance().trackPfWithParams("chat", ext);
                } else if (position == 1) {
                    // Records that the bot page has been visited at least once.
                    if (tabIndex == 0) {
                        tabIndex = 1;
                    }
                    if (chatPagerFragment != null) {
                        chatPagerFragment.onMoonEvent(new TreeItem("stop_tts"));
                    }
                    // Because this fragment is itself registered while resumed, this change_tab
                    // event also reaches its own onMoonEvent. No named branch there matches it, so
                    // a clone is forwarded to the chat page.
                    EventBus.getDefault().post(new TreeItem("change_tab"));

                    Map<String, String> ext = new HashMap<>();
                    ext.put("ct", "toptab_glms");
                    ext.put("extra", fromTabClick ? "click" : "slide");
                    Analytics.getInstance().trackPfWithParams("glms", ext);
                } else {
                    if (chatPagerFragment != null) {
                        chatPagerFragment.onMoonEvent(new TreeItem("stop_tts"));
                    }
                    EventBus.getDefault().post(new TreeItem("change_tab"));

                    Map<String, String> ext = new HashMap<>();
                    ext.put("ct", "toptab_square");
                    ext.put("extra", fromTabClick ? "click" : "slide");
                    Analytics.getInstance().trackPfWithParams("square", ext);
                }
                fromTabClick = false;
            }
        });
        chatIcon = (ImageView) view.findViewById(R.id.iv_chat);
        chatNavIcon = (ImageView) view.findViewById(R.id.iv_chat_nav);
        botIcon = (ImageView) view.findViewById(R.id.iv_bot);
        botNavIcon = (ImageView) view.findViewById(R.id.iv_bot_nav);
        botLayout = (RelativeLayout) view.findViewById(R.id.rl_bot);
        botLayout.setOnClickListener(this);
        chatLayout = view.findViewById(R.id.rl_chat);
        chatLayout.setOnClickListener(this);
        pager.setSwipeEnabled(true);
        historyOpenLayout = view.findViewById(R.id.ll_history_open_cm);
        historyOpenLayout.setOnClickListener(this);
        homeTitleLayout = view.findViewById(R.id.rl_home_title);
        messageNumber = view.findViewById(R.id.message_number);
        titleIcon = view.findViewById(R.id.iv_tltle);
        messageNumber.setOnClickListener(this);
        titleIcon.setOnClickListener(this);
        incentiveAnimation = view.findViewById(R.id.iv_points_incentive);
        incentiveAnimation.setOnClickListener(this);

        // Applies the chat page styling without the indicator animation, since no tab is being
        // left.
        updateTabStyle(0, false);
        if (chatPagerFragment != null) {
            // Attaches the chat page, waiting for its view if it has not been created yet.
            refreshChatPagerWhenReady();
        }
        lastConfiguration = new Configuration(getResources().getConfiguration());
        tabletMode = DarkModeUtils.isNightModeActive(getActivity());
        mainContent.setFitsSystemWindows(true);
        refreshNotifications();
    }

    public final void refreshNotifications() {
        loadMessageBadge();
    }

    /**
     * Only MQTT events of the notification_feeds business type trigger a badge reload; null events
     * are ignored.
     */
    private void onMqttEvent(MqttManager.MqttEvent data) {
        if (data == null) return;
        if (TextUtils.equals("notification_feeds", data.bizType)) {
            loadMessageBadge();
        }
    }

    private void onLauncherResult(ActivityResult result) {
        refreshNotifications();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Polls until the chat page's view exists: while getView returns null, the task posts itself
     * again 10 ms later. Once the view exists, any pending copy is removed and attachMainFragment
     * runs. Example: if the view appears 25 ms after the first call, the task runs at about 10, 20
     * and 30 ms and attaches on the third run.
     */
    public final void refreshChatPagerWhenReady() {
        if (chatPagerFragment.getView() == null) {
            delayedHandler.postDelayed(lotteryRefreshTask, 10);
            return;
        }
        delayedHandler.removeRunnable(lotteryRefreshTask);
        chatPagerFragment.attachMainFragment();
    }

    public final void loadActivityInfo() {
        // The callback stores the result even when it is null. A null result changes nothing on
        // screen, an ended reward hides the animation, and otherwise the animation is shown and
        // updated, with a dialog only when a toast type is present.
        ChatGLMAnalysisDataSource.INSTANCE.fetchActivityInfo("zhiqi_star", new AMRetrofitCallback<ActivityInfo>() {
            public void onActivityInfoLoaded(ActivityInfo info) {
                activityInfo = info;
                if (activityInfo == null) return;

                if (activityInfo.getReward_ended()) {
                    incentiveAnimation.setVisibility(View.GONE);
                } else {
                    incentiveAnimation.setVisibility(View.VISIBLE);
                    String popupType = activityInfo.toastType();
                    updateLotteryView();
                    if (!TextUtils.isEmpty(popupType)) {
                        // The dialog is shown with this fragment as its parent, for the same
                        // activity key that was fetched.
                        ActivityDialogFragment.showInParent(HomePagerFragment.this, popupType, "zhiqi_star");
                    }
                }
            }

            @Override
            public void success(ActivityInfo aInfo) {
                onActivityInfoLoaded(aInfo);
            }

            @Override
            public void failed(int error, String errorMsg) {
                Logger2.error(logTag, "failed to fetchActivityInfo, errorCode:" + error + ", errorMsg:" + errorMsg);
                // On failure the incentive entry is hidden, so it never points at an activity that
                // was not loaded.
                incentiveAnimation.setVisibility(View.GONE);
            }
        });
    }

    public final void setupChildFragments() {
        FragmentManager mgr = getChildFragmentManager();
        if (mgr == null) return;
        // Cleared first, so that building the view again does not append duplicate pages.
        fragments.clear();
        // After recreation the child FragmentManager already holds the restored pages. Reusing
        // them keeps the adapter from getting a second copy of each page.
        List<Fragment> list = mgr.getFragments();

        for (Fragment fragment : list) {
            if (fragment instanceof MainPagerFragment) {
                chatPagerFragment = (MainPagerFragment) fragment;
            } else if (fragment instanceof HomeBotFragment) {
                botFragment = (HomeBotFragment) fragment;
            }
        }

        if (chatPagerFragment == null) {
            chatPagerFragment = MainPagerFragment.newInstance();
        }

        if (botFragment == null) {
            botFragment = HomeBotFragment.newInstance();
        }

        // The order of these two adds defines the page indexes: chat is 0 and bot is 1.
        fragments.add(chatPagerFragment);
        fragments.add(botFragment);
    }

    public void setCurrentPage(int index) {
        if (pager == null) {
            return;
        }
        pager.setCurrentItem(index);
    }

    /**
     * 打开池塘页
     */
    public void showBotPage() {
        if (pager == null) {
            return;
        }
        if (pager.getAdapter() != null) {
            pager.setCurrentItem(1);
        }
    }

    /**
     * 刷新 池塘 bot
     */
    public void refreshBotTab() {
        if (pager == null) {
            return;
        }
        if (pager.getAdapter() != null) {
            // The bot page is only notified when it is the page currently shown.
            if (pager.getCurrentItem() == 1) {
                botFragment.notifyVisibleIfReady();
            }

        }
    }

    public final void updateLotteryView() {
        if (activityInfo == null) {
            incentiveAnimation.setVisibility(View.GONE);
            return;
        }
        boolean isLottery = activityInfo.getCan_lottery();
        incentiveAnimation.setVisibility(View.VISIBLE);
        // Chooses the gift animation when a lottery is available and the star animation otherwise.
        String path = isLottery ? "zp_business_activity_gift.json" : "zp_business_activity_star.json";
        incentiveAnimation.setAnimation(path);
        // Loops without end until the view is hidden or the animation is replaced.
        incentiveAnimation.setRepeatCount(ValueAnimator.INFINITE);
        incentiveAnimation.playAnimation();
    }

    /**
     * 处理跳转指令页面
     */
    public void handleNavigationEvent(TreeItem data) {
        // Not an EventBus subscriber; callers pass the event in directly. Input and file events
        // switch to page 0 before forwarding, so the content lands on the visible chat page.
        // navigate_to_4o and set_wx_mini_file are forwarded without changing the page.
        String name = data.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (name.equals("set_input_text")) {
            if (pager != null) {
                pager.setCurrentItem(0);
                if (chatPagerFragment != null) {
                    chatPagerFragment.onMoonEvent(new TreeItem("set_input_text", data.getDescription()));
                }
            }
        } else if (name.equals("set_input_image")) {
            if (pager != null) {
                pager.setCurrentItem(0);
                if (chatPagerFragment != null) {
                    chatPagerFragment.onMoonEvent(new TreeItem("set_input_image", data.getDescription()));
                }
            }
        } else if (name.equals("navigate_to_4o")) {
            if (chatPagerFragment != null) {
                chatPagerFragment.onMoonEvent(data);
            }
        } else if (name.equals("set_wx_mini_file")) {
            if (chatPagerFragment != null) {
                chatPagerFragment.onMoonEvent(data);
            }
        } else if (name.equals("set_wx_conversation_file") || name.equals("set_system_file_uri")) {
            if (chatPagerFragment != null) {
                if (pager != null) {
                    pager.setCurrentItem(0);
                }
                chatPagerFragment.onMoonEvent(data);
            }
        } else if (name.equals("set_activity_fission")) {
            if (chatPagerFragment != null) {
                if (pager != null) {
                    pager.setCurrentItem(0);
                }
                chatPagerFragment.onMoonEvent(data);
            }
        }
    }

    /**
     * 处理 TreeItem 跳转页面指令
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(TreeItem data) {
        // Delivered on the main thread, and only between onResume and onPause while the fragment
        // is registered. Names handled here switch pages or toggle swiping; every other name is
        // forwarded as a clone to the chat page.
        Logger2.info("jdoe2024 HomePagerActivity onMoonEvent event:" + data.getName());
        String name = data.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (TextUtils.equals(name, "op_community_pager_slide")) {
            if (pager == null) return;
            String desc = data.getDescription();
            // Any description other than open or close leaves swiping as it is.
            if (TextUtils.equals(desc, "open")) {
                pager.setSwipeEnabled(true);
            } else if (TextUtils.equals(desc, "close")) {
                pager.setSwipeEnabled(false);
            }
        } else if (TextUtils.equals(name, "back_to_chat_pager")) {
            if (pager == null) return;
            // Looks up the chat page's position instead of assuming it. With the list built by
            // setupChildFragments, the position is 0.
            int index = fragments.indexOf(chatPagerFragment);
            pager.setCurrentItem(index);
        } else if (name.equals("goto_community_pager")) {
            pager.setCurrentItem(0);
        } else if (name.equals("goto_chat_viewpager")) {
            pager.setCurrentItem(1);
        } else if (name.equals("goto_community")) {
            // Only switches when the adapter reports more than two pages.
            if (pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 2) {
                pager.setCurrentItem(2);
            }
        } else if (name.equals("goto_chat")) {
            pager.setCurrentItem(0);
        } else if (name.equals("goto_agent")) {
            pager.setCurrentItem(1);
        } else if (name.equals("goto_agent_center")) {
            AppUtils.vibrate(AppContext.getInstance().getContext());
            pager.setCurrentItem(1);
            if (botFragment != null) {
                botFragment.onMoonEvent(new TreeItem("goto_agent_center"));
            }
        } else if (name.equals("refresh_data")) {
            // Consumes the stale flag set while scrolling, so each time the flag is set the chat
            // page refreshes at most once.
            if (chatPagerFragment != null && AppConfig.getInstance().needRefreshData) {
                AppConfig.getInstance().needRefreshData = false;
                chatPagerFragment.onMoonEvent(new TreeItem("refresh_data"));
            }
        } else if (name.equals("change_input_tab")) {
            if (chatPagerFragment != null) {
                chatPagerFragment.onMoonEvent(new TreeItem("change_input_tab"));
            }
        } else if (chatPagerFragment != null) {
            // Forwards a clone rather than the posted event object, which other subscribers may
            // also receive.
            chatPagerFragment.onMoonEvent(data.clone());
        }
    }

    /**
     * 更新标签选中样式及背景色，isAnima 为 true 时播放图标切换动画
     */
    public final void updateTabStyle(int position, boolean isAnima) {
        // Only positions 0 and 1 change anything; other positions leave the current styling in
        // place. The selected tab icon is fully opaque and the other one is drawn at 0.7 alpha.
        if (position == 0) {
            chatIcon.setAlpha(1f);
            botIcon.setAlpha(0.7f);
            if (isAnima) {
                // The first argument is the indicator being revealed and the second the one being
                // hidden.
                crossfadeIcons(chatNavIcon, botNavIcon);
            }
            boolean isNight = DarkModeUtils.isNightModeActive(AppContext.getInstance().getContext());
            if (isNight) {
                mainContent.setBackgroundColor(Color.parseColor("#28292F"));
            } else {
                mainContent.setBackgroundResource(R.color.home_bg_color);
                // In light mode the chat page background is white on a pad and a fixed tint on
                // other devices.
                if (DeviceUtils.isPad(getActivity())) {
                    mainContent.setBackgroundResource(R.color.white);
                } else {
                    mainContent.setBackgroundColor(Color.parseColor("#F0F1FF"));
                }
            }
        } else if (position == 1) {
            chatIcon.setAlpha(0.7f);
            botIcon.setAlpha(1f);
            if (isAnima) {
                crossfadeIcons(botNavIcon, chatNavIcon);
            }
            boolean isNight = DarkModeUtils.isNightModeActive(AppContext.getInstance().getContext());
            if (isNight) {
                mainContent.setBackgroundColor(Color.parseColor("#101010"));
            } else {
                mainContent.setBackgroundResource(R.color.white);
            }
        }
    }

    public void crossfadeIcons(ImageView startImageView, ImageView endImageView) {
        // animateViewSwap takes its views in the order (hidden, revealed), so the arguments are
        // swapped here.
        animateViewSwap(endImageView, startImageView);
    }


    /**
     * The outgoing view slides toward the incoming view's screen position and fades out, while the
     * incoming view starts over the outgoing one and slides back into its own place as it fades
     * in. This makes the indicator appear to travel between the tabs.
     */
    public final void animateViewSwap(View endView, View startView) {
        int[] startLocation = new int[2];
        int[] endLocation = new int[2];
        // startLocation receives the outgoing view's position and endLocation the incoming view's,
        // so deltaX is the incoming x minus the outgoing x.
        endView.getLocationOnScreen(startLocation);
        startView.getLocationOnScreen(endLocation);

        // Example: with the outgoing view at x=300 and the incoming view at x=100, deltaX is -200.
        // The incoming view starts shifted by +200 and moves to 0, while the outgoing view moves
        // from 0 to -200 and fades out.
        float deltaX = endLocation[0] - startLocation[0];
        // 设置起始视图的初始位置和可见性
        endView.setTranslationX(0);
        endView.setAlpha(1f);
        endView.setVisibility(View.VISIBLE);

        // 设置目标视图的初始位置和可见性
        startView.setAlpha(0);
        startView.setTranslationX(-deltaX); // 从起始视图的屏幕位置开始
        startView.setVisibility(View.VISIBLE);

        ObjectAnimator endMoveAnim = ObjectAnimator.ofFloat(endView, "translationX", 0, deltaX);
        ObjectAnimator endFadeOutAnim = ObjectAnimator.ofFloat(endView, "alpha", 1, 0);
        ObjectAnimator startMoveAnim = ObjectAnimator.ofFloat(startView, "translationX", -deltaX, 0);
        ObjectAnimator startFadeInAnim = ObjectAnimator.ofFloat(startView, "alpha", 0, 1);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(endMoveAnim, endFadeOutAnim, startMoveAnim, startFadeInAnim);
        // All four animations run together for 200 ms at a constant rate.
        animSet.setDuration(200);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end the outgoing view is hidden and its translation reset, so a later
                // swap starts from its laid-out position. INVISIBLE keeps its space in the layout.
                startView.setVisibility(View.VISIBLE);
                endView.setVisibility(View.INVISIBLE);
                endView.setTranslationX(0f);
            }
        });
        animSet.start();
    }


    /**
     * Badge view next to the title icon. Clicking it opens the message center, just as clicking
     * the title icon does.
     */
    public TextView messageNumber;


    /**
     * 消息角标信息
     */
    public final void loadMessageBadge() {
        // No fetch is made for logged-out users, so the badge keeps whatever state it had.
        if (!AppConfig.getInstance().isLoggedIn()) {
            return;
        }
        AMServer.getMessageBadge(new AMRetrofitCallback<NotificationData>() {
            @Override
            public void success(NotificationData notificationData) {
                if (notificationData != null) {
                    setMessageBadge(notificationData.getBadge());
                }
            }

            @Override
            public void failed(int code, String message) {
            }
        });

    }

    /**
     * 头部角标数字
     */
    public final void setMessageBadge(String badge) {
        // A null or empty badge hides the view. Otherwise the view is shown and its size depends
        // on the badge-number setting and on the text length.
        if (!TextUtils.isEmpty(badge)) {
            messageNumber.setVisibility(View.VISIBLE);
            boolean gridStyUi = AppConfig.getInstance().isBadgeNumberEnabled();
            // With badge numbers disabled, a 10 dp dot without text is shown, whatever the count.
            if (!gridStyUi) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageNumber.getLayoutParams();
                layoutParams.width = ScreenUtils.dp2px(10f);
                layoutParams.height = ScreenUtils.dp2px(10f);
                layoutParams.topMargin = ScreenUtils.dp2px(13f);
                layoutParams.rightMargin = ScreenUtils.dp2px(16f);
                messageNumber.setLayoutParams(layoutParams);
                messageNumber.setBackgroundResource(R.drawable.shape_message_number_oval);
                messageNumber.setText("");
            } else {
                // A single character gets a 16 dp circle.
                if (badge.length() == 1) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageNumber.getLayoutParams();
                    layoutParams.width = ScreenUtils.dp2px(16f);
                    layoutParams.height = ScreenUtils.dp2px(16f);
                    layoutParams.topMargin = ScreenUtils.dp2px(8f);
                    layoutParams.rightMargin = ScreenUtils.dp2px(12f);
                    messageNumber.setLayoutParams(layoutParams);
                    messageNumber.setBackgroundResource(R.drawable.shape_message_number_oval);
                    messageNumber.setText(badge);
                } else if (badge.length() > 1) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageNumber.getLayoutParams();
                    // Two characters get a 22 dp pill with a 10 dp right margin. Three or more,
                    // such as "99+", get a 28 dp pill with a 5 dp margin, so the wider pill still
                    // lines up with the title icon.
                    layoutParams.width = badge.length() == 2 ? ScreenUtils.dp2px(22f) : ScreenUtils.dp2px(28f);
                    layoutParams.height = ScreenUtils.dp2px(16f);
                    layoutParams.topMargin = ScreenUtils.dp2px(8f);
                    layoutParams.rightMargin = badge.length() > 2 ? ScreenUtils.dp2px(5f) : ScreenUtils.dp2px(10f);
                    messageNumber.setLayoutParams(layoutParams);
                    messageNumber.setBackgroundResource(R.drawable.shape_message_number_recatngle);
                    messageNumber.setText(badge);
                }
            }
        } else {
            messageNumber.setVisibility(View.GONE);
        }
    }

    public void notifyChatPagerRefresh() {
        if (chatPagerFragment != null) {
            // Forwards the resume to the chat page when that page exists.
            chatPagerFragment.resumeMainFragment();
        }

    }


    @Override
    public void onResume() {
        // EventBus rejects a second registration of the same subscriber, so this check lets
        // onResume run repeatedly.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        super.onResume();
    }


    @Override
    public void onPause() {
        // The matching check keeps unregister from running for a subscriber that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    /**
     * Falls back to the default points URL when no activity info was loaded or its URL is empty.
     */
    public final String getActivityUrl() {
        if (activityInfo == null) {
            return ApiUrls.getZhiqiPointsUrl();
        }
        if (TextUtils.isEmpty(activityInfo.getActivity_url())) {
            return ApiUrls.getZhiqiPointsUrl();
        } else {
            return activityInfo.getActivity_url();
        }
    }

    public void notifyChatPagerPaused() {
        if (chatPagerFragment != null) {
            // Forwards the pause request to the chat page when that page exists.
            chatPagerFragment.schedulePause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(VoiceEvent data) {
        // Voice input events toggle the title bar, the background and swiping together, so the
        // pager cannot be swiped while voice input is open.
        String name = data.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (name.equals("close_voice_input_view")) {
            // Closing voice input shows the title again, restores the home background and lets the
            // pager swipe again.
            homeTitleLayout.setVisibility(View.VISIBLE);
            mainContent.setBackgroundResource(R.color.home_bg_color);
            pager.setSwipeEnabled(true);
        } else if (name.equals("home_open_start_voice_input_view")) {
            // Opening voice input hides the title, darkens the background and locks the pager on
            // its current page.
            homeTitleLayout.setVisibility(View.GONE);
            mainContent.setBackgroundResource(R.color.voice_fragement_dark_bg);
            pager.setSwipeEnabled(false);
        }
    }
}
