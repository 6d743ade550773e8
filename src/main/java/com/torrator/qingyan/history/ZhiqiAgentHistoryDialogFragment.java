/*
 * Shows a bottom dialog listing a bot's conversation history, grouped by tag tabs, with paging,
 * renaming and batch deletion. onCreateDialog builds the window once and calls initView, which
 * binds the views, wires the tab list and history adapter, and calls reload. reload fetches the
 * tag list the first time and then always ends in loadHistoryList, which asks HistoryDataUtil for
 * the first page of the selected tag. Edit mode is toggled through a sticky HistoryEvent that this
 * fragment receives only between onResume and onPause, and selectAll, isLoading, curretSessionId
 * and mCurrentAgentHistoryTag are shared by the loading, selection and delete paths.
 */
package com.torrator.qingyan.history;

import android.text.SpannableString;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.decor.LastItemBottomSpacingDecoration;
import app.decor.HorizontalSpacingItemDecoration;
import app.dialog.CustomDialog;
import app.home.ScreenUtils;
import app.dialog.LoadingDialogManager;
import app.util.Analytics;
import app.util.AppContext;
import app.util.CollectionUtils;
import app.util.DarkModeUtils;
import app.util.ToastUtils;
import app.util.ViewExtensionsKt;

import kotlin.Unit;

import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.history.AgentHistoryTag;
import com.torrator.qingyan.bean.history.AgentHistoryTagData;
import com.torrator.qingyan.bean.history.XiaoZhiHistoryData;
import com.torrator.qingyan.login.OnCallBack;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.HistoryRecordDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import logging.Logger2;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.ThreadMode;

public class ZhiqiAgentHistoryDialogFragment extends DialogFragment {
    /**
     * Log tag; it ends in a space because it is concatenated straight into log messages.
     */
    private final String TAG = "ZhiqiAgentHistoryDialogFragment ";
    private Dialog mDialog;
    /**
     * Fraction of the screen height the dialog takes: on a 2000 px tall screen the window is
     * (int)(2000 * 0.88) = 1760 px high.
     */
    private static final float SHOW_SCALE = 0.88f;
    private HistoryAdapter mHistoryAdapter;
    private RecyclerView mHistoryView;
    private RecyclerView mTabRecyclerView;
    /**
     * Raw bot key from the arguments; it is used for analytics and paging as is, and
     * getAssistantId strips its prefix for the tag request.
     */
    private String botKey;
    /**
     * The session that is open right now; the delete path and canSelect refuse to touch it.
     */
    private String curretSessionId;
    private static final String KEY_HISTROY_TYPE = "history_type";
    private static final String KEY_CURREENT_SEESION = "current_seesion";
    private OnDismissListener mOnDismissListener;
    private ImageView mIvHistoryEmpty;
    private TextView mTvHistoryEmpty;
    private LinearLayout mllHistoryEmpty;
    private LinearLayout mllHistoryRefresh;
    private LinearLayout mCancelModify;
    /**
     * Guards against overlapping load-more requests; it is set before a page request and cleared
     * in that request's callbacks.
     */
    private boolean isLoading = false;

    /**
     * Source key sent with the history request; loadHistoryList overwrites it from the selected
     * tag each time.
     */
    private String chatSource = "chat";

    private LinearLayout llBottomOpt;
    private ImageView checkBoxAll;
    private boolean isEditState = false;
    /**
     * Mirrors the select-all checkbox so pages loaded later arrive already checked when it is on.
     */
    private boolean selectAll = false;
    private LinearLayout llDelete;
    private View.OnClickListener HFOnClickListener;
    private TextView tvTitle;

    private List<AgentHistoryTag> mAgentHistoryTagList;
    /**
     * The selected tab; while it is null the history is requested with the "chat" source.
     */
    private AgentHistoryTag mCurrentAgentHistoryTag;
    private ZhiqiHistoryTabListAdapter mZhiqiHistoryTabListAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Bottom spacing after the last history row: 10dp normally and 72dp in edit mode, the same
     * height the bottom bar slides in from.
     */
    private LastItemBottomSpacingDecoration decoration = new LastItemBottomSpacingDecoration(0, ScreenUtils.dp2px(10f));
    private TextView tvDelete;
    /**
     * Rename dialog, created on the first item click and reused for later clicks with a new title
     * and id.
     */
    private HistoryRenameDialog dialog;

