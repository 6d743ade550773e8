/*
 * Hosts one non-swipeable chat fragment over a looping background video, fetches an assistant
 * record for each intent, and hands the resulting JSON to the fragment once the fragment's view
 * exists. The path runs from initIntent through loadAssistant and onAssistantLoaded to
 * navigateWhenReady, which polls every 10 ms, and then to navigateToAgentDetailPage. The ExoPlayer
 * is built in onCreate, its playWhenReady is toggled in onResume and onPause, and it is released
 * in onDestroy. An RTC engine is created in onLoginResult; callingState, roomId and stopRequested
 * then follow the call through the join, user-offline, network-loss and teardown callbacks.
 * onDestroy asks the server to close the recorded room and destroys the engine.
 */
package com.torrator.qingyan.llj;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaCodec;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.Glide;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.agent.Assistant;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.history.HistoryEvent;
import com.torrator.qingyan.home.ChatDataUtil;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.network.RetrofitUtil;
import com.torrator.qingyan.view.CustomViewPager;


import app.util.Analytics;
import app.util.AppConfig;
import app.util.MainHandler;
import app.util.ToastUtils;

import app.agora.AgoraRtcEngine;
import app.agora.EngineApi;
import app.agora.ResultCallback;

import app.home.DeviceUtils;
import app.home.NetworkMonitor;
import app.home.PlayerFactory;
import app.home.StringUtils;

import app.ui.info.InfoListAdapter;

import app.agora.LLJAgoraEventHandler;

import io.agora.base.internal.ContextUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;


import logging.Logger2;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;


import adapter.HomePagerAdapter;

import app.router.NavigationParams;
/**
 * The engine calls back into this activity as its LLJAgoraEventHandler, because onLoginResult
 * passes this to engine.init. handleCallState and appendDebugInfo route their work through
 * runOnUiThread.
 */
public class LLJChatPagerActivity extends BaseActivity implements LLJAgoraEventHandler {

    private String logTag = "LLJChatPagerActivity ";
    private CustomViewPager pagerView;
    /**
     * Backing list for HomePagerAdapter. setupFragments fills it with exactly one chat fragment
     * before the adapter is created.
     */
    private List fragmentList = new ArrayList();
    private HomePagerAdapter pagerAdapter;

    private String botKey;
    /**
     * JSON string handed to the chat fragment. It is set from the bot_data extra and replaced by
     * onAssistantLoaded when the fetch returns a non-null assistant.
     */
    private String botData;
    private LLJChatPagerFragment chatFragment;
    /**
     * Handle to the in-flight assistant request. It is disposed before each new request and in
     * onDestroy, so a stale result never reaches onAssistantLoaded after teardown or over a newer
     * request.
     */
    private Disposable assistantDisposable;
    private ExoPlayer player;
    private PlayerView playerView;
    private ImageView placeholderView;
    /**
     * Counts decoding-failure retries since playback last reached the ready state. The error
     * listener reads and bumps it, and onPlaybackStateChanged resets it to 0.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Stays 0 when the chat_source extra is absent; it is copied into the assistant JSON.
     */
    private int chatSource = 0;
    private NetworkMonitor networkMonitor;

    private FrameLayout agoraContainer;
    private EngineApi engine;
    /**
     * Channel of the latest login that passed the early guards in onLoginResult. A non-empty value
     * makes onDestroy ask the server to close that room.
     */
    private String roomId;
    /**
     * Set by onStopRequested; cleared when handleCallState tears down the engine and in onDestroy.
     */
    private boolean stopRequested = false;
    /**
     * In this class it is set to 1 just before a join starts and to 2 after a successful join.
     * handleCallState compares it with 3.
     */
    private int callingState = 0;

    private boolean debugEnabled = false;
    private ListView debugView;
    private InfoListAdapter infoAdapter;
    /**
     * One-based number prefixed to each debug line; it is only changed on the UI thread inside
     * appendDebugInfo's runnable.
     */
    private int debugCount = 1;
    private MainHandler mainHandler = new MainHandler();
    /**
     * Wall-clock milliseconds of the last successful channel join.
     */
    private long joinTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(logTag, "onCreate");

        setContentView(R.layout.activity_chat_pager_llj);

