/*
 * Shows two tabs of a side panel, recent chats and recent agents, each a RecyclerView fed by its
 * own HistoryAdapter with its own empty, error and retry views. Chat rows come from
 * HistoryDataUtil (a first load, then pages as the list nears its end), while agent rows come from
 * AMServer.getRecentAgentList and are rebuilt as type-4 rows, pinned list first. Edit mode, batch
 * delete, select-all, the rename dialog and a left swipe that closes the page all work on the chat
 * list. Most outside signals arrive as EventBus events, received only between onResume and
 * onPause, plus an MQTT LiveData observer set up in onCreate. Every load and display method
 * touches views found in onCreateView, so they need that method to have run first.
 */
package com.torrator.qingyan.history;

import androidx.activity.result.contract.ActivityResultContracts;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.Unit;

import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.history.BotData;
import com.torrator.qingyan.bean.history.XiaoZhiHistoryData;
import com.torrator.qingyan.history.search.SearchHistoryActivity;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.login.OnCallBack;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.network.datasource.HistoryRecordDataSource;
import com.torrator.qingyan.network.mqtt.MqttManager;

import androidx.activity.result.ActivityResultLauncher;
import app.chat.util.VerticalMarginDecoration;

import app.dialog.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.dialog.LoadingDialogManager;
import logging.Logger2;
import org.greenrobot.eventbus.ThreadMode;

import app.home.ScreenUtils;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.CollectionUtils;
import app.util.DarkModeUtils;
import app.util.ToastUtils;
import app.util.ViewExtensionsKt;
import app.util.WindowUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is the click listener only for the two tab titles; the retry buttons use
 * HFOnClickListener and the edit controls use throttleClick lambdas.
 */
public class HistoryFragment extends Fragment implements View.OnClickListener {
    private final String TAG = "HistoryFragment ";
    private View mRootView;
    private RecyclerView mHistoryView;
    private HistoryAdapter mHistoryAdapter;
    /**
     * Uses the same adapter class as the chat list, but every row it holds is built in
     * loadAgentList or loadAgentSilently as a HistroyData of type 4.
     */
    private HistoryAdapter mAgentAdapter;
    private LinearLayout mllHistoryEmpty;
    private LinearLayout mAgentllHistoryEmpty;
    private TextView mTvHistoryEmpty , mAgentTvHistoryEmpty;
    private ImageView mIvHistoryEmpty, mAgentIvHistoryEmpty;
    private LinearLayout mllHistoryRefresh, mAgentllHistoryRefresh;
    private ImageView ivSearch ;
    private View viewSelectAll;
    private LinearLayout llNormalTitle;
    private LinearLayout llBottomOpt;
    private FrameLayout flEditTitle;
    private TextView tvCancelEdit;
    private TextView tvDelete, tvBatchOpt, tvSelectAll;
    private ImageView checkBoxAll;
    /**
     * One loading overlay shared by both tabs; whichever load callback runs hides it, so a slow
     * call on one tab can leave it hidden while the other tab is still loading.
     */
    private LinearLayout llDelete, llChat, llAgent , mHistortLoading;
    private ConstraintLayout chatParent, agentParent;
    private TextView chatTitle, agentTitle;
    private ImageView chatNav, agentNav;
    private SwipeRefreshLayout swipeRefreshLayout, swipeAgentRefreshLayout;
    private LinearLayout mMineDataParent;
    private PopupWindow guideWindow;
    /**
     * Created on the first chat-row click and reused after that, with resetTitle swapping in the
     * clicked row.
     */
    private HistoryRenameDialog dialog;

    /**
     * startX of 0 means no swipe is being tracked; ACTION_UP resets it, and the first ACTION_MOVE
     * after that takes it as the start point.
     */
    private float startX = 0;
    private float startY = 0;
    private float endX = 0;
    /**
     * Set during ACTION_MOVE once the gesture counts as a left swipe, and read on ACTION_UP to
     * decide whether to close the page.
     */
    private boolean mTouchClose = false;
    /**
     * Set when a page request starts and cleared in its callbacks, so a burst of scroll events
     * near the end starts only one loadMoreHistory at a time.
     */
    private boolean isLoading = false;
    /**
     * Registered in onCreateView; openSearch relies on it already being set.
     */
    private ActivityResultLauncher searchLauncher;
    /**
     * Set when either adapter reports onLoadMore; the next tab switch then runs a full reload of
     * both lists and clears it.
     */
    private boolean isRefrehData;
    private RecyclerView mRecntAgentView;
    /**
     * Carries the guide popup's five-second dismissal, so onDestroyView can remove that pending
     * callback.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Passed to every loadAllHistory and loadMoreHistory call; toggleSelectAll sets it and the
     * edit-state event clears it.
     */
    private boolean selectAll = false;

