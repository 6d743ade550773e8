/*
 * Lets the user edit voice-call settings: two interrupt toggles, a voice type, and a digital-human
 * actor picked from a pager that loops in both directions. onCreate binds views and listeners,
 * then takes a LiveConfigData from the launching Intent or fetches it from the server.
 * applyConfigToViews copies that config into clickInterrupt, aloudInterrupt, currentVoiceType and
 * actorId, and every control then edits those fields. After each edit, updateConfirmState compares
 * the fields with the loaded config so confirm is enabled only when something differs. Confirm
 * sends the fields to the server and closes the screen on success.
 */
package com.torrator.qingyan.call;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import actor.DigitalHumanItem;
import actor.VoiceItemProvider;

import com.torrator.qingyan.bean.tts.VoiceType;
import com.torrator.qingyan.bean.voicecall.LiveConfigData;
import com.torrator.qingyan.call.View.BreakItemView;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.LiveCallDataSource;

import digitalhuman.DigitalHumanPagerAdapter;

import app.dialog.LoadingDialogManager;
import app.home.ScreenUtils;
import app.ui.timbre.VoiceTypeListAdapter;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.MainHandler;
import app.util.ToastUtils;
import app.util.WindowUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;
import player.MediaPlayerImpl;
import player.PlayerListener;
import player.PlayerListeners;

public class Video4oSettingActivity extends AppCompatActivity {

    private TextView confirmButton;
    private TextView cancelButton;
    private ImageView backButton;
    private RecyclerView voiceTypeList;
    private TextView voiceTypeLabel;
    private BreakItemView clickInterruptView;
    private BreakItemView voiceInterruptView;
    private ViewPager2 digitalHumanPager;
    private LinearLayout indicatorLayout;
    private ImageView leftButton;
    private ImageView rightButton;
    private boolean clickInterrupt = false;
    private boolean aloudInterrupt = false;
    private VoiceType currentVoiceType;
    private VoiceTypeListAdapter voiceTypeAdapter;
    private MediaPlayerImpl audioPlayer;
    private String actorId;
    private LiveConfigData liveConfig;
    private DigitalHumanPagerAdapter pagerAdapter;
    private List<DigitalHumanItem> voiceList;
    private boolean autoSelect = true;

