package com.torrator.qingyan.home;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.torrator.qingyan.OpenPageEvent;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.FeedbackDialogModel;
import com.torrator.qingyan.bean.HomeWelcomeData;
import com.torrator.qingyan.bean.agent.IntelligentAgent;
import com.torrator.qingyan.bean.chatdata.ChatData;
import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.bean.chatdata.ChatLoadingData;
import com.torrator.qingyan.bean.chatdata.ChatOpenVipData;
import com.torrator.qingyan.bean.chatdata.ChatRecommendTextData;
import com.torrator.qingyan.bean.chatdata.ChatRightData;
import com.torrator.qingyan.bean.chatdata.ChatScribleData;
import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.bean.voicecall.VoiceCallTtsData;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.call.MainActivity;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.core.widget.selecttext.SelectTextHelper;
import com.torrator.qingyan.home.chatnative.util.SafeLinearLayoutManager;
import com.torrator.qingyan.home.component.ShareLayout;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;

import d.b_2;
import app.chat.util.VerticalMarginDecoration;
import app.home.ScreenUtils;
import io.ChatLeftAdapter;
import io.ChatLeftUnreadSubscribeItem;
import io.ChatLoadingAdapter;
import io.ChatRecommendAdapter;
import io.ChatRightItem;
import io.OpenVipAdapter;
import io.SplashDelegate;
import logging.Logger2;
import view.traversal.y0_2;
import share.ShareCallback;
import state.StateHolder;
import state.StateObserver;
import task.TaskRunner;
import tts.TtsManager;
import app.util.CollectionUtils;
import vh.f_2;

public abstract class HomeFragment extends BaseHomeFragment {
    public FrameLayout titleFrame;
    public Handler handler;
    public Runnable pendingRunnable;
    public ChatLeftUnreadSubscribeItem subscribeItem;
    public VerticalMarginDecoration marginDecoration;
    public String pendingPrompt;
    public LottieAnimationView lottieView;
    public ImageView cloudTagIcon;
    public f_2 chatAdapter2;
    public IntelligentAgent intelligentAgent;
    public RecyclerView chatRecyclerView;
    public LinearLayout bottomLayout;
    public LinearLayout cardLayout;
    public ChatDataUtil chatDataUtil;
    public ShareLayout shareLayout;
    public String lastSessionId;
    public ImageView imageCloseView;
    public LinearLayoutManager layoutManager;
    public TextView actionText;
    public ImageView actionIcon;
    public BigImagePreview photoPreviewHelper;
    public TtsManager ttsPlayer;
    public AMWebview webview;
    public ChatLeftAdapter streamHandler;
    public PromptSlotEditText inputEditText;
    public PromptSlotEditText secondInputEditText;
    public RelativeLayout answerPanel;
    public SplashDelegate welcomeDelegate;
    public TextView titleLabel;
    public PermissionsDescriptionDialogFragment permissionDialog;
    public StateObserver stateObserver;
    public StateHolder stateHolder;
    public View rootView;
    public ImageView sendButton;
    public LinearLayout inputBarLayout;
    public String chatModeCache;
    public View contentMaskView;
    public TextView disclaimerView;
    public long lastTimestamp;
    public String chatTitle;
    public b_2 callHelper;
    public LinearLayout sendLayout;
    public b_2 resultLauncher;
    public TTSData ttsData;
    public final int minHeight;
    public final int cameraRequestCode;
    public String pageId;
    public int chatMode;
    public boolean pageVisible;
    public boolean firstLoad;
    public String assistantId;
    public String qingyingPrompt;
    public String lastDetailId;
    public TaskRunner taskRunner;
    public final BroadcastReceiver networkReceiver;
    public double scrollRatio;
    public boolean voiceCallPending;
    public String voicePermissionTag;
    public CallMode callMode;
    public final String recordAudioTag;
    public final String voiceCallTag;
    public final String agentKeyPrefix;
    public final String agentKeySuffix;
    public String lastReceivedText;