        setupFullscreenShow() ;
        debugEnabled = AppConfig.getInstance().isDebugMode(this);

        pagerView = findViewById(R.id.pager_home);
        debugView = findViewById(R.id.debugView);
        agoraContainer = findViewById(R.id.agoraContainer);

        // Runs before setupPlayer because setupPlayer writes chatFragment.agentEnabled, and it
        // skips that write when the fragment is still null.
        setupFragments();

        playerView = findViewById(R.id.player_view);
        placeholderView = findViewById(R.id.ivPlaceHolder);

        setupPlayer();

        // Losing the network tears down the RTC engine through destroy on the UI thread.
        // onAvailable does nothing, so a new call needs another onLoginResult.
        networkMonitor = new NetworkMonitor(this, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {

            }

            @Override
            public void onLost(@NonNull Network network) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        destroy() ;
                    }
                });
                Logger2.info(logTag, "network no available");
            }
        }) ;

        // The adapter is created after fragmentList is filled, so the pager's only page is the
        // chat fragment; swiping is disabled.
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragmentList);
        pagerView.setAdapter(pagerAdapter);
        pagerView.setCurrentItem(0) ;
        pagerView.setSwipeEnabled(false);

        // Starts the assistant fetch after the adapter is attached, so navigateWhenReady can wait
        // for the fragment's view to be created.
        initIntent(getIntent()) ;

        if (debugEnabled) {
            infoAdapter = new InfoListAdapter(this);
            debugView.setAdapter(infoAdapter);
        }

        // Visibility is always set. With debug mode off the list is hidden and infoAdapter stays
        // null.
        debugView.setVisibility(debugEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Net effect of the flags: translucent status is added and then cleared, leaving only
     * system-bar background drawing. Layout extends under the status and navigation bars, the
     * navigation bar is hidden in sticky immersive mode, and the status bar is transparent with
     * light-status-bar styling.
     */
    private void setupFullscreenShow() {
        // Making notification bar transparent
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private void setupFragments()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        fragmentList.clear();
        // After recreation, reuses a chat fragment the FragmentManager already holds, so the pager
        // never gets a duplicate; a new instance is made only when none is found.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof LLJChatPagerFragment) {
                chatFragment = (LLJChatPagerFragment)fragment;
            }
        }

        if (chatFragment == null) {
            chatFragment = LLJChatPagerFragment.newInstance();
        }
        fragmentList.add(chatFragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent re-reads the extras and starts another assistant fetch, which cancels
        // any pending one.
        initIntent(intent);
    }

    public void initIntent(Intent intent) {
        // Extras overwrite fields only when present, so a later intent without bot_key or bot_data
        // keeps the earlier values.
        if (intent != null) {
            if(intent.hasExtra("bot_key")) {
                botKey = intent.getStringExtra("bot_key");
            }
            if(intent.hasExtra("bot_data")) {
                botData = intent.getStringExtra("bot_data");
            }
            if (intent.hasExtra("chat_source")) {
                chatSource = intent.getIntExtra("chat_source",0);
            }
        }

        Logger2.print("jdoe2025 ChatPagerActivity initIntent called, botKey:"+ botKey+", botData:"+botData) ;
        // fetch assistant info
        loadAssistant() ;

        parseAndShowFloatBackBtn(getIntent());
    }

    private void loadAssistant()
    {
        // Disposing the previous subscription means only the most recent fetch can reach
        // onAssistantLoaded or handleRequestError.
        if (assistantDisposable != null && !assistantDisposable.isDisposed()) {
            assistantDisposable.dispose();
        }
        // The request runs on the io scheduler and both callbacks are delivered on the main
        // thread, so onAssistantLoaded can use chatFragment and mainHandler directly.
        assistantDisposable = RetrofitUtil.callToSingle(RetrofitUtil.getInstance().getRetrofitService().getAssistant("67cabed6fce0ae01cd721733")).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(assistant -> onAssistantLoaded(assistant), e-> handleRequestError(e));
    }

    private void onAssistantLoaded(Assistant assistant) {
        // A null assistant still navigates, using whatever botData the intent supplied.
        if (assistant == null) {
            navigateWhenReady();
            return;
        }

        try {
            // The key field is the literal prefix assistant_ joined to the same id string that is
            // stored under assistant_id. The model_version and botFrom values are fixed, and the
            // remaining fields come from the assistant.
            JSONObject jsonData = new JSONObject();
            String key = "assistant_" + "67cabed6fce0ae01cd721733";
            jsonData.put("avatar", assistant.getAvatar());
            jsonData.put("assistant_id", "67cabed6fce0ae01cd721733");
            jsonData.put("key", key);
            jsonData.put("model_version", "GLM-4");
            jsonData.put("title", assistant.getName());
            jsonData.put("name", assistant.getName());
            jsonData.put("user_nickname", assistant.getUser_nickname());
            jsonData.put("botFrom", "index_glms");
            jsonData.put("assistant_info", assistant.toJSON());
            jsonData.put("description", assistant.getDescription());
            jsonData.put("forum_enabled", assistant.getForum_enabled());
            jsonData.put("chat_source", chatSource);
            // Replaces any bot_data extra, so the fetched assistant's data takes precedence over
            // the intent's value.
            botData = jsonData.toString();
            navigateWhenReady();
        } catch (JSONException e) {

            navigateWhenReady();
        }
    }

    private void handleRequestError(Throwable e) {
        Logger2.error(logTag, "requestAndGotoPage error", e);
        // A failed fetch only logs the error and closes the activity; no retry is made.
        finish();
    }

    /**
     * Polls until the chat fragment's view exists. While getView() is null, it reposts
     * navigateRunnable every 10 ms, and that runnable calls back here. Example: if the view
     * appears 25 ms after the fetch returns, posts at 0, 10 and 20 ms precede navigation at about
     * 30 ms. It relies on setupFragments having made chatFragment non-null.
     */
    void navigateWhenReady() {
        if (chatFragment.getView() == null) {
            mainHandler.postDelayed(navigateRunnable, 10);
        } else {
            // Cancels any still-queued poll so the same result does not navigate twice.
            mainHandler.removeRunnable(navigateRunnable);
            navigateToAgentDetailPage("67cabed6fce0ae01cd721733");
        }
    }


    @Override
    public void onDestroy() {
        // Disposes the request, releases the player and removes the navigate poll before anything
        // else, so none of them fires during the rest of teardown.
        Logger2.info(logTag, "onDestroy");
        if (assistantDisposable != null && !assistantDisposable.isDisposed()) {
            assistantDisposable.dispose();
        }

        // releasePlayer nulls player, and onResume and onPause dereference it, so nothing may use
        // the player after this point.
        releasePlayer();

        if (mainHandler != null) {
            mainHandler.removeRunnable(navigateRunnable);
        }

        // Unregisters this activity from ChatDataUtil only when chat data is enabled.
        if (AppConfig.getInstance().isChatDataEnabled() && ChatDataUtil.getInstance(this) != null) {
            ChatDataUtil.getInstance(this).removeInstance(this);
        }

        // Asks the server to close the room recorded by onLoginResult before the local engine is
        // destroyed.
        if (!TextUtils.isEmpty(roomId)) {
            exitDigitalHumanRoom(roomId);
        }
        if (engine != null) {
            engine.destroy();
        }
        engine = null;
        // Clears the RTC library's context holder only after the engine has been destroyed.
        ContextUtils.uninitialize();
        stopRequested = false;
        super.onDestroy();
    }

    private void exitDigitalHumanRoom(String roomId) {
        // If the put throws, the body is sent as an empty object. Both callbacks only log, so the
        // outcome changes no state here.
        JSONObject json = new JSONObject();
        try {
            json.put("room_id", roomId);
        } catch (Exception e) {
            Logger2.error(logTag, "digitalHumanExitRoom json error", e);
        }

        AMServer.closeDigitalHuman(json.toString(), new AMRetrofitCallback() {
            @Override
            public void failed(int errorCode, String errorMsg) {
                Logger2.debug(logTag, "digitalHumanExitRoom failed errorCode:" + errorCode + "errorMsg:" + errorMsg);
            }

            @Override
            public void success(Object data) {
                Logger2.info(logTag, "digitalHumanExitRoom success");
            }
        });
    }

    @Override
    public void onResume() {
        Logger2.info(logTag, "onResume");
        // Registration spans onResume to onPause, so onMoonEvent and onHistoryEvent only receive
        // events posted while the activity is resumed.
        EventBus.getDefault().register(this);
        super.onResume();
        // Playback runs only between onResume and onPause. Because setupPlayer prepares without
        // starting, this line is also what first starts the video.
        player.setPlayWhenReady(true) ;
    }

    @Override
    public void onPause() {
        Logger2.info(logTag, "onPause");
        EventBus.getDefault().unregister(this);
        player.setPlayWhenReady(false);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The network callback is active only between onStart and onStop.
        networkMonitor.register() ;
    }

    @Override
    public void onStop() {
        networkMonitor.unregister();
        super.onStop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger2.info(logTag, "onRestoreInstanceState");
        // Any restore from saved state logs an analytics event and restarts the whole process
        // through ProcessPhoenix, so the activity never continues with restored fields.
        Analytics.getInstance().trackPf("homepage", "chatpager_restart");
        ProcessPhoenix.triggerRebirth(getApplicationContext());
    }

    @Override
    public void onBackPressed()
    {
        // When BaseActivity's shouldInterceptBack returns true, back does nothing further here.
        if (shouldInterceptBack()) return ;
        // With chat data enabled and the recommendation cancelled, back posts a cancle_share
        // TreeItem instead of leaving, and the activity stays open.
        if (AppConfig.getInstance().isChatDataEnabled() && ChatDataUtil.getInstance(this) != null && ChatDataUtil.getInstance(this).recommendCanceled) {
            EventBus.getDefault().post(new TreeItem("cancle_share"));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(TreeItem event) {

        String name = event.getName() ;
        // Empty names are ignored; goto_community_pager is the only name acted on, and it closes
        // this activity.
        if (TextUtils.isEmpty(name)) return ;

        if (name.equals("goto_community_pager")) {
            finish() ;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryEvent(HistoryEvent historyEvent) {
        String tag = historyEvent.getAction();
        if (TextUtils.isEmpty(tag)) return;

        // The config string is parsed only to check that it is valid JSON, and the raw string is
        // forwarded to the fragment. A malformed string is logged and causes no navigation.
        if (TextUtils.equals(tag, "history_record_to_bot_details")) {
            String configData = historyEvent.getHistoryConfig();
            Logger2.print(logTag+" recivce bot request , from history, configData:"+configData) ;

            try {
                JSONObject config = new JSONObject(configData);
                chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_llj",
                        "router_from_index_page_global_history_to_bot_details", configData));
            } catch (JSONException e) {
                Logger2.printError(logTag + " failed to handle header bot entry. e:" +e);
            }
        }
    }

    /**
     * Hides every control, creates the player and chooses a path. If the greeting is still due, it
     * loads a two-item playlist of greeting then background; otherwise playVideo loops the
     * background alone.
     */
    private void setupPlayer()
    {
        playerView.setShowPreviousButton(false);
        playerView.setShowNextButton(false);
        playerView.setShowFastForwardButton(false);
        playerView.setShowRewindButton(false);
        playerView.setUseController(false);
        playerView.setFullscreenButtonClickListener(new PlayerView.FullscreenButtonClickListener() {
            @Override
            public void onFullscreenButtonClick(boolean isFullScreen) {

            }
        });

        playerView.findViewById(androidx.media3.ui.R.id.exo_settings).setVisibility(View.GONE);

        player = PlayerFactory.INSTANCE.createExoPlayer(this, false);
        playerView.setPlayer(player);

        // Both URIs point at raw resources inside this app's own package.
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.llj_say_hello);
        Uri firstFrameUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.llj_bg);

        if (AppConfig.getInstance().shouldPlayHelloVideo()) {

            if (chatFragment != null) {
                // On the greeting path, the fragment's agentEnabled flag is switched off.
                chatFragment.agentEnabled = false;
            }

            List mediaItems = new ArrayList<>();
            mediaItems.add(MediaItem.fromUri(videoUri));
            mediaItems.add(MediaItem.fromUri(firstFrameUri));

            // Item 0 is the greeting and item 1 is the background.
            player.setMediaItems(mediaItems);

            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackSuppressionReasonChanged(int repeatMode) {
                    Player.Listener.super.onPlaybackSuppressionReasonChanged(repeatMode);
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
                }

                @Override
                public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
                    // Repeat mode 1 is REPEAT_MODE_ONE and 0 is REPEAT_MODE_OFF. The greeting at
                    // index 0 plays once and advances, and once the playlist reaches index 1 the
                    // background loops indefinitely.
                    if (player.getCurrentMediaItemIndex() == 1) {
                        player.setRepeatMode(1);
                    } else {
                        player.setRepeatMode(0);
                    }
                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // State 3 is STATE_READY. Marking at the first ready-and-playing moment counts
                    // the greeting as shown once it actually starts, so the next setupPlayer takes
                    // the background-only path.
                    if (playbackState == 3 && player.isPlaying()) {
                        AppConfig.getInstance().markHelloVideoPlayed();;
                    }
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Player.Listener.super.onIsPlayingChanged(isPlaying);
                }

                @Override
                public void onAudioAttributesChanged(@NonNull AudioAttributes audioAttributes) {
                    Player.Listener.super.onAudioAttributesChanged(audioAttributes);
                }

                @Override
                public void onAvailableCommandsChanged(Player.Commands events) {
                    Player.Listener.super.onAvailableCommandsChanged(events);
                }

                @Override
                public void onDeviceVolumeChanged(int playWhenReadyChangeReason, boolean playWhenReady) {
                    Player.Listener.super.onDeviceVolumeChanged(playWhenReadyChangeReason, playWhenReady);
                }

                @Override
                public void onEvents(Player player, Player.Events events) {
                    Player.Listener.super.onEvents(player, events);
                }

                @Override
                public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
                    Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
                }

                @Override
                public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
                    Player.Listener.super.onTrackSelectionParametersChanged(trackSelectionParameters);
                }

                @Override
                public void onRenderedFirstFrame() {
                    Player.Listener.super.onRenderedFirstFrame();
                }

                @Override
                public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                    Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
                }

                @Override
                public void onSurfaceSizeChanged(int width, int height) {
                    Player.Listener.super.onSurfaceSizeChanged(width, height);
                }

                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    Logger2.error(logTag, "播放失败:" + error.getMessage(), error);
                    // 如果播放失败，播放首帧视频
                    player.removeListener(this);
                    // playVideo replaces the playlist with the single background source.
                    playVideo(firstFrameUri);
                }

                @Override
                public void onAudioSessionIdChanged(int shuffleMode) {
                    Player.Listener.super.onAudioSessionIdChanged(shuffleMode);
                }

                @Override
                public void onSkipSilenceEnabledChanged(boolean muted) {
                    Player.Listener.super.onSkipSilenceEnabledChanged(muted);
                }

                @Override
                public void onVideoSizeChanged(VideoSize tracks) {
                    Player.Listener.super.onVideoSizeChanged(tracks);
                }

                @Override
                public void onIsLoadingChanged(boolean loading) {
                    Player.Listener.super.onIsLoadingChanged(loading);
                }

                @Override
                public void onVolumeChanged(float volume) {
                    Player.Listener.super.onVolumeChanged(volume);
                }

                @Override
                public void onCues(CueGroup cueGroup) {
                    Player.Listener.super.onCues(cueGroup);
                }

                @Override
                public void onTracksChanged(Tracks tracks) {
                    Player.Listener.super.onTracksChanged(tracks);
                }

                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
                    Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, playbackState);
                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                    Player.Listener.super.onTimelineChanged(timeline, reason);
                }

                @Override
                public void onCues(List cues) {
                    Player.Listener.super.onCues(cues);
                }

                @Override
                public void onPlayerStateChanged(boolean isPlaying, int reason) {
                    Player.Listener.super.onPlayerStateChanged(isPlaying, reason);
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
                }

                @Override
                public void onPlayerErrorChanged(@Nullable PlaybackException error) {
                    Player.Listener.super.onPlayerErrorChanged(error);
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    Player.Listener.super.onRepeatModeChanged(repeatMode);
                }

                @Override
                public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
                    Player.Listener.super.onDeviceInfoChanged(deviceInfo);
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Player.Listener.super.onLoadingChanged(isLoading);
                }

                @Override
                public void onMetadata(Metadata metadata) {
                    Player.Listener.super.onMetadata(metadata);
                }
            });

            // Prepares without setting playWhenReady; playback begins when onResume sets it to
            // true.
            player.prepare();
        } else {
            playVideo(firstFrameUri);
        }
    }

    /**
     * Loops one video: sets REPEAT_MODE_ONE, loads the source, and attaches a listener that hides
     * the placeholder, resets retries on ready and retries decoder failures. It then prepares the
     * player.
     */
    private void playVideo(Uri videoUri)
    {
        player.setRepeatMode(1);
        prepareVideoSource(videoUri);

        player.addListener(new Player.Listener() {
            @Override
            public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
                Player.Listener.super.onMediaItemTransition(mediaItem, reason);

            }
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Logger2.info(logTag, "onPlaybackStateChanged current state is:" + playbackState);
                // Ready (3) hides the placeholder image shown by prepareVideoSource and resets the
                // retry budget, so later decoder failures get three fresh attempts.
                if (playbackState == 3) {
                    placeholderView.setVisibility(View.GONE);
                    retryCount.set(0);
                }
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Logger2.error(logTag, "播放失败:" + error.getMessage() + " 当前状态:" + player.getPlaybackState(), error);
                // Retries only when the error code is ERROR_CODE_DECODING_FAILED or the cause is a
                // MediaCodec.CodecException or MediaCodecDecoderException. Every other error is logged and playback stays stopped.
                if ( ((error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED)
                        || error.getCause() instanceof MediaCodec.CodecException
                        || error.getCause() instanceof MediaCodecDecoderException)
                       ) {

                    // getAndIncrement returns the old count, so failures seen at counts 0, 1 and 2
                    // retry. A fourth consecutive failure without reaching ready is logged, and
                    // playback stays stopped.
                    if (retryCount.getAndIncrement() < 3) {
                        Logger2.error(logTag, "播放失败，重试中", error);

                        // Stops, reloads the same source and prepares again;
                        // setPlayWhenReady(true) restarts playback even if it had been switched
                        // off.
                        player.stop();
                        prepareVideoSource(videoUri);
                        player.prepare();
                        player.setPlayWhenReady(true);
                    } else {
                        Logger2.error(logTag, "已达到最大重试次数，停止重试", error);
                    }
                } else {
                    Logger2.error(logTag, "播放失败，但未命中重试条件", error);
                }
            }
        });
        player.prepare();
    }

    private void prepareVideoSource(Uri uri) {

        // On models that DeviceUtils flags, the placeholder image is shown and a remote media item
        // is used, so the uri argument goes unused on that path. Other devices get a progressive
        // source over DefaultDataSource, which reads the android.resource URI.
        if (DeviceUtils.isHuaweiSpecialModel()) {
            placeholderView.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.raw.llj_first_frame).into(placeholderView);

            player.setMediaItem(MediaItem.fromUri("https://files.example/video/e6/e65f9d6801.mp4"));

        } else {
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(this)).createMediaSource(MediaItem.fromUri(uri));
            player.setMediaSource(mediaSource);
        }
    }

    /**
     * Held in a field so removeRunnable can cancel the poll that navigateWhenReady schedules.
     */
    private Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            navigateWhenReady() ;
        }
    };

    /**
     * 进入 bot 详情页
     */
    private void navigateToAgentDetailPage(String key) {
        // Returns without navigating when StringUtils.isEmptyFlag reports botData as empty or the
        // fragment is missing.
        if (StringUtils.isEmptyFlag(this.botData) || chatFragment == null) {
            Logger2.debug(this.logTag, " failed to navigateToAgentDetailPage, botData is empty or mChatPagerFragment is null."); ;
            return ;
        }

        try {
            // Parsing only validates botData: the original string is what NavigationParams
            // carries, and a JSONException stops navigation.
            JSONObject config = new JSONObject(this.botData);
            chatFragment.navigateToIntelligentAgent(new NavigationParams("bot_details_llj",
                    "router_from_index_page_to_detail_to_bot_entry_click", botData));
        } catch (JSONException e) {
            Logger2.error(this.logTag, " failed to navigateToAgentDetailPage,", e);
        }
    }

    /**
     * Scrolls the debug list to its end; with no adapter it scrolls to position 0.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            debugView.smoothScrollToPosition(infoAdapter == null ? 0 : infoAdapter.getCount());
        }
    };

    private void appendDebugInfo(String msg) {
        if (!debugEnabled) return;

        // Adapter writes run on the UI thread. Each message cancels the pending scroll and posts a
        // new one 100 ms later, so a burst of messages produces a single scroll after the last
        // one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String line = debugCount + ": " + msg;
                infoAdapter.addItem(line);
                debugCount++;
            }
        });

        mainHandler.removeRunnable(scrollRunnable) ;
        mainHandler.postDelayed(scrollRunnable,100) ;
    }

    private void releasePlayer()
    {
        Logger2.debug(logTag, "release player");
        // After this call player is null, so this must run at most once.
        player.release();
        player = null;
    }

    /**
     * Joins a channel for a login token after guards that run in this order: empty token, a join
     * already in progress (callingState 1), already in this channel, activity not resumed.
     * Example: a second login for channel A while joined to A returns at the in-room check, while
     * a login for B while in A destroys the old engine and joins B.
     */
    @Override
    public void onLoginResult(String channel, String appId, String token, CallMode token_mode) {
        if (TextUtils.isEmpty(token)) {
            Logger2.debug(logTag, "onLoginResult token is empty");
            return;
        }

        if (callingState == 1) {
            Logger2.debug(logTag, "onLoginResult mCallingState is calling");
            return;
        }

        if (engine != null && isInRoom(channel)) {
            Logger2.debug(logTag, "onLoginResult had in room");
            return;
        }

        // roomId is recorded before the lifecycle check, so a login that arrives while not resumed
        // still sets the room that onDestroy will close.
        roomId = channel;
        if (!this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Logger2.debug(logTag, "trigger join rtc in wrong state");
            return;
        }
        // The existing engine is destroyed here only while it is still in a different channel;
        // otherwise its reference is simply overwritten by the new engine below.
        if (engine != null && isInCall() && !TextUtils.equals(engine.getRoomId(), channel)) {
            Logger2.debug(logTag, "onLoginResult in last room need destroy");
            engine.destroy();
        }

        // Set before the engine is created so a repeated login arriving during the join returns at
        // the callingState check. A failed join result is logged and clears callingState.
        callingState = 1;

        // The new engine takes this activity as its event handler. callingState stays 1 until
        // onJoinChannelResult reports success and sets it to 2.
        engine = AgoraRtcEngine.create();
        engine.init(this, this, true);
        engine.joinChannel(channel, appId, token, false, false, new ResultCallback() {
            @Override
            public void onResult(int result, String message) {
                // Only failures are handled here; success is handled in onJoinChannelResult.
                if (result != 0) {
                    Logger2.debug(logTag, "failed to join RTCEngine."+"code:"+result);
                    callingState = 0;
                }
            }
        });
    }

    @Override
    public void onUserMuted(String uid, boolean muted) {
        // A true value calls switchRoom(true), which binds a remote user's video; false unbinds
        // the view of the given uid.
        if (muted) {
            switchRoom(muted);
        } else {
            unsubscribeStream(uid);
        }
    }

    @Override
    public boolean isInCall() {
        // Being in a call means an engine exists and reports that it is in its channel.
        if (engine == null) return false;
        return engine.isInChannel();
    }

    /**
     * With isLocal true, scans user ids from last to first and binds the first id that differs
     * from the local user into agoraContainer. Example: for ids [local, u1, u2], u2 is bound. With
     * false or with no engine, it does nothing.
     */
    public void switchRoom(boolean isLocal) {
        if (engine == null) return;

        String currentRoomId = engine.getLocalUserId();
        if (!isLocal) return;

        List rooms = engine.getUserIds();
        for (int i = rooms.size() - 1; i >= 0; --i) {
            String roomId = (String) rooms.get(i);
            if (!TextUtils.equals(currentRoomId, roomId)) {
                engine.bindVideoView(roomId, agoraContainer, true, false);
                break;
            }
        }
    }

    public void unsubscribeStream(String uid) {
        if (engine != null) {
            // Binding a null container detaches that user's video view.
            engine.bindVideoView(uid, null, false, false);
        }
    }

    private boolean isInRoom(String channel) {
        if (engine == null) return false;
        // Requires both a matching channel id and a still-joined engine.
        return TextUtils.equals(engine.getRoomId(), channel) && engine.isInChannel();
    }

    @Override
    public void destroy() {
        // Leaves the channel, destroys the engine and drops the reference; repeated calls return
        // at the null check. The network-loss callback also uses this method.
        if (engine == null) return;

        engine.leaveChannel();
        engine.destroy();
        engine = null;
    }

    @Override
    public void onLeaveChannelResult(int result) {
        // Shows the toast for every result code, successful or not.
        ToastUtils.showToastAsync("离房了") ;
        Logger2.debug(logTag, "onLeaveChannelResult called, result:" + result);
    }

    @Override
    public void setMicMuted(boolean isMuted) {
        // Acts only while in a channel and passes the inverse of isMuted to enableLocalAudio.
        if (engine != null && engine.isInChannel()) {
            engine.enableLocalAudio(!isMuted, null);
        }
    }

    @Override
    public void onRemoteUserOnLine(String uid, int elapsed) {
        Logger2.info(logTag, "onRemoteUserOnLineNotify uid:" + uid + ", elapsed:" + elapsed);
        appendDebugInfo("on user online: " + uid);
    }

    @Override
    public void onUserOffline(String uid) {
        appendDebugInfo("on user offline: " + uid);

        // Unbinds the offline user's view first. Code 99 then goes to handleCallState, which
        // finishes the activity when callingState is 3 and otherwise clears the engine on the UI
        // thread.
        unsubscribeStream(uid);
        handleCallState(99, "business", "error_1006") ;
        // When handleCallState already ran its runnable synchronously on the UI thread, engine is
        // null here and this returns.
        if (engine == null) return;
        engine.destroy();
    }

    @Override
    public void handleCallState(int code, String source, String message) {
        Logger2.debug(logTag, "XRtcEngineImpl, activity  onCallStatusChanged called, callStatus:" + code);

        // Code 99 while callingState is 3 closes the activity without touching the engine here;
        // onDestroy tears it down afterwards.
        if (callingState == 3 && code == 99) {
            finish() ;
            return ;
        }

        // The runnable acts only for code 99 with both a fragment and an engine present: it
        // destroys the engine, drops the reference and resets stopRequested.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chatFragment == null) return ;

                if (code != 99) return ;
                if (engine == null) return;

                engine.destroy() ;
                engine = null;
                stopRequested = false;
            }
        });
    }

    @Override
    public void onEventMessage(String message) {
    }

    @Override
    public void onJoinChannelResult(int result, String channel, String uid, int elapsed) {
        appendDebugInfo("onJoinChannelResult result=" + result + ",channel=" + channel + ",userId=" + uid + ",elapsed=" + elapsed);

        // Only result 0 counts as joined. It records the time, moves callingState to 2, starts
        // publishing and then unmutes local audio.
        if (result == 0) {
            joinTime = System.currentTimeMillis();
            callingState = 2;

            if (engine == null) return;

            switchRoom(false);
            engine.startPublish(false, true, null);
            this.setLocalAudioMuted(false);
        }
    }

    /**
     * Unlike setMicMuted, this acts whenever an engine exists, even before the engine reports
     * being in a channel.
     */
    public void setLocalAudioMuted(boolean muted) {
        if (engine != null) {
            engine.muteLocalAudio(muted, null);
        }
    }


    @Override
    public void onDebugInfo(String info) {
        Logger2.debug(logTag, "onDebugInfo: " + info);
        appendDebugInfo(info);
    }

    @Override
    public void onUserStateChanged(String requestId, int state) {

    }
    @Override
    public void onInfo(String info) {
    }
    @Override
    public void onStopRequested() {
        // Only sets the flag; it is cleared by handleCallState's teardown and by onDestroy.
        stopRequested = true;
    }
    @Override
    public String getRoomId() {
        // Returns an empty string when there is no engine, so callers never receive null from this
        // method.
        if (engine == null) return "";
        return engine.getRoomId();
    }

}