    public ZhiqiAgentHistoryDialogFragment() {
        // Only the refresh row is given this listener, and a click there logs the event and runs
        // reload.
        this.HFOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.ll_history_refresh) {
                    Analytics.getInstance().trackClick("detail", "sdbar_reload");
                    ZhiqiAgentHistoryDialogFragment.this.reload();
                }

            }
        };
    }


    /**
     * Puts the bot key and current session id in the arguments, where initView reads them when the
     * dialog is built.
     */
    public static ZhiqiAgentHistoryDialogFragment newInstance(String botKey, String sessionId) {
        ZhiqiAgentHistoryDialogFragment fragment = new ZhiqiAgentHistoryDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_HISTROY_TYPE, botKey);
        bundle.putString(KEY_CURREENT_SEESION, sessionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Without an activity the dialog is dismissed, but super is still called afterwards.
        if (activity == null) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A retained instance keeps mDialog across configuration changes, and onCreateDialog hands it
     * back only while it still belongs to the current activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setRetainInstance(true);
    }


    /**
     * The dialog, its views and the adapters are built on the first call and again after the
     * activity was recreated. Other calls reuse mDialog and only reapply the immersive system UI
     * flags.
     */
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The view tree is rebuilt when nothing exists yet or when the stored dialog was made for
        // an activity that has since been replaced.
        if (mDialog == null || mDialog.getOwnerActivity() != getActivity()) {
            mDialog = new Dialog(getActivity(), R.style.BottomDialog);
            mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // The no-title feature has to be requested before setContentView, or the window
            // rejects it.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater _inflater = getActivity().getLayoutInflater();
            // Inflated without a parent; the width and height come from the window parameters set
            // below.
            View _view = _inflater.inflate(R.layout.fragment_zhiqi_agent_history_dialog, null);


            ImageView ivClose = (ImageView) _view.findViewById(R.id.iv_close);
            //关闭事件
            ivClose.setOnClickListener(view -> getDialog().dismiss());

            mDialog.setContentView(_view);
            mDialog.setCanceledOnTouchOutside(true);

            Window _window = mDialog.getWindow();
            _window.setWindowAnimations(R.style.animate_dialog);
            WindowManager.LayoutParams _params = _window.getAttributes();
            _params.gravity = Gravity.BOTTOM;
            _params.width = ScreenUtils.getScreenWidth(getActivity());
            // The width is the full screen width, and the window is anchored to the bottom with a
            // 50% dim behind it.
            _params.height = (int) (ScreenUtils.getScreenHeight(getActivity()) * SHOW_SCALE);
            _params.alpha = 1.0F;
            _params.dimAmount = 0.5F; // 设置背景色灰度

            _window.setAttributes(_params);
            _window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


            // initView has to run first, because applyTheme uses checkBoxAll and mCancelModify,
            // which initView assigns.
            initView(_view);
            applyTheme();
        }
        // The immersive flags are set on every call, so a reused dialog hides the navigation bar
        // again too.
        mDialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        return mDialog;
    }


    /**
     * selectAll is kept so pages loaded later are passed the same select-all flag. Returns null
     * because the throttled click callback expects a Unit.
     */
    private Unit onSelectAllClicked(View view) {
        // The new state is the opposite of the checkbox, and it is pushed to the adapter, then to
        // selectAll, then to the delete button count.
        boolean selected = !checkBoxAll.isSelected();
        checkBoxAll.setSelected(selected);
        mHistoryAdapter.setAllChecked(selected);
        selectAll = selected;
        refreshDeleteButton();
        return null;
    }

    /**
     * Deletes the given conversations on the server and then removes them from the list. Nothing
     * is sent if the list contains the open session; otherwise a loading dialog shows until the
     * callback.
     */
    public final void deleteConversations(List<HistroyData> conversations) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        // Each item is identified by the id inside its XiaoZhiHistoryData.
        for (HistroyData data : conversations) {
            ids.add(data.xiaoZhiHistoryData.id);
        }
        // the session that is currently open must not be deleted
        if (!TextUtils.isEmpty(curretSessionId) && ids.contains(curretSessionId)) {
            ToastUtils.showToastResIdAsync(R.string.delete_current_history_tips);
            return;
        }
        // The loading dialog is hosted by the platform FragmentManager, not the support one.
        if (activity.getFragmentManager() != null) {
            LoadingDialogManager.getInstance().showWithMessage(activity.getFragmentManager(), "删除中...");
        }

        HistoryRecordDataSource.INSTANCE.deleteHistoryRecords(ids, new AMRetrofitCallback<Object>() {
            @Override
            public void failed(int errorCode, String errorMsg) {
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showToastAsync("网络异常，请稍后重试");
                Logger2.error(TAG, "deleteHistoryRecords failed code: " + errorCode + " msg: " + errorMsg);
            }

            @Override
            public void success(Object result) {
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showToastAsync("已删除");

                // Rows are removed locally without refetching; only when the list ends up empty
                // does reload fetch again, which loads more rows or shows the empty state.
                HistoryDataUtil.removeHistoryItems(mHistoryAdapter, true, conversations);

                if (mHistoryAdapter != null && CollectionUtils.isEmpty(mHistoryAdapter.getHistoryDataList())) {
                    reload();
                }
                // Leaving edit mode also clears select-all and resets the delete button.
                setEditState(false);
            }
        });
    }

    /**
     * Asks for confirmation before a batch delete. The checked items are captured when the dialog
     * is built, so confirming deletes that snapshot; cancelling does nothing.
     */
    public final void showDeleteDialog() {
        FragmentActivity requireActivity = getActivity();
        if (requireActivity == null) {
            return;
        }
        List<HistroyData> checkedBots = mHistoryAdapter.getCheckedBotItems();
        SpannableString tips = HistoryDataUtil.buildDeleteConfirmTips(checkedBots.size(), requireActivity);
        new CustomDialog(requireActivity)
                .build()
                .reset()
                .setTitle(tips)
                .setNegativeButton(
                        R.string.cancel,
                        R.color.text_b1,
                        v -> {
                        }
                )
                .setPositiveButton(
                        R.string.confirm_delete,
                        R.color.phone_code_resend,
                        v -> deleteConversations(checkedBots)
                )
                .show();

    }

    /**
     * Turns the check buttons on or off. Entering edit mode shows the cancel button and slides the
     * bottom bar up from 72dp below over 200 ms. Leaving hides the bar without animation, clears
     * select-all and restores the title and the 10dp spacing.
     */
    public final void setEditState(boolean edit) {
        mHistoryAdapter.setShowCheckBtn(edit);
        if (edit) {
            mCancelModify.setVisibility(View.VISIBLE);
            // Ease curve with control points (0.64, 0.17) and (0.34, 0.86), so the slide starts
            // slowly and settles slowly.
            PathInterpolator ease = new PathInterpolator(0.64f, 0.17f, 0.34f, 0.86f);

            float translationValue = ScreenUtils.dp2px(72f);
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(llBottomOpt, "translationY", translationValue, 0)
                    .setDuration(200);
            animator.setInterpolator(ease);
            animator.start();
            llBottomOpt.setVisibility(View.VISIBLE);
            tvTitle.setText(getString(R.string.batch_operation));
            decoration.setLastBottomSpacing(ScreenUtils.dp2px(72f));
        } else {
            mCancelModify.setVisibility(View.GONE);
            checkBoxAll.setSelected(false);
            selectAll = false;
            refreshDeleteButton();
            llBottomOpt.setVisibility(View.GONE);
            tvTitle.setText(getString(R.string.history_record));
            decoration.setLastBottomSpacing(ScreenUtils.dp2px(10f));
        }
        // Without this the RecyclerView keeps the old last-item spacing until its next layout
        // pass.
        mHistoryView.invalidateItemDecorations();
    }

    /**
     * Picks dark or light backgrounds for the cancel button and select-all checkbox; it is only
     * applied when the dialog is built.
     */
    public final void applyTheme() {
        if (DarkModeUtils.isDarkModeLocked()) {
            mCancelModify.setBackgroundResource(R.drawable.shape_histroy_edit_dark);
            checkBoxAll.setBackgroundResource(R.drawable.bg_history_checkbox_dark);
        } else {
            mCancelModify.setBackgroundResource(R.drawable.shape_histroy_edit);
            checkBoxAll.setBackgroundResource(R.drawable.bg_history_checkbox);
        }
    }

    /**
     * Label and enablement follow the checked count: 0 gives a disabled button at 40% alpha with
     * the plain label, 7 gives the label with "7", and 150 gives "99+".
     */
    public final void refreshDeleteButton() {
        int count = mHistoryAdapter.getCheckedBotCount();
        if (count == 0) {
            llDelete.setAlpha(0.4f);
            llDelete.setEnabled(false);
            tvDelete.setText(getString(R.string.delete));
        } else {
            llDelete.setAlpha(1.0f);
            llDelete.setEnabled(true);
            String num = String.valueOf(count);
            if (count > 99) {
                num = "99+";
            }
            tvDelete.setText(getString(R.string.delete_with_num, num));
        }
    }


    public final void initView(View _view) {

        // getArguments is dereferenced directly, so the fragment has to be created through
        // newInstance.
        botKey = getArguments().getString(KEY_HISTROY_TYPE);
        curretSessionId = getArguments().getString(KEY_CURREENT_SEESION);
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("ct", "history");
        hashMap.put("pds", this.botKey);
        Analytics.getInstance().trackPageView("detail", hashMap);
        mTabRecyclerView = _view.findViewById(R.id.rv_history_tab_list);
        mHistoryView = _view.findViewById(R.id.rv_history);
        checkBoxAll = _view.findViewById(R.id.cbAll);
        tvTitle = _view.findViewById(R.id.tv_history_title);
        llDelete = _view.findViewById(R.id.ll_batch_delete);
        View viewSelectAll = _view.findViewById(R.id.viewSelectAll);
        tvDelete = _view.findViewById(R.id.tvDelete);
        mllHistoryEmpty = _view.findViewById(R.id.ll_history_empty);
        // The empty panel and the cancel button start hidden until a load result or edit mode
        // shows them.
        mllHistoryEmpty.setVisibility(View.GONE);
        mIvHistoryEmpty = _view.findViewById(R.id.iv_history_empty);
        mTvHistoryEmpty = _view.findViewById(R.id.tv_history_empty);
        mllHistoryRefresh = _view.findViewById(R.id.ll_history_refresh);
        llBottomOpt = _view.findViewById(R.id.ll_bottom_opt);
        mCancelModify = _view.findViewById(R.id.llCancel);
        mCancelModify.setVisibility(View.GONE);

        // The tab list must be ready before reload, because loadTagList fills its adapter.
        setupTabList();

        LinearLayoutManager layoutManager = new LinearLayoutManager(_view.getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mHistoryView.setLayoutManager(layoutManager);

        // Adapter callbacks connect item actions to renaming, closing, deletion notices and the
        // select-all state.
        mHistoryAdapter = new HistoryAdapter(mHistoryView, getActivity(), true, new HistoryAdapter.onItemClick() {
            @Override
            public void onItemClicked(XiaoZhiHistoryData xiaoZhiHistoryData) {
                if (dialog == null) {
                    // The rename callback reads the adapter field when it runs and updates the
                    // title of the matching session in place.
                    dialog = new HistoryRenameDialog(xiaoZhiHistoryData.title, xiaoZhiHistoryData.id, (title, sessiondId) -> {
                        HistoryAdapter mHistoryAdapter = ZhiqiAgentHistoryDialogFragment.this.mHistoryAdapter;
                        mHistoryAdapter.updateTitle(title, sessiondId);
                        return null;
                    });
                } else {
                    dialog.resetTitle(xiaoZhiHistoryData.title, xiaoZhiHistoryData.id);
                }
                // Shown through the child fragment manager, so it is tied to this fragment's
                // lifecycle.
                dialog.show(getChildFragmentManager(), "historyRename");
            }


            @Override
            public void onItemEdited(String currentSessionId, String currentSeesionTitle, String titleChanged) {

                if (mOnDismissListener != null) {
                    mOnDismissListener.onFragmentDismiss(true, currentSessionId, currentSeesionTitle, titleChanged);
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onItemDelete(String sessionId) {
                // Every delete notice also posts a TreeItem with the "add_new_seesion" action.
                EventBus.getDefault().post(new TreeItem("add_new_seesion"));
                // The listener is told whether the deleted session was the open one, with no title
                // and an empty change.
                if (!TextUtils.isEmpty(curretSessionId) && !TextUtils.isEmpty(sessionId) && sessionId.equals(curretSessionId)) {
                    if (mOnDismissListener != null) {
                        mOnDismissListener.onFragmentDismiss(true, sessionId, null, "");
                    }
                } else {
                    mOnDismissListener.onFragmentDismiss(false, sessionId, null, "");
                }

            }

            @Override
            public boolean canSelect(String sessionId) {
                if (!TextUtils.isEmpty(curretSessionId) && !TextUtils.isEmpty(sessionId) && sessionId.equals(curretSessionId)) {
                    ToastUtils.showToastResIdAsync(R.string.delete_current_history_tips);
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public void onDataEmpty() {
                checkBoxAll.setSelected(mHistoryAdapter.isAllChecked());
                refreshDeleteButton();
            }
        });
        mHistoryView.setAdapter(mHistoryAdapter);
        mHistoryView.addItemDecoration(decoration);
        // Item animations are off, so clearing and refilling the list redraws at once.
        mHistoryView.setItemAnimator(null);

        mHistoryView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 20 adapter items the next page is requested when position 18 becomes the
                // last fully visible row, provided no load is running and the adapter reports
                // more.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                Logger2.debug(TAG, "加载更多" + mHistoryAdapter.hasMore());
                // load the next page once the second-to-last item is fully visible
                if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == mHistoryAdapter.getItemCount() - 2 && !isLoading && mHistoryAdapter.hasMore()) {
                    isLoading = true;
                    HistoryDataUtil.loadMoreHistory(mHistoryAdapter, botKey, new OnCallBack() {
                        @Override
                        public void onFailed() {
                            // Clearing the flag on failure lets a later scroll try again.
                            isLoading = false;
                        }

                        @Override
                        public void onSuccess() {
                            if (isUnavailable()) return;
                            refreshDeleteButton();
                            isLoading = false;
                        }
                    }, selectAll);
                }
            }
        });

        // The first reload runs here, after the adapter and scroll listener are in place.
        reload();

        // Cancel does not leave edit mode directly; it posts a sticky edit-state event that
        // onHistoryEvent turns into a toggle of the adapter's current check-button state. Clicks
        // within 500 ms are throttled.
        ViewExtensionsKt.throttleClick(mCancelModify, 500, new Function1() {
            public Unit handleClick(View it) {
                HistoryEvent event = new HistoryEvent("history_switch_edit_state", true);
                event.isEditState = false;
                EventBus.getDefault().postSticky(event);
                return null;
            }

            // The raw Function1 receives an Object, so invoke casts it to View and delegates.
            @Override
            public Object invoke(Object view) {
                return this.handleClick((View) view);
            }
        });
        ViewExtensionsKt.throttleClick(viewSelectAll, 500, new Function1() {
            public Unit handleClick(View it) {
                return onSelectAllClicked(it);
            }

            @Override
            public Object invoke(Object view) {
                return this.handleClick((View) view);
            }
        });
        ViewExtensionsKt.throttleClick(llDelete, 500, new Function1() {
            public Unit handleClick(View it) {
                showDeleteDialog();
                return null;
            }

            @Override
            public Object invoke(Object view) {
                return this.handleClick((View) view);
            }
        });
        // The refresh row is only visible in the network-error empty state.
        this.mllHistoryRefresh.setOnClickListener(this.HFOnClickListener);

    }

    /**
     * 开始刷新
     */
    public void reload() {
        // Tags are fetched only while none are stored, so once tags exist a reload just refetches
        // the selected tab's history.
        if (CollectionUtils.isEmpty(mAgentHistoryTagList)) {
            loadTagList();
        } else {
            loadHistoryList();
        }
    }

    /**
     * Sets up the horizontal tag tabs with 8dp spacing. Tapping a tab logs the click, makes it the
     * current tag and reloads the history for it.
     */
    public final void setupTabList() {
        int tabSpacing = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 8F);
        this.mTabRecyclerView.addItemDecoration(new HorizontalSpacingItemDecoration(0, tabSpacing));
        this.mLinearLayoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, false);
        this.mTabRecyclerView.setLayoutManager(this.mLinearLayoutManager);
        this.mZhiqiHistoryTabListAdapter = new ZhiqiHistoryTabListAdapter();
        this.mTabRecyclerView.setAdapter(this.mZhiqiHistoryTabListAdapter);
        this.mZhiqiHistoryTabListAdapter.setOnItemClickListener(new ZhiqiHistoryTabListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AgentHistoryTag agentHistoryTag, int position) {
                if (agentHistoryTag == null) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("ct", "learn_history_tab_click");
                map.put("asid", getAssistantId());
                map.put("ctvl", agentHistoryTag.getName());
                Analytics.getInstance().trackClickWithParams("", map);
                // Set before loadHistoryList, because getChatSourceKey reads it to choose the
                // source.
                mCurrentAgentHistoryTag = agentHistoryTag;
                loadHistoryList();
            }
        });
    }

    /**
     * Strips the "assistant_" prefix: "assistant_42" gives "42", while "bot7" and an empty or null
     * key are returned unchanged.
     */
    public final String getAssistantId() {
        String assPrefix = "assistant_";
        if (!TextUtils.isEmpty(this.botKey) && this.botKey.startsWith(assPrefix)) {
            return this.botKey.substring(assPrefix.length());
        } else {
            return this.botKey;
        }
    }

    /**
     * The selected tab's key, or "chat" while no tab is selected.
     */
    public final String getChatSourceKey() {
        if (mCurrentAgentHistoryTag == null) {
            return "chat";
        } else {
            return mCurrentAgentHistoryTag.getKey();
        }
    }

    public void loadHistoryList() {
        FragmentManager fragmentManager = null;
        if (this.getActivity() != null) {
            fragmentManager = this.getActivity().getFragmentManager();
        }

        // The old rows are cleared and redrawn before the request, so a tab switch never shows the
        // previous tab's items.
        mHistoryAdapter.getHistoryDataList().clear();
        mHistoryAdapter.notifyDataSetChanged();

        chatSource = getChatSourceKey();
        // The first page is requested with the current select-all flag and the source key just
        // chosen.
        HistoryDataUtil.loadHistoryPage(mHistoryAdapter, this.botKey, true, new OnCallBack() {
            private void scrollToTop() {
                mHistoryView.scrollToPosition(0);
            }

            @Override
            public void onSuccess() {
                // Callbacks can arrive after the fragment has left its activity, and then the
                // views are left alone.
                if (isUnavailable()) return;
                refreshDeleteButton();
                if (mHistoryAdapter != null && CollectionUtils.isEmpty(mHistoryAdapter.getHistoryDataList())) {
                    showEmptyState(true, false);
                } else {
                    if (mHistoryAdapter != null) {
                        showEmptyState(false, false);
                        // Posted so the scroll runs after the RecyclerView has laid out the new
                        // rows.
                        mHistoryView.post(() -> {
                            scrollToTop();
                        });
                    }
                }
                // Dismisses the shared loading dialog in case one is still showing.
                if (getActivity() != null) {
                    LoadingDialogManager.getInstance().dismiss();
                }
            }

            @Override
            public void onFailed() {
                if (isUnavailable()) return;
                showEmptyState(true, true);
                if (getActivity() != null) {
                    LoadingDialogManager.getInstance().dismiss();
                }
            }
        }, selectAll, chatSource);

    }


    /**
     * Fetches the tabs with the prefix-free assistant id. On success the first tag is selected and
     * the history loads. On failure the history still loads, with the source last chosen, and the
     * tag list stays empty so the next reload asks again.
     */
    public final void loadTagList() {
        String botKey = getAssistantId();
        HistoryRecordDataSource.INSTANCE.getHistoryTagList(botKey, new AMRetrofitCallback<AgentHistoryTagData>() {
            @Override
            public void success(@NonNull AgentHistoryTagData agentHistoryTagData) {
                mAgentHistoryTagList = agentHistoryTagData.fixedTagInfoList();
                if (!CollectionUtils.isEmpty(mAgentHistoryTagList)) {
                    mCurrentAgentHistoryTag = mAgentHistoryTagList.get(0);
                }
                // The tab strip is made visible even when the returned list is empty.
                mTabRecyclerView.setVisibility(View.VISIBLE);
                mZhiqiHistoryTabListAdapter.updateList(mAgentHistoryTagList);
                loadHistoryList();
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                Logger2.error(TAG, "failed to getHistoryTagList, errorCode:" + errorCode + ", errorMsg:" + errorMsg);
                loadHistoryList();
            }
        });
    }

    /**
     * show selects the empty panel; isNetwrokError picks the error image, text and a visible
     * refresh row instead of the plain empty message.
     */
    public final void showEmptyState(boolean show, boolean isNetwrokError) {
        if (show) {
            mllHistoryEmpty.setVisibility(View.VISIBLE);
            // The cancel button is hidden while the empty panel shows.
            mCancelModify.setVisibility(View.GONE);
            if (isNetwrokError) {
                mIvHistoryEmpty.setImageResource(R.drawable.ic_network_error);
                mTvHistoryEmpty.setText("网络不给力，请稍后尝试");
                mllHistoryRefresh.setVisibility(View.VISIBLE);
            } else {
                mIvHistoryEmpty.setImageResource(R.drawable.ic_history_empty);
                mTvHistoryEmpty.setText("暂无记录");
                mllHistoryRefresh.setVisibility(View.GONE);
            }
        } else {
            mllHistoryEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * True when there is no activity, the fragment is not added, or it is detached; callbacks use
     * it before touching views.
     */
    public final boolean isUnavailable() {
        if (getActivity() != null && isAdded() && !isDetached()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Logs a close page view with the bot key before the normal dismiss handling.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("ct", "history_close");
        hashMap.put("pds", this.botKey);
        Analytics.getInstance().trackPageView("detail", hashMap);
        super.onDismiss(dialog);
    }

    /**
     * Handles sticky HistoryEvents on the main thread; only events marked for the history dialog
     * are acted on.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHistoryEvent(HistoryEvent event) {
        String eventName = event.getAction();
        boolean historyDialog = event.isHistoryDiloag();
        if (TextUtils.isEmpty(eventName)) {
            return;
        } else {
            if (eventName.equals("history_empty_view") && historyDialog) {
                showEmptyState(true, false);
            } else if (eventName.equals("history_switch_edit_state") && event.isHistoryDiloag()) {
                // Edit mode is toggled from the adapter's current state, so the event's own
                // isEditState value is not read here.
                setEditState(!this.mHistoryAdapter.isShowCheckBtn());
            }
        }
        // The sticky copy is removed so it is not delivered again on the next register; events
        // with an empty action return above and stay sticky.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onPause() {
        // Events are received only while the fragment is resumed, and sticky events posted
        // meanwhile arrive when onResume registers again.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Tells the host which session an edit or delete concerned and whether it is the one open now.
     */
    public interface OnDismissListener {
        void onFragmentDismiss(boolean isCurrentSession, String currentSessionId, String currentSeesionTitle, String titleChanged);
    }

    /**
     * The retained instance keeps this listener across configuration changes.
     */
    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.mOnDismissListener = dismissListener;
    }
}