    public void initChatViews() {
        chatDataUtil = ChatDataUtil.getOrCreate(getActivity());
        chatDataUtil.setTtsPlayer(ttsPlayer);
        RelativeLayout refreshLayout = rootView.findViewById(R.id.refreshLayout);
        bottomLayout = rootView.findViewById(R.id.ll_chat_stop);
        actionText = rootView.findViewById(R.id.tv_chat_stop);
        actionIcon = rootView.findViewById(R.id.iv_chat_stop);
        bottomLayout.setOnClickListener(view -> {
            onGenerateClick(view);
        });
        refreshLayout.setVisibility(View.VISIBLE);
        chatRecyclerView = rootView.findViewById(R.id.recyclerView);
        shareLayout = rootView.findViewById(R.id.ll_share_bottom);
        imageCloseView = rootView.findViewById(R.id.iv_chat_scroll_bottom);
        // Stacking from the end keeps a short conversation pinned to the bottom of the list, the
        // way a chat reads. The scroll listener below switches this off for its auto-jump and
        // turns it back on once scrolling rests at the bottom.
        layoutManager = new SafeLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(layoutManager);
        int topSpacing = ScreenUtils.dp2px(getActivity(), 10.0F);
        // Both branches pass the same activity as context. Only the bottom gap differs: 36 dp
        // under ChatPagerActivity, 1 dp anywhere else.
        int bottomSpacing = ScreenUtils.dp2px(
                getActivity() != null && getActivity() instanceof ChatPagerActivity
                        ? getActivity() : getActivity(), getActivity() != null && getActivity() instanceof ChatPagerActivity ? 36.0F : 1.0F);
        marginDecoration = new VerticalMarginDecoration(topSpacing, bottomSpacing);
        chatRecyclerView.addItemDecoration(marginDecoration);
        ((SimpleItemAnimator) chatRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        chatAdapter2 = new f_2();
        streamHandler = new ChatLeftAdapter(getActivity(), layoutManager);
        streamHandler.setListener(new ChatLeftAdapter.ChatLeftListener() {

            @Override
            public void onTTsPlay(String text, String messageId) {
                TTSData tTSData = new TTSData(text, messageId);
                tTSData.setVoiceCallTtsData(new VoiceCallTtsData("finish", messageId, text, 3, "", ""));
                ttsPlayer.play(tTSData, false);
            }

            @Override
            public void onTextClick(String content) {
            }

            @Override
            public void onShareClick(int position, boolean isSelected) {
                if (isSelected) {
                    chatDataUtil.recommendCanceled = true;
                    // Share status "1" is sent when share mode starts. Every exit path in the
                    // share panel sends "0".
                    jt.c_2.c().j(new OpenPageEvent("current_share_status", "1"));
                    inputBarLayout.setVisibility(View.GONE);
                    enterShareMode();
                    bottomLayout.setVisibility(View.GONE);
                    Handler h = HomeFragment.getHandler(HomeFragment.this);
                    // Here the share layout appears 150 ms after share mode starts. The right-item
                    // handler shows it at once.
                    h.postDelayed(this::showShareLayout, 150L);
                }
                // Set on both select and deselect, so isPaused always mirrors the latest share
                // checkbox state.
                chatDataUtil.isPaused = isSelected;
                // The position must index a ChatLeftData in the current list. This handler has no
                // bounds or type check, unlike the right-item handler.
                ChatData item = (ChatLeftData) chatAdapter2.a().get(position);
                HomeFragment.setShareChatId(HomeFragment.this, item.chatId);
                HomeFragment.refreshChatList(HomeFragment.this);
                HomeFragment.updateShareButtons(HomeFragment.this);
                chatAdapter2.notifyDataSetChanged();
            }

            @Override
            public void unPraiseOnclick(String chatId) {
                FeedbackDialogModel feedbackDialogModel = new FeedbackDialogModel();
                feedbackDialogModel.id = chatId;
                HomeFragment.showFeedback(HomeFragment.this, feedbackDialogModel);
            }

            private void showShareLayout() {
                HomeFragment.getShareLayout(HomeFragment.this).setVisibility(View.VISIBLE);
            }
        });
        ChatRightItem chatRightItem = new ChatRightItem(getActivity(), chatAdapter2);
        chatRightItem.setItemListener(new ChatLeftAdapter.ChatLeftListener() {
            @Override
            public void onTextClick(String text) {
                onMoonEvent(new OpenPageEvent("copy_from_h5", text, 0));
            }

            @Override
            public void onShareClick(int position, boolean isSelected) {
                if (isSelected) {
                    chatDataUtil.recommendCanceled = true;
                    jt.c_2.c().j(new OpenPageEvent("current_share_status", "1"));
                    enterShareMode();
                    bottomLayout.setVisibility(View.GONE);
                    HomeFragment.getShareLayout(HomeFragment.this).setVisibility(View.VISIBLE);
                }
                HomeFragment.refreshChatList(HomeFragment.this);
                chatDataUtil.isPaused = isSelected;
                int size = chatAdapter2.a().size();
                // An out-of-range position leaves the share chat id unchanged, but the list is
                // still refreshed and the buttons updated.
                if (position >= 0 && position < size) {
                    ChatData item = (ChatRightData) chatAdapter2.a().get(position);
                    HomeFragment.setShareChatId(HomeFragment.this, item.chatId);
                }
                HomeFragment.updateShareButtons(HomeFragment.this);
                chatAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onTTsPlay(String text, String messageId) {
            }

            @Override
            public void unPraiseOnclick(String chatId) {
            }
        });
        ChatRecommendAdapter recommendAdapter = new ChatRecommendAdapter(getActivity());
        recommendAdapter.setTextClickListener(new ChatLeftAdapter.ChatLeftListener() {
            @Override
            public void onTextClick(String suggestion) {
                chatAdapter2.notifyDataSetChanged();
                search(suggestion);
            }

            @Override
            public void onShareClick(int position, boolean isSelected) {
            }

            @Override
            public void onTTsPlay(String text, String messageId) {
            }

            @Override
            public void unPraiseOnclick(String chatId) {
            }
        });
        chatAdapter2.e(ChatLeftData.class, streamHandler);
        chatAdapter2.e(ChatRightData.class, chatRightItem);
        chatAdapter2.e(ChatLoadingData.class, new ChatLoadingAdapter());
        chatAdapter2.e(ChatRecommendTextData.class, recommendAdapter);
        chatAdapter2.e(ChatOpenVipData.class, new OpenVipAdapter(getActivity()));
        subscribeItem = new ChatLeftUnreadSubscribeItem(getActivity());
        chatAdapter2.e(ChatScribleData.class, subscribeItem);
        subscribeItem.setListener(item -> {
            openSubscription(item);
        });
        welcomeDelegate = new SplashDelegate(getActivity(), () -> {
            onWelcomeRefresh();
        });
        welcomeDelegate.setListener(new ChatLeftAdapter.ChatLeftListener() {
            @Override
            public void onTextClick(String content) {
                if (content.startsWith("4o")) {
                    setActionVisible(false);
                }
            }

            @Override
            public void onShareClick(int position, boolean isSelected) {
            }

            @Override
            public void onTTsPlay(String text, String messageId) {
            }

            @Override
            public void unPraiseOnclick(String chatId) {
            }

            @Override
            public void onEnterEdit(boolean isEdit) {
                // chatDataUtil is checked because the welcome item can report edit state before it
                // is assigned.
                if (chatDataUtil != null) {
                    Log.d("HomeFragment ", "onEnterEdit: 刷新" + isEdit);
                    chatDataUtil.setEditMode(isEdit);
                }
            }

            @Override
            public void on4oClick(String text) {
                HomeFragment.setScrollLocked(HomeFragment.this, false);
            }
        });
        chatAdapter2.e(HomeWelcomeData.class, welcomeDelegate);
        chatRecyclerView.setAdapter(chatAdapter2);
        chatRecyclerView.getItemAnimator().setChangeDuration(0L);
        // With no item animator, the frequent notifyDataSetChanged calls during streaming and
        // share selection redraw rows without change animations.
        chatRecyclerView.setItemAnimator(null);

        chatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger2.print("HomeFragment mChatRecycleview onTouchEvent");
                // Any touch on the list closes an open text selection
                SelectTextHelper.Companion companion = SelectTextHelper.Companion;
                if (companion.getCurrent() != null) {
                    companion.getCurrent().hideSelectView();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // A start Y of 0 means no gesture is being tracked, since UP and CANCEL reset
                    // it to 0. A drag of more than 10 px downward from the touch point drops input
                    // focus. A press at exactly y = 0 is treated as untracked.
                    if (HomeFragment.getTouchStartY(HomeFragment.this) > 0.0F
                            && event.getY() - HomeFragment.getTouchStartY(HomeFragment.this) > 10.0F
                            && inputEditText.hasFocus()) {
                        inputEditText.clearFocus();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    HomeFragment.setTouchStartY(HomeFragment.this, event.getY());
                    HomeFragment.setFontScale(HomeFragment.this, event.getY());
                    HomeFragment.resetConnection(HomeFragment.this);
                    inputEditText.clearFocus();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    HomeFragment.setTouchStartY(HomeFragment.this, 0.0F);
                    inputEditText.clearFocus();
                    if (HomeFragment.getWelcomeDelegate(HomeFragment.this) != null) {
                        HomeFragment.getWelcomeDelegate(HomeFragment.this).resetEdit();
                    }
                }
                // Returning false leaves the event to the list, so normal scrolling and item
                // clicks still work after this listener runs.
                return false;
            }
        });
        imageCloseView.setOnClickListener(view -> {
            scrollToBottom(view);
        });
        chatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Bumps scrollState, which is 0 before the first jump, so the streaming auto-jump
            // cannot fire again. With stacking from the end off, the -5 offset puts the last
            // item's top 5 px above the list's top edge.
            private void scrollToLastItem(LinearLayoutManager manager) {
                chatDataUtil.scrollState++;
                manager.setStackFromEnd(false);
                manager.scrollToPositionWithOffset(chatAdapter2.getItemCount() - 1, -5);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView != null) {
                    LinearLayoutManager layoutManager2 = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // 0 is the idle state. Once the list rests at the very bottom with stacking
                    // off, stacking is restored and scrollState goes back to 0, which re-arms the
                    // single auto-jump.
                    if (newState == 0) {
                        if (!(layoutManager2 == null || recyclerView.canScrollVertically(1) || layoutManager2.getStackFromEnd())) {
                            layoutManager2.setStackFromEnd(true);
                            chatDataUtil.scrollState = 0;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView != null) {
                    boolean canScrollVer = recyclerView.canScrollVertically(1);
                    Logger2.debug("HomeFragment ", "onScrolled: " + canScrollVer);
                    LinearLayoutManager layoutManager2 = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager2 != null) {
                        // At the bottom, the button stays visible only while scrollState is 1, and
                        // only when hosted in ChatPagerActivity. Any other state hides it.
                        if (!canScrollVer) {
                            if (chatDataUtil.scrollState == 1) {
                                if (getActivity() != null && getActivity() instanceof ChatPagerActivity) {
                                    imageCloseView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                imageCloseView.setVisibility(View.GONE);
                            }
                        } else if (!HomeFragment.isScrollButtonSuppressed(HomeFragment.this) && chatDataUtil.isStreamIdle() && getActivity() != null && getActivity() instanceof ChatPagerActivity) {
                            imageCloseView.setVisibility(View.VISIBLE);
                        }
                    }
                    // With fewer than two items there is nothing to jump between, so the anchor
                    // and the auto-jump are skipped.
                    if (layoutManager2 != null && chatAdapter2.getItemCount() >= 2) {
                        int lastItemPos = layoutManager2.findLastCompletelyVisibleItemPosition();
                        Logger2.debug("HomeFragment ", "onScrolled: " + lastItemPos);
                        // Negative dy means the user dragged back toward earlier messages during
                        // streaming. scrollState 2 blocks the auto-jump, which requires 0, until
                        // an idle stop at the bottom.
                        if (dy < 0 && chatDataUtil.isStreaming) {
                            chatDataUtil.scrollState = 2;
                            if (getActivity() != null && getActivity() instanceof ChatPagerActivity) {
                                imageCloseView.setVisibility(View.VISIBLE);
                            }
                        }
                        // No item fully visible while streaming: jump to the last item once
                        if (lastItemPos == -1 && HomeFragment.getScrollAnchor(HomeFragment.this) <= chatAdapter2.getItemCount() - 1 && chatDataUtil.isStreaming && chatDataUtil.scrollState == 0) {
                            if (getActivity() != null && getActivity() instanceof ChatPagerActivity) {
                                imageCloseView.setVisibility(View.VISIBLE);
                            }
                            // Posted rather than run directly, so the jump happens after the
                            // current scroll pass. scrollToLastItem moves scrollState off 0, so
                            // this fires only once until an idle stop at the bottom resets it.
                            recyclerView.post(() -> scrollToLastItem(layoutManager2));
                        }
                        // The anchor holds the last fully visible position. -1 is never stored, so
                        // it keeps the previous value while a tall item fills the screen.
                        if (lastItemPos != -1) {
                            HomeFragment.setScrollAnchor(HomeFragment.this, lastItemPos);
                        }
                    }
                }
            }
        });
        // History loads last, so every item type, listener and scroll rule above is in place
        // before rows arrive.
        loadChatHistory(false);
    }

    /**
     * Does nothing until the view exists and both layouts are bound. With no agent, only the input
     * bar is shown and the mask is left as it was. A disabled agent needs disclaimerView bound.
     */
    public void updateAgentBar() {
        if (!isDetached() && getView() != null && inputBarLayout != null && contentMaskView != null) {
            if (intelligentAgent == null) {
                inputBarLayout.setVisibility(View.VISIBLE);
            } else if (intelligentAgent.isAgentDisabled()) {
                contentMaskView.setVisibility(View.VISIBLE);
                disclaimerView.setText(intelligentAgent.getAgentDisableContent());
                inputBarLayout.setVisibility(View.GONE);
            } else {
                contentMaskView.setVisibility(View.GONE);
                inputBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Can be called when nothing is playing: a null player or null data is simply skipped.
     */
    public void releaseTtsResources() {
        if (ttsPlayer != null) {
            ttsPlayer.stop();
        }
        if (ttsData != null) {
            ttsData = null;
        }
    }

    public final void startVoiceCall(boolean externalMode) {
        // Playback is stopped before the call screen opens, and the permission tag is set before
        // launching, so the permission result can be matched to the voice call.
        releaseTtsResources();
        voicePermissionTag = "permission_request_record_audio_voice_call";
        inputEditText.clearFocus();
        // Hide the soft keyboard before leaving for the call screen
        y0_2.M(inputEditText).a(s1.l1_2.m_2.a());
        // callMode must be set; its enum name is what is passed to the call screen.
        MainActivity.launchCall(getActivity(), callMode.name(), pendingPrompt, externalMode, callHelper);
    }

    public final void initSharePanel() {
        shareLayout.setDepend(new ShareCallback() {

            @Override
            public void onSelectAll(boolean isChecked) {
                // Select-all rebuilds both collections from scratch. Right items are skipped when
                // errored or sensitive; left items are skipped only when errored. With an empty
                // list, checking leaves both collections as they were.
                if (isChecked) {
                    if (chatAdapter2.getItemCount() > 0) {
                        chatDataUtil.pendingLinks.clear();
                        chatDataUtil.expandedUrls.clear();
                        for (int i = 0; i < chatAdapter2.getItemCount(); i++) {
                            if (chatAdapter2.a().get(i) instanceof ChatRightData) {
                                ChatRightData item = (ChatRightData) chatAdapter2.a().get(i);
                                if (!item.isError && !item.isSensitive) {
                                    chatDataUtil.pendingLinks.add(item);
                                    chatDataUtil.expandedUrls.add(item.chatId);
                                }
                            }
                            if (chatAdapter2.a().get(i) instanceof ChatLeftData) {
                                ChatLeftData item2 = (ChatLeftData) chatAdapter2.a().get(i);
                                if (!item2.isError) {
                                    chatDataUtil.expandedUrls.add(item2.chatId);
                                    chatDataUtil.pendingLinks.add(item2);
                                }
                            }
                        }
                    }
                } else {
                    chatDataUtil.pendingLinks.clear();
                    chatDataUtil.expandedUrls.clear();
                }
                // Share actions are enabled only while at least one chat id is selected.
                HomeFragment.getShareLayout(HomeFragment.this).setShareItemsEnabled(!CollectionUtils.isEmpty(chatDataUtil.expandedUrls));
                chatAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onShareResult(String type, String shareResult) {
                // A null type ends share mode without opening anything.
                if (type == null) {
                    jt.c_2.c().j(new OpenPageEvent("current_share_status", "0"));
                    exitShareMode();
                } else if (type.equals("share_type_save_img")) {
                    // A null result is passed on as an empty string.
                    if (shareResult == null) {
                        shareResult = "";
                    }
                    AgentManagerDialogFragment agentManagerDialogFragment = AgentManagerDialogFragment.showShareFragment(HomeFragment.this, "", "6", getAgentCode(), shareResult);
                    // The listener is attached only if the dialog was created and the activity is
                    // still alive. All three outcomes end share mode the same way.
                    if (agentManagerDialogFragment != null && !getActivity().isFinishing()) {
                        agentManagerDialogFragment.setOnAgentManagerListener(new AgentManagerDialogFragment.ShareActionListener() {

                            @Override
                            public void onImageToChat(String text) {
                                jt.c_2.c().j(new OpenPageEvent("current_share_status", "0"));
                                exitShareMode();
                            }

                            @Override
                            public void onImageToMoments(String text) {
                                jt.c_2.c().j(new OpenPageEvent("current_share_status", "0"));
                                exitShareMode();
                            }

                            @Override
                            public void onImageSaveToPhoto(String text) {
                                jt.c_2.c().j(new OpenPageEvent("current_share_status", "0"));
                                exitShareMode();
                            }
                        });
                    }
                }
            }

            @Override
            public String getAssistantId() {
                // Qualified with HomeFragment.this; an unqualified call would resolve to this
                // callback's own getAssistantId and recurse.
                return HomeFragment.this.getAssistantId();
            }
        });
    }
}