    /**
     * Observer for the MQTT LiveData set up in onCreate; it ignores null events, and only the
     * "conversation_finish" bizType reloads both lists.
     */
    private void handleMqttEvent(MqttManager.MqttEvent event) {
        if (event == null) return;
        if (TextUtils.equals("conversation_finish", event.bizType)) {
           trackGuideReload();
        }
    }
    /**
     * Returns Unit so it can serve as the Kotlin click lambda; the result is handled by the
     * launcher callback in onCreateView, which reloads both lists on RESULT_OK.
     */
    private Unit openSearch(android.view.View it) {
        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent(context, SearchHistoryActivity.class);
            searchLauncher.launch(intent);
        }
        return null;
    }

    /**
     * Changes no views directly: it posts the edit-state event, and onHistoryEvent turns it into
     * setEditState(false) while this fragment is registered.
     */
    private Unit exitEditState(android.view.View it) {
                HistoryEvent event = new HistoryEvent("history_switch_edit_state", false);
                event.isEditState = false;
                EventBus.getDefault().post(event);
                return null;
    }

    /**
     * The checkbox's selected flag is the source of truth: it flips that flag, pushes the new
     * value to the adapter and to selectAll, then recounts for the delete button.
     */
    private Unit toggleSelectAll(android.view.View it) {
        boolean newSelected = !checkBoxAll.isSelected();
        checkBoxAll.setSelected(newSelected);
                    mHistoryAdapter.setAllChecked(newSelected);
                    selectAll = newSelected;
                    updateDeleteButton();
                    return null;
    }

    private Unit showDeleteDialog(android.view.View it) {
        showDeleteConfirm();
        return null;
    }

    /**
     * loadHistory only starts the request, so the swipe spinner stops right away rather than when
     * the data comes back.
     */
    private void refreshHistory() {
                loadHistory(true);
                swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Uses the silent agent load, so pull-to-refresh never shows the shared loading overlay.
     */
    private void refreshAgentHistory() {
        loadAgentSilently();
        swipeAgentRefreshLayout.setRefreshing(false);
    }

    /**
     * Negative-button handler for the delete dialog; it does nothing itself.
     */
    private static void onCancelDelete(View view) {
        // no-op
    }

    /**
     * Shows a blocking loading dialog through the platform FragmentManager; both callbacks in
     * deleteConversations dismiss it.
     */
    private void confirmDelete(Activity activity, List<HistroyData> checkedBots, View view) {
        if (activity.getFragmentManager() != null) {
            LoadingDialogManager.getInstance().showWithMessage(activity.getFragmentManager(), "删除中...");
        }
        deleteConversations(checkedBots);
    }

    /**
     * Shared by the two retry buttons in the network-error states. The chat retry runs
     * reloadHistory, which reloads both lists; the agent retry reloads only the agent list.
     */
    private View.OnClickListener HFOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.ll_history_refresh) {
                Analytics.getInstance().trackClick("cebianlan", "sdbar_reload");
                reloadHistory();
            }
            if (view.getId() == R.id.ll_agent_history_refresh) {
                loadAgentList();
            }
        }
    };

    /**
     * Sends the server ids of the checked rows in one request. On success it removes those rows
     * from the adapter locally instead of fetching again, reloads only if the list is left empty,
     * then posts an event that leaves edit mode. On failure the rows, the checks and edit mode all
     * stay as they were.
     */
    public final void deleteConversations(List<HistroyData> checkedBots) {
        List<String> ids = new ArrayList<>();
        for (HistroyData data : checkedBots) {
            ids.add(data.xiaoZhiHistoryData.id);
        }
        HistoryRecordDataSource.INSTANCE.deleteHistoryRecords(ids, new AMRetrofitCallback<Object>() {
            @Override
            public void success(Object response) {
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showToastAsync("已删除");
                HistoryDataUtil.removeHistoryItems(mHistoryAdapter, false, checkedBots);
                if (mHistoryAdapter != null && CollectionUtils.isEmpty(mHistoryAdapter.getHistoryDataList())) {
                    loadHistory(true);
                }
                HistoryEvent event = new HistoryEvent("history_switch_edit_state", false);
                event.isEditState = false;
                EventBus.getDefault().post(event);
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showToastAsync("网络异常，请稍后重试");
                Logger2.error(TAG, "deleteHistoryRecords failed code: " + code + " msg: " + msg);
            }
        });
    }

    /**
     * Loads the first chat page into the existing adapter without clearing it first. The host must
     * be a HomePagerActivity; its newSessionPending flag is cleared here so that onResume does not
     * reload a second time.
     */
    public void loadHistory(boolean isEvent) {
        if (getActivity() != null) {
            ((HomePagerActivity) getActivity()).newSessionPending = false;
        }
        HistoryDataUtil.loadAllHistory(mHistoryAdapter, "all", true, new OnCallBack() {
            @Override
            public void onFailed() {
                // The result can arrive after the fragment has been detached, so no views are
                // touched then.
                if (isDetached()) return;
                mHistortLoading.setVisibility(View.GONE);
                showHistoryEmpty(true, true);
            }

            @Override
            public void onSuccess() {
                if (getContext() == null || isDetached()) return;
                updateDeleteButton();
                if (mHistoryAdapter != null && CollectionUtils.isEmpty(mHistoryAdapter.getHistoryDataList())) {
                    showHistoryEmpty(true, false);
                } else {
                    if (mHistoryAdapter != null) {
                        showHistoryEmpty(false, false);
                        // Posting the scroll lets the adapter's change be laid out before jumping
                        // back to the first row.
                        mHistoryView.post(this::scrollToTop);
                    }
                }
            }

            private void scrollToTop() {
                mHistoryView.scrollToPosition(0);
            }
        }, selectAll);

    }

    /**
     * Shows the loading overlay only when the agent list is empty, so a refresh of a filled list
     * keeps its rows visible.
     */
    public void loadAgentList() {
        if (mAgentAdapter != null && CollectionUtils.isEmpty(mAgentAdapter.getHistoryDataList())) {
            mHistortLoading.setVisibility(View.VISIBLE);
        }
        AMServer.getRecentAgentList(new AMRetrofitCallback<BotData>() {
            @Override
            public void success(BotData data) {
                mHistortLoading.setVisibility(View.GONE);
                // Rows are the pinned top_list followed by normal_list, skipping null items. For
                // example, 2 pinned and 3 normal items give 5 rows, the first two being the pinned
                // ones.
                if (data != null && (!CollectionUtils.isEmpty(data.getNormal_list()) || !CollectionUtils.isEmpty(data.getTop_list()))) {
                    List<HistroyData> historicalList = new ArrayList<>();
                    showAgentEmpty(false, false);
                    if (!CollectionUtils.isEmpty(data.getTop_list())) {
                        for (XiaoZhiHistoryData item : data.getTop_list()) {
                            if (item == null) continue;
                            HistroyData historyData = new HistroyData();
                            historyData.setType(4);
                            historyData.setId(item.key);
                            historyData.setXiaoZhiHistoryData(item);
                            historicalList.add(historyData);
                        }
                    }
                    if (!CollectionUtils.isEmpty(data.getNormal_list())) {
                        for (XiaoZhiHistoryData item : data.getNormal_list()) {
                            if (item == null) continue;
                            HistroyData historyData = new HistroyData();
                            historyData.setType(4);
                            historyData.setId(item.key);
                            historyData.setXiaoZhiHistoryData(item);
                            historicalList.add(historyData);
                        }
                    }
                    mRecntAgentView.setVisibility(View.VISIBLE);
                    mAgentAdapter.replaceData(historicalList);
                    mAgentAdapter.notifyDataSetChanged();

                } else if (data != null) {
                    showAgentEmpty(true, false);
                    mRecntAgentView.setVisibility(View.GONE);
                }
            }

            @Override
            public void failed(int code, String msg) {
                mHistortLoading.setVisibility(View.GONE);
                showAgentEmpty(true, true);
                Log.d(TAG, "failed: " + code + msg);

            }
        });
    }

    /**
     * Shows the one-time operations guide under the title bar. It returns early if the guide was
     * already shown, if the chat list is empty or if there is no context. The guide is marked
     * shown once the popup is displayed, so it appears only once even if the user dismisses it
     * early.
     */
    public final void showOptGuide() {
        if (AppConfig.getInstance().isOptGuideShown()) return;
        if (mHistoryAdapter.getHistoryDataList().isEmpty()) return;
        Context context = getContext();
        if (context == null) return;
        guideWindow = new PopupWindow(context);
        ViewGroup guideView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_history_opt_guide, null);
        guideWindow.setContentView(guideView);
        guideWindow.getContentView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // A measure spec of 0 is UNSPECIFIED, so the view reports its natural size, which is then
        // used for the popup's own size and for centering it.
        guideWindow.getContentView().measure(0, 0);
        int guideViewWidth = guideView.getMeasuredWidth();
        int guideViewHeight = guideView.getMeasuredHeight();
        guideWindow.setWidth(guideViewWidth);
        guideWindow.setHeight(guideViewHeight);
        guideWindow.setElevation(50);
        guideWindow.setFocusable(true);
        guideWindow.setOutsideTouchable(true);
        guideWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Centers the popup horizontally under the title. For example, a 360 px title and a 200 px
        // guide give an x offset of (360 − 200) / 2 = 80; it sits 47 dp below the title.
        guideWindow.showAsDropDown(llNormalTitle, (llNormalTitle.getWidth() - guideViewWidth) / 2, ScreenUtils.dp2px(47));
        PathInterpolator slowFast = new PathInterpolator(0.65f, 0f, 0.35f, 1f);

        // Setting the pivot to the center makes the horizontal scale-in grow outward from the
        // middle instead of from the left edge.
        guideView.setPivotX(guideViewWidth / 2f);
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(guideView, "scaleX", 0f, 1f).setDuration(200);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(guideView, "alpha", 0f, 1f).setDuration(100);
// 设置插值器为慢快慢插值器
        scaleAnim.setInterpolator(slowFast);
        alphaAnim.setInterpolator(slowFast);