    /**
     * Shows a loading dialog and dismisses it on both outcomes. If the call fails or returns null,
     * no config is applied, so voiceList and the pager adapter stay unset.
     */
    private void fetchLiveConfig() {
        LoadingDialogManager.getInstance().show(getFragmentManager(), "加载中");
        String userId = AppConfig.getInstance().getUserId();
        LiveCallDataSource.INSTANCE.getLiveChatConfig(userId, new AMRetrofitCallback() {
            @Override
            public void success(Object data) {
                LiveConfigData liveConfigData = (LiveConfigData) data;
                LoadingDialogManager.getInstance().dismiss();
                if (liveConfigData == null) {
                    return;
                }
                liveConfig = liveConfigData;
                applyConfigToViews();
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                Logger2.error("Video4oSetting failed to fetch4oConfig, errorCode:" + errorCode + ", errorMsg:" + errorMsg);
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    private void initPager() {
        digitalHumanPager = findViewById(R.id.viewPager_digital_human);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        indicatorLayout = findViewById(R.id.indicatorLayout);

        // Pager positions are virtual indexes in a huge range (see setupPagerAdapter), so the
        // modulo maps each one back onto voiceList. This relies on voiceList being assigned before
        // the adapter is set.
        digitalHumanPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                int realIndex = position % voiceList.size();
                updateIndicator(realIndex);
                DigitalHumanItem voiceItem = voiceList.get(realIndex);
                if (voiceItem == null) return;

                Map<String, String> params = new HashMap<>();
                params.put("ct", "voice_call_imageselect");
                params.put("extra", voiceItem.isSnowLeopard() ? "snow_leopard" : "xiaozhi");
                Analytics.getInstance().trackClickWithParams("voicecall", params);

                actorId = voiceItem.getActorId();
                updateConfirmState();
                // This only switches the voice after autoSelect has been cleared by landing on a
                // non-snow-leopard item. The initial snow-leopard page therefore keeps the loaded
                // voice, while returning to it later forces "邻家少女" unless that voice is already
                // current.
                if (isDefaultVoiceItem(voiceItem)) {
                    if (isCurrentVoiceType("邻家少女")) {
                        return;
                    }
                    // voiceTypeByShowName may return null; selectVoiceType then logs the problem
                    // and leaves the current voice unchanged.
                    VoiceType voiceType = liveConfig.voiceTypeByShowName("邻家少女");
                    selectVoiceType(voiceType);
                } else {
                    autoSelect = false;
                }
            }
        });
        // Steps one virtual position back; the modulo in onPageSelected wraps it to the last real
        // item when it passes index 0.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = digitalHumanPager.getCurrentItem();
                digitalHumanPager.setCurrentItem(currentItem - 1, true);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = digitalHumanPager.getCurrentItem();
                digitalHumanPager.setCurrentItem(currentItem + 1, true);
            }
        });
    }

    /**
     * With no current voice type, no name matches.
     */
    private boolean isCurrentVoiceType(String showName) {
        if (null == currentVoiceType) return false;
        return TextUtils.equals(currentVoiceType.getShowName(), showName);
    }

    private boolean isDefaultVoiceItem(DigitalHumanItem voiceItem) {
        if (null == voiceItem) return false;
        return !autoSelect && voiceItem.isSnowLeopard();
    }

    /**
     * With no Intent the screen closes. A config passed under "key_live_config_data" is shown
     * directly; otherwise it is fetched, and the views fill in only when that call returns.
     */
    private void loadConfigFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        liveConfig = intent.getParcelableExtra("key_live_config_data");
        if (liveConfig == null) {
            fetchLiveConfig();
        } else {
            applyConfigToViews();
        }
    }

    /**
     * Takes a real index, not a virtual pager position. Exactly one dot is marked as selected when
     * the index is below the child count.
     */
    private void updateIndicator(int currentPosition) {
        int count = indicatorLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View dots = indicatorLayout.getChildAt(i);
            if (i == currentPosition) {
                dots.setBackgroundResource(R.drawable.ic_indicator_selected_4o);
            } else {
                dots.setBackgroundResource(R.drawable.ic_indicator_unselected_4o);
            }
        }

    }

    // 根据数据项，重新生成指示器
    private void rebuildIndicatorDots(int itemCount) {
        // Old dots are removed first, so repeated calls replace the dots rather than adding to
        // them.
        indicatorLayout.removeAllViews();

        for (int i = 0; i < itemCount; i++) {
            // 创建指示点
            View dots = new View(this);
            int size = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 6.0F); // 点大小 dp
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);

            // 设置边距
            int margin = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 4.0F); // 间距 dp
            // Each dot is 6dp. Interior dots get 4dp on each side, so neighbouring dots sit 8dp
            // apart and the outer edges get no margin. With a single item only the first branch
            // runs, leaving a right margin alone.
            if (i == 0) {
                params.setMargins(0, 0, margin, 0); // 第一个点左边不留边距
            } else if (i == itemCount - 1) {
                params.setMargins(margin, 0, 0, 0); // 最后一个点右边不留边距
            } else {
                params.setMargins(margin, 0, margin, 0); // 中间点留边距
            }

            dots.setLayoutParams(params);
            dots.setBackgroundResource(R.drawable.ic_indicator_unselected_4o);
            indicatorLayout.addView(dots);
        }
    }

    /**
     * A null voice type is sent as an empty show name. On failure the screen stays open with the
     * same edits, so confirm can be pressed again.
     */
    private void saveLiveConfig() {
        String userId = AppConfig.getInstance().getUserId();
        String voiceTypeName = null == currentVoiceType ? "" : currentVoiceType.getShowName();
        LiveCallDataSource.INSTANCE.updateLiveChatConfig(userId,
                aloudInterrupt,
                clickInterrupt,
                voiceTypeName,
                actorId,
                new AMRetrofitCallback() {
                    @Override
                    public void success(Object data) {
                        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(),
                                "更改成功，下次进入通话时生效");
                        MainHandler mainHandler = new MainHandler();
                        Runnable toastRunnable = new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        };
                        // The runnable finishes the activity 100 ms after the success toast is
                        // posted, despite its name.
                        mainHandler.postDelayed(toastRunnable, 100L);
                    }

                    @Override
                    public void failed(int errorCode, String errorMsg) {
                        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(),
                                "更改通话设置失败，请稍后重试");
                    }
                }
        );
    }

    /**
     * Order matters here: voiceList is derived from the loaded actorId and must exist before
     * setupPagerAdapter, which divides by its size.
     */
    private void applyConfigToViews() {
        clickInterrupt = liveConfig.getClick_interrupt();
        aloudInterrupt = liveConfig.getAloud_interrupt();
        currentVoiceType = liveConfig.getCurrentVoiceType();
        actorId = liveConfig.getActor_id();
        voiceList = VoiceItemProvider.getVoiceItems(actorId);
        syncBreakSwitches();
        updateConfirmState();
        updateVoiceTypeListView(false);
        setupPagerAdapter();
    }

    /**
     * The comparison uses the four edited fields against the originally loaded config, so toggling
     * a switch twice disables confirm again. With no config, the button keeps its previous state.
     */
    private void updateConfirmState() {
        if (null == liveConfig) {
            Logger2.error("Video4oSetting" + "failed to updateConfirmView, " + "because LiveConfigData is null.");
            return;
        }
        boolean dataChanged = liveConfig.isDataChanged(clickInterrupt, aloudInterrupt, currentVoiceType, actorId);
        confirmButton.setEnabled(dataChanged);
    }

    /**
     * Each call builds a new adapter over the current voiceList and rebuilds the dots to match its
     * size.
     */
    private void setupPagerAdapter() {
        pagerAdapter = new DigitalHumanPagerAdapter(voiceList);
        digitalHumanPager.setAdapter(pagerAdapter);

        // 从中间位置开始，使页面可以向两侧无限滑动
        int halfPosition = Integer.MAX_VALUE / 2;
        // Snaps the middle position down to a multiple of the list size so the start maps to item
        // 0. Example with 4 items: 1073741823 % 4 = 3, so the start is 1073741820.
        int realIndex = halfPosition % voiceList.size();
        int startPosition = halfPosition - realIndex;
        digitalHumanPager.setCurrentItem(startPosition, false);
        rebuildIndicatorDots(voiceList.size());
        // startPosition is a multiple of the size, so the first dot is always the selected one
        // here.
        updateIndicator(startPosition % voiceList.size());
    }

    private void syncBreakSwitches() {
        clickInterruptView.setBreakStatus(clickInterrupt);
        voiceInterruptView.setBreakStatus(aloudInterrupt);
    }

    /**
     * Requires both the current voice and the config. The list and its label become visible only
     * when liveConfig.voiceTypeList returns a non-empty list, which is built from the autoPlay
     * flag and the current show name.
     */
    private void updateVoiceTypeListView(boolean autoPlay) {
        if (null == currentVoiceType) {
            Logger2.error("Video4oSetting" + "failed to updateVoiceTypeListView, " + "because VoiceType is null.");
            return;
        }
        if (null == liveConfig) {
            Logger2.error("Video4oSetting" + "failed to updateVoiceTypeListView, " + "because LiveConfigData is null.");
            return;
        }
        String currentShowName = currentVoiceType.getShowName();
        List<VoiceType> voiceTypes = liveConfig.voiceTypeList(autoPlay, currentShowName);
        if (null == voiceTypes) return;
        if (voiceTypes.size() == 0) return;
        voiceTypeAdapter.updateList(voiceTypes);
        voiceTypeLabel.setVisibility(View.VISIBLE);
        voiceTypeList.setVisibility(View.VISIBLE);
    }

    /**
     * The show name is written to AppConfig at once, before confirm is pressed, and it also keys
     * the sample played by audioPlayer. The list is refreshed with autoPlay true here; the
     * player's completion listener refreshes it with false.
     */
    private void selectVoiceType(VoiceType voiceType) {
        if (voiceType == null) {
            Logger2.logWithTag("Video4oSetting", "failed to updateVoiceTypeSelectStatus, e: voiceType is null.");
            return;
        }
        currentVoiceType = voiceType;
        AppConfig.getInstance().setVoiceShowName(currentVoiceType.getShowName());
        updateConfirmState();
        audioPlayer.play(currentVoiceType.getShowName());
        updateVoiceTypeListView(true);

        Map<String, String> params = new HashMap<>();
        params.put("extra", currentVoiceType.getShowName());
        params.put("ct", "voice_call_voiceselect");
        Analytics.getInstance().trackClickWithParams("voicecall", params);
    }


    /**
     * Each toggle flips its field, mirrors it on the view, rechecks confirm and records an on/off
     * analytics event. Back and cancel close the screen without saving.
     */
    protected void initListener() {
        backButton.setOnClickListener((View v) -> {
            finish();
        });

        clickInterruptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInterrupt = !clickInterrupt;
                clickInterruptView.setBreakStatus(clickInterrupt);
                updateConfirmState();
                Map<String, String> params = new HashMap<>();
                params.put("ct", "voice_call_clstop");
                params.put("extra", clickInterrupt ? "on" : "off");
                Analytics.getInstance().trackClickWithParams("voicecall", params);
            }
        });

        voiceInterruptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aloudInterrupt = !aloudInterrupt;
                voiceInterruptView.setBreakStatus(aloudInterrupt);
                updateConfirmState();

                Map<String, String> params = new HashMap<>();
                params.put("ct", "voice_call_loudstop");
                params.put("extra", aloudInterrupt ? "on" : "off");
                Analytics.getInstance().trackClickWithParams("voicecall", params);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLiveConfig();
            }
        });
    }

    private void initView() {
        backButton = findViewById(R.id.iv_back);

        // initPager binds the pager, its arrow buttons and the dot container, which
        // setupPagerAdapter later writes to.
        initPager();

        clickInterruptView = findViewById(R.id.layout_4o_click_break_setting);
        voiceInterruptView = findViewById(R.id.layout_4o_voice_break_setting);

        voiceTypeLabel = findViewById(R.id.tv_4o_voice_type);
        voiceTypeList = findViewById(R.id.rv_voice_type_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        voiceTypeList.setLayoutManager(linearLayoutManager);
        voiceTypeAdapter = new VoiceTypeListAdapter();
        voiceTypeList.setAdapter(voiceTypeAdapter);
        // Tapping a voice row goes through the same path as the pager's automatic switch.
        voiceTypeAdapter.setOnItemClickListener((VoiceType voiceType) -> {
            selectVoiceType(voiceType);
        });

        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowUtils.hideNavigationBar(getWindow());
        super.onCreate(savedInstanceState);
        WindowUtils.setStatusBarColor(this, R.color.bg_gray);
        setContentView(R.layout.activity_4o_setting);
        // The player must exist before any voice is selected, because selectVoiceType calls play
        // on it.
        this.audioPlayer = MediaPlayerImpl.create();
        audioPlayer.setOnCompletionListener(new PlayerListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // When a sample finishes, the list is rebuilt with autoPlay false.
                updateVoiceTypeListView(false);
            }

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                PlayerListeners.notifyListener(this, mediaPlayer);
            }
        });
        initView();
        initListener();

        // Runs last because applying the config writes to views and uses the adapter bound in
        // initView.
        loadConfigFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player only if it was created.
        if (null == audioPlayer) return;
        audioPlayer.release();
    }

}