// 同时播放动画
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleAnim, alphaAnim);
        animatorSet.start();
        // The popup closes on its own after five seconds unless it has been dismissed first; the
        // pending call is removed in onDestroyView.
        mainHandler.postDelayed(dismissPopRunnable, 5000L);
        AppConfig.getInstance().markOptGuideShown();

    }


    /**
     * Dismisses the guide popup if one has been created; it is posted after showOptGuide and
     * removed in onDestroyView.
     */
    private final Runnable dismissPopRunnable = new Runnable() {
        @Override
        public void run() {
            if (guideWindow != null) {
                guideWindow.dismiss();
            }
        }
    };

    /**
     * Records a page view and reloads both lists; it is used for MQTT finish events and for
     * reloads deferred until a tab switch.
     */
    public final void trackGuideReload() {
        Map<String, String> param = new HashMap<>();
        param.put("ct", "pc_guide");
        Analytics.getInstance().trackPageView("cebianlan", param);
        loadHistory(true);
        loadAgentList();
    }

    /**
     * Builds the same rows as loadAgentList, but does not show the loading overlay when it starts
     * and does not change the list's visibility. A failure still hides the overlay and shows the
     * network-error state.
     */
    public void loadAgentSilently() {
        AMServer.getRecentAgentList(new AMRetrofitCallback<BotData>() {
            @Override
            public void success(BotData data) {
                if (data != null && (!CollectionUtils.isEmpty(data.getNormal_list()) || !CollectionUtils.isEmpty(data.getTop_list()))) {
                    List<HistroyData> historicalList = new ArrayList<>();
                    showAgentEmpty(false, false);
                    if (!CollectionUtils.isEmpty(data.getTop_list())) {
                        for (XiaoZhiHistoryData item : data.getTop_list()) {
                            if (item == null) continue;
                            HistroyData historyData = new HistroyData();
                            historyData.setType(4);
                            historyData.setId(item.key);
                            historyData.setXiaoZhiHistoryData(item);
                            historicalList.add(historyData);
                        }
                    }
                    if (!CollectionUtils.isEmpty(data.getNormal_list())) {
                        for (XiaoZhiHistoryData item : data.getNormal_list()) {
                            if (item == null) continue;
                            HistroyData historyData = new HistroyData();
                            historyData.setType(4);
                            historyData.setId(item.key);
                            historyData.setXiaoZhiHistoryData(item);
                            historicalList.add(historyData);
                        }
                    }
                    mAgentAdapter.replaceData(historicalList);
                    mAgentAdapter.notifyDataSetChanged();

                } else if (data != null) {
                    showAgentEmpty(true, false);
                }
            }

            @Override
            public void failed(int code, String msg) {
                mHistortLoading.setVisibility(View.GONE);
                showAgentEmpty(true, true);
                Log.d(TAG, "failed: " + code + msg);

            }
        });
    }


    /**
     * Full reload used on first display and by the chat retry button. It shows the overlay and
     * clears the adapter's list in place, so stale rows vanish at once, then loads the first chat
     * page and reloads the agent list.
     */
    public void reloadHistory() {
        mHistortLoading.setVisibility(View.VISIBLE);
        mHistoryAdapter.getHistoryDataList().clear();
        mHistoryAdapter.notifyDataSetChanged();
        HistoryDataUtil.loadAllHistory(mHistoryAdapter, "all", true, new OnCallBack() {
            @Override
            public void onFailed() {
                mHistortLoading.setVisibility(View.GONE);
                showHistoryEmpty(true, true);
            }

            @Override
            public void onSuccess() {

                // Skips view updates once the fragment has no context or has been detached; unlike
                // loadHistory, this success path also hides the overlay.
                if (getContext() == null || isDetached()) return;
                updateDeleteButton();
                mHistortLoading.setVisibility(View.GONE);
                if (mHistoryAdapter != null && CollectionUtils.isEmpty(mHistoryAdapter.getHistoryDataList())) {
                    showHistoryEmpty(true, false);
                } else {
                    if (mHistoryAdapter != null) {
                        showHistoryEmpty(false, false);
                        mHistoryView.post(this::scrollToTop);
                    }
                }
            }

            private void scrollToTop() {
                mHistoryView.scrollToPosition(0);
            }
        }, selectAll);
        loadAgentList();

    }

    /**
     * Toggles only the agent empty block: a network error shows the error icon, text and retry
     * button, and otherwise the prompt shows without a retry button. The caller handles the list's
     * visibility.
     */
    public final void showAgentEmpty(boolean canshow, boolean networkError) {
        if (canshow) {
            mAgentllHistoryEmpty.setVisibility(View.VISIBLE);
            if (networkError) {
                mAgentIvHistoryEmpty.setImageResource(R.drawable.ic_network_error);
                mAgentTvHistoryEmpty.setText("网络不给力，请稍后尝试");
                mAgentllHistoryRefresh.setVisibility(View.VISIBLE);
            } else {
                mAgentIvHistoryEmpty.setImageResource(R.drawable.icon_agent_empty);
                mAgentTvHistoryEmpty.setText("快去和智能体对话吧~");
                mAgentllHistoryRefresh.setVisibility(View.GONE);
            }


        } else {
            mAgentllHistoryEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * When shown, it turns off the row checkboxes and hides the list and the search icon, then
     * picks error or plain content the same way as the agent version. Hiding it brings the list
     * and the search icon back.
     */
    public final void showHistoryEmpty(boolean canshow, boolean networkError) {
        if (canshow) {
            setAdapterEditMode(false);
            mHistoryView.setVisibility(View.GONE);
            mllHistoryEmpty.setVisibility(View.VISIBLE);
            ivSearch.setVisibility(View.GONE);
            if (networkError) {
                mIvHistoryEmpty.setImageResource(R.drawable.ic_network_error);
                mTvHistoryEmpty.setText("网络不给力，请稍后尝试");
                mllHistoryRefresh.setVisibility(View.VISIBLE);
            } else {
                mIvHistoryEmpty.setImageResource(R.drawable.ic_history_empty);
                mTvHistoryEmpty.setText("快去开启新对话吧~");

                mllHistoryRefresh.setVisibility(View.GONE);
            }


        } else {
            mHistoryView.setVisibility(View.VISIBLE);
            mllHistoryEmpty.setVisibility(View.GONE);
            ivSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The checked rows are taken when the dialog opens, and confirming deletes that list even if
     * the checks change while the dialog is open. The title is built from their count.
     */
    public final void showDeleteConfirm() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        List<HistroyData> checkedBots = mHistoryAdapter.getCheckedBotItems();
        new CustomDialog(activity)
                .build()
                .reset()
                .setTitle(HistoryDataUtil.buildDeleteConfirmTips(checkedBots.size(), activity))
                .setNegativeButton(R.string.cancel, R.color.text_b1, HistoryFragment::onCancelDelete)
                .setPositiveButton(R.string.confirm_delete, R.color.phone_code_resend, view -> confirmDelete(activity, checkedBots, view))
                .show();
    }

    /**
     * Toggles only the row checkboxes; setEditState also swaps the title bars and the bottom bar.
     */
    public void setAdapterEditMode(boolean canshow) {
        mHistoryAdapter.setShowCheckBtn(canshow);
    }

    /**
     * Entering edit mode swaps in the edit title and slides the bottom bar up from 72 dp below its
     * place to 0 over 200 ms. Leaving it hides the bar at once, unselects select-all and refreshes
     * the delete label. selectAll itself is reset by the caller, onHistoryEvent.
     */
    public final void setEditState(boolean enable) {
        mHistoryAdapter.setShowCheckBtn(enable);
        if (enable) {
            llNormalTitle.setVisibility(View.GONE);
            flEditTitle.setVisibility(View.VISIBLE);
            PathInterpolator slowFast = new PathInterpolator(0.64f, 0.17f, 0.34f, 0.86f);
            float startY = (float) ScreenUtils.dp2px(72);
            ObjectAnimator anim = ObjectAnimator.ofFloat(llBottomOpt, "translationY", startY, 0f)
                    .setDuration(200);
            anim.setInterpolator(slowFast);
            anim.start();
            // The bar is made visible after the animation starts; the translation already applied
            // keeps it from appearing at its final place first.
            llBottomOpt.setVisibility(View.VISIBLE);
        } else {
            llNormalTitle.setVisibility(View.VISIBLE);
            flEditTitle.setVisibility(View.GONE);
            checkBoxAll.setSelected(false);
            updateDeleteButton();
            llBottomOpt.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the tab underline from hideView to showView: hideView slides by the gap between their
     * screen positions while fading out, and showView fades in, all over 200 ms. For example, with
     * hideView at x = 100 and showView at x = 300, the translation runs from 0 to 200. When it
     * ends, hideView is hidden and its translation is reset to 0, ready for the next switch.
     */
    public final void animateSwitch(View hideView, View showView) {
        int[] locationOut = new int[2];
        int[] locationIn = new int[2];
        showView.getLocationOnScreen(locationIn);
        hideView.getLocationOnScreen(locationOut);
        float outX = locationOut[0];
        float inX = locationIn[0];
        float fromX;
        // When the hidden view sits right of the shown one, the slide starts 100 dp left of its
        // laid-out place. Otherwise it starts at its laid-out place.
        if (outX > inX) {
            hideView.setTranslationX(0);
            fromX = hideView.getTranslationX() - ScreenUtils.dp2px(getActivity(), 100f);
        } else {
            hideView.setTranslationX(0);
            fromX = hideView.getTranslationX();
        }
        // Made visible so the fading slide is drawn even if an earlier switch left it invisible.
        hideView.setVisibility(View.VISIBLE);
        ObjectAnimator translateOut = ObjectAnimator.ofFloat(hideView, "translationX", fromX, inX - outX);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(hideView, "alpha", 1f, 0f);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(showView, "alpha", 0f, 1f);
        // 创建一个 AnimatorSet，并设置执行顺序
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateOut, fadeOut, fadeIn);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showView.setVisibility(View.VISIBLE);
                // 隐藏 hideView 并重置位移
                hideView.setVisibility(View.INVISIBLE);
                hideView.setTranslationX(0);
            }
        });
        animatorSet.start();
    }

    /**
     * Picks the bottom bar and checkbox colors from DarkModeUtils.isDarkModeLocked; it runs at the
     * end of onCreateView.
     */
    public final void updateEditTheme() {
        if (DarkModeUtils.isDarkModeLocked()) {
            llBottomOpt.setBackgroundColor(getResources().getColor(R.color.bg_my_work_status_bar_dark));
            tvBatchOpt.setTextColor(getResources().getColor(R.color.color_search_history_title));
            tvSelectAll.setTextColor(getResources().getColor(R.color.color_search_history_title));
            checkBoxAll.setBackgroundResource(R.drawable.bg_history_checkbox_dark);
        } else {
            llBottomOpt.setBackgroundColor(getResources().getColor(R.color.white));
            tvBatchOpt.setTextColor(getResources().getColor(R.color.text_b1));
            tvSelectAll.setTextColor(getResources().getColor(R.color.text_b1));
            checkBoxAll.setBackgroundResource(R.drawable.bg_history_checkbox);
        }
    }

    /**
     * With no rows checked, the delete button is dimmed to 0.4, disabled and shows the plain
     * label. Otherwise the count goes into the label, capped as text: 3 shows "3", and 150 shows
     * "99+".
     */
    public final void updateDeleteButton() {
        int count = mHistoryAdapter.getCheckedBotCount();
        if (count == 0) {
            llDelete.setAlpha(0.4f);
            llDelete.setEnabled(false);
            tvDelete.setText(getString(R.string.delete));
        } else {
            llDelete.setAlpha(1.0f);
            llDelete.setEnabled(true);
            String countText = String.valueOf(count);
            if (count > 99) {
                countText = "99+";
            }
            tvDelete.setText(getString(R.string.delete_with_num, countText));
        }
    }

    /**
     * Handles the two tab titles. A reload deferred by isRefrehData runs on the switch. The agent
     * tab hides search and turns off the row checkboxes. The chat tab brings search back only if
     * the empty block is not showing. The inactive title uses the same color with partial alpha.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_renet_agent) {
            if (isRefrehData) {
                trackGuideReload();
                isRefrehData = false;
            }
            // The indicator animation reads screen positions, so it runs before the visibility
            // changes.
            animateSwitch(chatNav, agentNav);
            chatParent.setVisibility(View.GONE);
            agentParent.setVisibility(View.VISIBLE);
            agentTitle.setTextColor(Color.parseColor("#1A2029"));
            chatTitle.setTextColor(Color.parseColor("#B31A2029"));
            ivSearch.setVisibility(View.GONE);
            setAdapterEditMode(false);
        } else if (v.getId() == R.id.tv_chat_recent) {
            if (isRefrehData) {
                trackGuideReload();
                isRefrehData = false;
            }
            animateSwitch(agentNav, chatNav);
            chatParent.setVisibility(View.VISIBLE);
            agentParent.setVisibility(View.GONE);
            agentTitle.setTextColor(Color.parseColor("#B31A2029"));
            chatTitle.setTextColor(Color.parseColor("#1A2029"));
            if (mllHistoryEmpty.getVisibility() != View.VISIBLE) {
                ivSearch.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Observes MQTT events with the fragment as lifecycle owner, so LiveData delivers them only
     * while the fragment is started and drops the observer when it is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MqttManager.getInstance() != null && MqttManager.getInstance().liveData() != null) {
            MqttManager.getInstance().liveData().observe(this, this::handleMqttEvent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_history, container, false);
        // An OK result from the search screen reloads both lists, since search may have changed
        // the history.
        searchLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && getActivity() != null) {
                loadHistory(true);
                loadAgentList();
            }
        });
        mHistoryView = mRootView.findViewById(R.id.rv_history);
        mRecntAgentView = mRootView.findViewById(R.id.rv_agent_history);
        mllHistoryEmpty = mRootView.findViewById(R.id.ll_history_empty);
        mllHistoryEmpty.setVisibility(View.GONE);
        mAgentllHistoryEmpty = mRootView.findViewById(R.id.ll_agent_history_empty);
        mAgentllHistoryEmpty.setVisibility(View.GONE);
        mIvHistoryEmpty = mRootView.findViewById(R.id.iv_history_empty);
        mTvHistoryEmpty = mRootView.findViewById(R.id.tv_history_empty);
        mllHistoryRefresh = mRootView.findViewById(R.id.ll_history_refresh);
        ivSearch = mRootView.findViewById(R.id.iv_search);
        viewSelectAll = mRootView.findViewById(R.id.viewSelectAll);
        llDelete = mRootView.findViewById(R.id.ll_batch_delete);
        tvDelete = mRootView.findViewById(R.id.tvDelete);
        checkBoxAll = mRootView.findViewById(R.id.cbAll);
        tvCancelEdit = mRootView.findViewById(R.id.tv_cancel_edit);
        llNormalTitle = mRootView.findViewById(R.id.ll_normal_title);
        flEditTitle = mRootView.findViewById(R.id.fl_edit_title);
        llBottomOpt = mRootView.findViewById(R.id.ll_bottom_opt);
        tvBatchOpt = mRootView.findViewById(R.id.tvBatchOpt);
        tvSelectAll = mRootView.findViewById(R.id.tvSelectAll);
        mAgentIvHistoryEmpty = mRootView.findViewById(R.id.iv_agent_history_empty);
        mAgentTvHistoryEmpty = mRootView.findViewById(R.id.tv_agent_history_empty);
        mAgentllHistoryRefresh = mRootView.findViewById(R.id.ll_agent_history_refresh);
        mHistortLoading = mRootView.findViewById(R.id.ll_loading);
        swipeRefreshLayout = mRootView.findViewById(R.id.swipe_refresh_layout);
        swipeAgentRefreshLayout = mRootView.findViewById(R.id.swipe_agent_refresh_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mRootView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mHistoryView.setLayoutManager(layoutManager);
        mHistoryAdapter = new HistoryAdapter(mHistoryView, getActivity());
        mHistoryView.setAdapter(mHistoryAdapter);
        // Chat-row callbacks: a click opens the rename dialog, onLoadMore defers a full reload to
        // the next tab switch, onDataEmpty syncs the select-all box with the adapter, and a
        // deletion posts a "refresh_data" TreeItem.
        mHistoryAdapter.setItemClick(new HistoryAdapter.onItemClick() {

            @Override
            public void onItemClicked(XiaoZhiHistoryData currentData) {
                renew(currentData);
            }

            @Override
            public void onLoadMore() {
                isRefrehData = true;
            }

            @Override
            public void onItemEdited(String editHistoryData, String title, String id) {

            }

            @Override
            public void onDataEmpty() {
                checkBoxAll.setSelected(mHistoryAdapter.isAllChecked());
                updateDeleteButton();
            }

            @Override
            public void onHistoryDeleted(String remark) {
                EventBus.getDefault().post(new TreeItem("refresh_data"));
            }
        });
        LinearLayoutManager layoutManagerAgent = new LinearLayoutManager(mRootView.getContext());
        layoutManagerAgent.setOrientation(LinearLayoutManager.VERTICAL);
        mRecntAgentView.setLayoutManager(layoutManagerAgent);
        mAgentAdapter = new HistoryAdapter(mRecntAgentView, getActivity());
        mRecntAgentView.setAdapter(mAgentAdapter);
        mRecntAgentView.addItemDecoration(new VerticalMarginDecoration(ScreenUtils.dp2px(getActivity(), 0f), ScreenUtils.dp2px(getActivity(), 65f)));
        // Agent-row callbacks: pinning, unpinning and removing each call the server and reload the
        // agent list on success. A failure leaves the list unchanged and shows no message.
        mAgentAdapter.setItemClick(new HistoryAdapter.onItemClick() {
            @Override
            public void onItemTop(String title) {
                AMServer.topAgent(title, new AMRetrofitCallback<Object>() {
                    @Override
                    public void success(Object data) {
                        loadAgentList();
                    }

                    @Override
                    public void failed(int code, String msg) {

                    }
                });
            }
            @Override
            public void onItemCancelTop(String deleteHistory) {
                AMServer.cancleAgent(deleteHistory, new AMRetrofitCallback<Object>() {
                    @Override
                    public void success(Object data) {
                        loadAgentList();
                    }

                    @Override
                    public void failed(int code, String msg) {

                    }
                });
            }
            @Override
            public void onLoadMore() {
                isRefrehData = true;
            }

            @Override
            public void onItemEdited(String editHistoryData, String title, String key) {

            }

            @Override
            public void onItemDelete(String remark) {
                AMServer.removeAgent(remark, new AMRetrofitCallback<Object>() {
                    @Override
                    public void success(Object data) {
                        loadAgentList();
                    }

                    @Override
                    public void failed(int code, String msg) {

                    }
                });
            }


        });
        // With no item animator, in-place changes such as local removals and title updates apply
        // without change animations.
        mHistoryView.setItemAnimator(null);

        // Requests the next page when the last fully visible row is exactly the second-to-last
        // item. For example, with 22 items this happens when position 20 becomes fully visible.
        // Even then it needs no page already loading and hasMore to be true.
        mHistoryView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                Logger2.debug(TAG, "加载更多" + mHistoryAdapter.hasMore());
                if (layoutManager != null) {
                    // 获取最后一个完全可见项的位置
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // 检查是否接近列表底部（注意索引从0开始）
                    if (lastVisibleItemPosition == mHistoryAdapter.getItemCount() - 2 && !isLoading && mHistoryAdapter.hasMore()) {
                        // 滑动到底部，加载更多数据
                        isLoading = true;
                        HistoryDataUtil.loadMoreHistory(mHistoryAdapter, "all", new OnCallBack() {
                            @Override
                            public void onFailed() {
                                isLoading = false;
                            }

                            @Override
                            public void onSuccess() {
                                if (getContext() == null || isDetached()) return;
                                updateDeleteButton();
                                isLoading = false;
                            }
                        }, selectAll);
                    }
                }
            }
        });

        // Detects a leftward swipe that closes the page. With scale 1, pressing at (400, 200) and
        // moving to (280, 230) gives deltaX = −120, past −100, and a vertical drift of 30, under
        // 60, so the move is consumed and the page closes on release. Any other move lets the list
        // scroll normally.
        mHistoryView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    //记录按下时的初始Y坐标
                    startY = event.getY();
                    mTouchClose = false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    endX = event.getX();
                    // 记录触摸事件开始时的X坐标
                    if (startX == 0) {
                        startX = event.getX();
                        //记录按下时的初始Y坐标
                        startY = event.getY();
                    }
                    float deltaX = endX - startX;
                    if (startX > 0 && deltaX < -100 * AppConfig.getInstance().getScale() && (Math.abs(event.getY() - startY) < 60 * AppConfig.getInstance().getScale())) {
                        mTouchClose = true;
                        // Returning true consumes this move, so the list does not scroll during a
                        // closing swipe.
                        return true;
                    } else {
                        mTouchClose = false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Clearing startX on release makes the next gesture take a fresh start point,
                    // even when its ACTION_DOWN is not seen here.
                    startX = 0;
                    if (mTouchClose) {
                        // 创建Handler并指定主线程的Looper
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        // 定义一个Runnable来执行EventBus事件
                        Runnable eventBusRunnable = () -> {
                            // 发送关闭历史记录页面的事件
                            EventBus.getDefault().post(new TreeItem("close_history_page"));
                        };
                        // 在主线程中执行Runnable
                        mainHandler.post(eventBusRunnable);
                        mTouchClose = false;
                    }
                }

                return false;
            }
        });
        // These four controls go through throttleClick with a 500 ms window; the retry buttons
        // below use plain listeners.
        ViewExtensionsKt.throttleClick(ivSearch, 500L, it -> openSearch(it));
        ViewExtensionsKt.throttleClick(tvCancelEdit, 500L, it -> exitEditState(it));
        ViewExtensionsKt.throttleClick(viewSelectAll, 500L, it -> toggleSelectAll(it));
        ViewExtensionsKt.throttleClick(llDelete, 500L, it -> showDeleteDialog(it));
        mllHistoryRefresh.setOnClickListener(HFOnClickListener);
        mAgentllHistoryRefresh.setOnClickListener(HFOnClickListener);
        // Starts the first load of both lists.
        reloadHistory();
        swipeRefreshLayout.setOnRefreshListener(() -> refreshHistory());
        swipeAgentRefreshLayout.setEnabled(true);
        swipeAgentRefreshLayout.setOnRefreshListener(() -> refreshAgentHistory());
        chatNav = mRootView.findViewById(R.id.tv_chat_nav);
        agentNav = mRootView.findViewById(R.id.tv_agent_nav);

        chatTitle = mRootView.findViewById(R.id.tv_chat_recent);
        agentTitle = mRootView.findViewById(R.id.tv_renet_agent);
        chatTitle.setOnClickListener(this);
        agentTitle.setOnClickListener(this);
        chatParent = mRootView.findViewById(R.id.cl_chat_parent);
        agentParent = mRootView.findViewById(R.id.cl_agent_parent);
        updateEditTheme();
        return mRootView;
    }

    /**
     * The first click creates the dialog, whose callback updates the title in the chat adapter
     * locally; later clicks reuse that dialog with the new row's title and id.
     */
    private void renew(XiaoZhiHistoryData currentData) {
        if (dialog == null) {
            dialog = new HistoryRenameDialog(currentData.title, currentData.id, (title, id) -> renew(mHistoryAdapter, title, id));
        } else {
            dialog.resetTitle(currentData.title, currentData.id);
        }
        dialog.show(getChildFragmentManager(), "historyRename");
    }

    /**
     * Returns Unit for the Kotlin callback type.
     */
    private Unit renew(HistoryAdapter hadp, String title, String id) {
        hadp.updateTitle(title, id);
        return null;
    }

    /**
     * Removes the pending dismissal and closes the guide popup, so neither runs after the view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        mainHandler.removeCallbacks(dismissPopRunnable);
        if (guideWindow != null) guideWindow.dismiss();
        super.onDestroyView();
    }

    /**
     * Handles history events on the main thread by action name. "history_data" reloads both lists.
     * "history_page_show" tries the guide. "history_page_finsh" leaves edit mode. The empty-view
     * and edit-state actions are ignored when isHistoryDiloag is true. Every event that has a
     * non-empty action is then removed from the sticky store, whether or not it matched one of
     * these.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryEvent(HistoryEvent event) {
        String type = event.getAction();
        boolean isHistoryDiloag = event.isHistoryDiloag();
        if (TextUtils.isEmpty(type)) return;
        if (type.equals("history_data")) {
            //刷新历史记录
            Map<String, String> param = new HashMap<>();
            param.put("ct", "pc_guide");
            Analytics.getInstance().trackPageView("cebianlan", param);
            loadHistory(false);
            loadAgentList();
            Log.d(TAG, "onHistoryEvent: 收到刷新信息");
        } else if (type.equals("history_page_show")) {
            showOptGuide();
        } else if (type.equals("history_page_finsh")) {
            setEditState(false);
        } else if (type.equals("history_empty_view")) {
            if (!isHistoryDiloag) showHistoryEmpty(true, false);
        } else if (type.equals("history_switch_edit_state")) {
            if (!event.isHistoryDiloag()) {
                setEditState(event.isEditState);
                // Select-all is cleared on any edit-state change, so a later page load does not
                // start with all rows checked.
                selectAll = false;
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Receives TreeItem events on the main thread while registered and returns early when the name
     * is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TreeItem event) {
        String name = event.getName();
        if (TextUtils.isEmpty(name)) return;
    }

    /**
     * Unregistering here means that events posted while the fragment is paused are not received.
     */
    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Registers for events after super.onResume, hides the keyboard, and reloads both lists if the
     * host activity flagged a new session; loadHistory then clears that flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        if (getActivity() != null) {
            WindowUtils.hideKeyboard(getActivity(), getActivity());
            HomePagerActivity activity = (HomePagerActivity) getActivity();
            if (activity != null && activity.newSessionPending) {
                Log.d(TAG, "onResume: 收到刷新信息");
                loadHistory(true);
                loadAgentList();
            }
        }
    }

}
