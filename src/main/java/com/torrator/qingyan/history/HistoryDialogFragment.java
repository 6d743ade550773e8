/*
 * Shows a bottom-anchored dialog that lists a bot's conversation history, paged from
 * HistoryDataUtil into a HistoryAdapter, with batch selection and deletion. onCreateDialog builds
 * the window once and calls initView. initView reads the bot key and current session id from the
 * arguments, wires the adapter and the scroll listener, and starts the first reloadHistory. Edit
 * mode is toggled by HistoryEvent posts, which are received only while the fragment is resumed.
 * selectAll, isLoading and the adapter's checked items are shared between the load, select-all and
 * delete paths, and results reach the host through OnDismissListener.
 */
package com.torrator.qingyan.history;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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

import app.dialog.CustomDialog;

import kotlin.Unit;

import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.history.XiaoZhiHistoryData;
import com.torrator.qingyan.login.OnCallBack;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.HistoryRecordDataSource;

import app.util.Analytics;
import app.util.CollectionUtils;
import app.util.DarkModeUtils;
import app.util.ToastUtils;
import app.util.ViewExtensionsKt;
import app.home.ScreenUtils;
import app.decor.LastItemBottomSpacingDecoration;
import app.dialog.LoadingDialogManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import logging.Logger2;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryDialogFragment extends DialogFragment {
    private final String TAG = "HistoryDialogFragment ";

    /**
     * Argument keys written by newInstance and read back in initView. The second one holds the
     * session id that may not be selected or deleted.
     */
    private static final String KEY_HISTROY_TYPE = "history_type";
    private static final String KEY_CURREENT_SEESION = "current_seesion";

    private RecyclerView mHistoryView;
    private HistoryAdapter mHistoryAdapter;
    private TextView mTvHistoryEmpty;
    private ImageView mIvHistoryEmpty;
    private LinearLayout mllHistoryEmpty;

    private LinearLayout mllHistoryRefresh;

    private LinearLayout mCancelModify;

    private ImageView checkBoxAll;
    private LinearLayout llBottomOpt;
    private LinearLayout llDelete;
    private TextView tvTitle;
    private TextView tvDelete;

    /**
     * Fraction of the screen height given to the window. For example, a 2000 px screen gives
     * (int)(2000 * 0.88) = 1760 px.
     */
    private static final float SHOW_SCALE = 0.88F;
    /**
     * Set before loadMoreHistory and cleared in both of its callbacks, so repeated onScrolled
     * calls during one request start no second page load.
     */
    private boolean isLoading = false;
    private boolean isEditState = false;
    /**
     * Mirrors the select-all checkbox. It is passed to both load calls and reset to false when
     * edit mode ends.
     */
    private boolean selectAll = false;
    private Dialog mDialog;
    /**
     * Rename dialog, created on the first item click and reused after that through resetTitle.
     */
    private HistoryRenameDialog dialog;
    private OnDismissListener mOnDismissListener;
    private String botKey;
    private String curretSessionId;
    /**
     * Adds space under the last row: 10 dp normally and 72 dp in edit mode, the same height the
     * bottom bar slides in from.
     */
    private LastItemBottomSpacingDecoration decoration = new LastItemBottomSpacingDecoration(0, ScreenUtils.dp2px(10));

    /**
     * Stores both values as arguments that initView reads without a null check, so instances must
     * be created here.
     */
    public static HistoryDialogFragment newInstance(String botkey, String currentId) {

        HistoryDialogFragment fragment = new HistoryDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_HISTROY_TYPE, botkey);
        bundle.putString(KEY_CURREENT_SEESION, currentId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With no activity a dismiss is requested, but super still runs either way.
        if (getActivity() == null) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDialog = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(true);
        // Retained across activity recreation. The cached mDialog is cleared in onDestroyView, so a
        // new dialog and views are built for the new activity.
        this.setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Views, listeners and the first load are set up when mDialog is built. Later calls reuse
        // mDialog until onDestroyView clears it, so initView and reloadHistory do not run again.
        if (mDialog == null) {
            mDialog = new Dialog(this.getActivity(), R.style.BottomDialog);
            mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_history_dialog, null);
            ImageView ivClose = view.findViewById(R.id.iv_close);
            // getDialog returns the dialog that onCreateDialog handed back, so this closes the
            // window and leads into onDismiss.
            ivClose.setOnClickListener(v -> getDialog().dismiss());
            mDialog.setContentView(view);
            mDialog.setCanceledOnTouchOutside(true);
            Window window = mDialog.getWindow();
            window.setWindowAnimations(R.style.animate_dialog);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            // The window spans the full screen width and SHOW_SCALE of the height, and is placed
            // at the bottom by the gravity set above.
            params.width = ScreenUtils.getScreenWidth(this.getActivity());
            params.height = (int) (ScreenUtils.getScreenHeight(this.getActivity()) * SHOW_SCALE);
            params.alpha = 1.0F;
            params.dimAmount = 0.5F;
            window.setAttributes(params);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // initView must come first, because applyTheme styles mCancelModify and checkBoxAll,
            // which initView looks up.
            initView(view);
            applyTheme();
        }
        // Applied on every call, including when a cached mDialog is returned.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        mDialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        return mDialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        //埋点
        Map<String, String> properties = new HashMap<>();
        // Records a close page view with the bot key before the base class finishes the dismiss.
        properties.put("ct", "history_close");
        properties.put("pds", botKey);
        Analytics.getInstance().trackPageView("detail", properties);
        super.onDismiss(dialog);
    }


    /**
     * Only the refresh row uses this listener, and any other view id is ignored.
     */
    private View.OnClickListener HFOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_history_refresh) {
                //埋点
                Analytics.getInstance().trackClick("detail", "sdbar_reload");
                //reload history
                reloadHistory();
            }
        }
    };

    /**
     * Does nothing; showDeleteDialog passes it as the cancel button's handler.
     */
    public static void ignoreClick(View view) {
    }

    /**
     * Deletes the list captured when the confirm dialog was built, not the adapter's selection at
     * the time of the click.
     */
    private void confirmDelete(List deletedConversations, View it) {
        deleteConversations(deletedConversations);
    }

    /**
     * Sticky, so an event posted before onResume registers this subscriber is still delivered
     * after registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHistoryEvent(HistoryEvent event) {
        String name = event.getAction();
        boolean isHistoryDailog = event.isHistoryDiloag();
        // An empty action returns before removeStickyEvent, so such an event stays sticky.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (name.equals("history_empty_view") && isHistoryDailog) {
            showEmptyState(true, false);
        } else if (name.equals("history_switch_edit_state")
                && event.isHistoryDiloag()) {
            // Toggles from the adapter's current checkbox state and ignores the event's
            // isEditState field.
            setEditMode(!mHistoryAdapter.isShowCheckBtn());
        }
        // Removed once handled, so the next register in onResume does not replay the same event.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onPause() {
        // Unregisters while paused; non-sticky posts such as the cancel button's event are
        // received only between onResume and onPause.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    public final void showDeleteDialog() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) return;
        // Captured before the dialog opens; later selection changes do not alter what the confirm
        // button deletes.
        List<HistroyData> checkedItems = mHistoryAdapter.getCheckedBotItems();

        new CustomDialog(activity)
                .build()
                .reset()
                .setTitle(HistoryDataUtil.buildDeleteConfirmTips(checkedItems.size(), activity))
                .setNegativeButton(R.string.cancel, R.color.text_b1, HistoryDialogFragment::ignoreClick)
                .setPositiveButton(R.string.confirm_delete, R.color.phone_code_resend, (it) -> confirmDelete(checkedItems, it))
                .show();
    }

    /**
     * Clears the list and refreshes the UI at once, then loads the first page with the current
     * selectAll. On success it shows either the empty state or the list, scrolled to the top. On
     * failure it shows the network error with a refresh row. Both paths dismiss the shared loading
     * dialog only while an activity is attached.
     */
    public void reloadHistory() {
        FragmentManager fragmentManager = getActivity() != null ? getActivity().getFragmentManager() : null;
        mHistoryAdapter.getHistoryDataList().clear();
        mHistoryAdapter.notifyDataSetChanged();
        HistoryDataUtil.loadAllHistory(mHistoryAdapter, botKey, true, new OnCallBack() {
            @Override
            public void onSuccess() {
                updateDeleteButton();
                if (mHistoryAdapter != null && CollectionUtils.isEmpty(mHistoryAdapter.getHistoryDataList())) {
                    showEmptyState(true, false);
                } else if (mHistoryAdapter != null) {
                    showEmptyState(false, false);
                    // Posting defers the scroll until after the new rows are laid out.
                    mHistoryView.post(this::scrollToTop);
                }
                if (getActivity() != null) {
                    LoadingDialogManager.getInstance().dismiss();
                }
            }

            private void scrollToTop() {
                mHistoryView.scrollToPosition(0);
            }

            @Override
            public void onFailed() {
                showEmptyState(true, true);
                if (getActivity() != null) {
                    LoadingDialogManager.getInstance().dismiss();
                }
            }
        }, selectAll);
    }

    /**
     * (true, true) shows the error icon and refresh row, (true, false) shows the empty icon
     * without refresh, and (false, x) only hides the container. Showing either state also hides
     * the cancel-edit button.
     */
    public final void showEmptyState(boolean isShow, boolean isShowRefresh) {
        if (isShow) {
            mllHistoryEmpty.setVisibility(View.VISIBLE);
            mCancelModify.setVisibility(View.GONE);
            if (isShowRefresh) {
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

    public final void initView(View view) {

        botKey = getArguments().getString(KEY_HISTROY_TYPE);
        curretSessionId = getArguments().getString(KEY_CURREENT_SEESION);

        Map<String, String> properties = new HashMap<>();
        properties.put("ct", "history");
        properties.put("pds", botKey);
        // Runs once per built dialog, so a page view is counted each time the views are rebuilt.
        Analytics.getInstance().trackPageView("detail", properties);

        mHistoryView = (RecyclerView) view.findViewById(R.id.rv_history);
        checkBoxAll = (ImageView) view.findViewById(R.id.cbAll);
        tvTitle = (TextView) view.findViewById(R.id.tv_history_title);
        llDelete = (LinearLayout) view.findViewById(R.id.ll_batch_delete);
        View viewSelectAll = view.findViewById(R.id.viewSelectAll);
        tvDelete = (TextView) view.findViewById(R.id.tvDelete);
        mllHistoryEmpty = (LinearLayout) view.findViewById(R.id.ll_history_empty);
        mllHistoryEmpty.setVisibility(View.GONE);
        mIvHistoryEmpty = (ImageView) view.findViewById(R.id.iv_history_empty);
        mTvHistoryEmpty = (TextView) view.findViewById(R.id.tv_history_empty);
        mllHistoryRefresh = (LinearLayout) view.findViewById(R.id.ll_history_refresh);
        llBottomOpt = (LinearLayout) view.findViewById(R.id.ll_bottom_opt);

        mCancelModify = (LinearLayout) view.findViewById(R.id.llCancel);
        mCancelModify.setVisibility(View.GONE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL); // set Vertical Orientation
        mHistoryView.setLayoutManager(linearLayoutManager); // set LayoutManager to RecyclerView
        mHistoryAdapter = new HistoryAdapter(mHistoryView, getActivity(), true, new HistoryAdapter.onItemClick() {
            @Override
            public void onItemClicked(XiaoZhiHistoryData xiao) {
                // The callback pushes the new title into the adapter and returns null, which is
                // the Unit value the Kotlin function type expects.
                if (dialog == null) {
                    dialog = new HistoryRenameDialog(xiao.title, xiao.id, (title, id) -> {
                        mHistoryAdapter.updateTitle(title, id);
                        return null;
                    });
                } else {
                    dialog.resetTitle(xiao.title, xiao.id);
                }
                dialog.show(getChildFragmentManager(), "historyRename");
            }

            @Override
            public void onTitleClicked(String id) {
                HistoryAdapter.onItemClick.super.onTitleClicked(id);
            }

            @Override
            public void onItemEdited(String id, String title, String from) {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismissResult(true, id, title, from);
                }
                // Sends the item to the host as current, then closes. dismissAllowingStateLoss
                // does not throw if state has already been saved.
                dismissAllowingStateLoss();
            }

            @Override
            public boolean canSelect(String currentId) {
                // For example, a current session "a" with currentId "a" shows a toast and returns
                // false. An empty session id on either side always allows selection.
                if (!TextUtils.isEmpty(HistoryDialogFragment.this.curretSessionId) && !TextUtils.isEmpty(currentId) && currentId.equals(HistoryDialogFragment.this.curretSessionId)) {
                    ToastUtils.showToastResIdAsync(R.string.delete_current_history_tips);
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public void onItemDelete(String id) {
                HistoryAdapter.onItemClick.super.onItemDelete(id);
            }

            @Override
            public void onLoadMore() {
                HistoryAdapter.onItemClick.super.onLoadMore();
            }

            @Override
            public void onDataEmpty() {
                // Resyncs the select-all checkbox and delete button with the adapter after its
                // data becomes empty.
                checkBoxAll.setSelected(mHistoryAdapter.isAllChecked());
                updateDeleteButton();
            }

            @Override
            public void onHistoryDeleted(String currentId) {
                // Posts a sticky request for a new session, then tells the host whether the
                // deleted id was the current session.
                EventBus.getDefault().postSticky(new TreeItem("add_new_seesion"));
                if (!TextUtils.isEmpty(HistoryDialogFragment.this.curretSessionId) && !TextUtils.isEmpty(currentId) && currentId.equals(HistoryDialogFragment.this.curretSessionId)) {
                    if (mOnDismissListener != null) {
                        mOnDismissListener.onDismissResult(true, currentId, null, "");
                    }
                } else {
                    mOnDismissListener.onDismissResult(false, currentId, null, "");
                }
            }
        });
        mHistoryView.setAdapter(mHistoryAdapter);
        mHistoryView.addItemDecoration(decoration);
        // With no item animator, row changes appear without animation.
        mHistoryView.setItemAnimator(null);
        // Loads the next page once the second-to-last item is fully visible
        mHistoryView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                Logger2.debug(TAG, "加载更多" + mHistoryAdapter.hasMore());
                if (layoutManager != null) {
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // Exact match. With 12 items, the next page loads only when position 10 is the
                    // last completely visible row.
                    if (lastVisibleItemPosition == mHistoryAdapter.getItemCount() - 2) {
                        if (!isLoading && mHistoryAdapter.hasMore()) {
                            isLoading = true;
                            HistoryDataUtil.loadMoreHistory(mHistoryAdapter, botKey, new OnCallBack() {
                                @Override
                                public void onSuccess() {
                                    updateDeleteButton();
                                    isLoading = false;
                                }

                                @Override
                                public void onFailed() {
                                    isLoading = false;
                                }
                            }, selectAll);
                        }
                    }
                }
            }
        });

        // The first load starts only after the adapter, decoration and scroll listener are in
        // place.
        reloadHistory();
        ViewExtensionsKt.throttleClick(mCancelModify, 500, (it) -> {
            // Goes through onHistoryEvent, which toggles edit mode. This button is visible only in
            // edit mode, so the toggle leaves it.
            HistoryEvent event = new HistoryEvent("history_switch_edit_state", true);
            event.isEditState = false;
            EventBus.getDefault().post(event);
            return null;
        });
        // toggleSelectAll returns Unit, so it can serve directly as the throttled click body.
        ViewExtensionsKt.throttleClick(viewSelectAll, 500, (it) -> toggleSelectAll(it));


        ViewExtensionsKt.throttleClick(llDelete, 500, (it) -> {
            showDeleteDialog();
            return null;
        });
        mllHistoryRefresh.setOnClickListener(HFOnClickListener);
    }

    /**
     * Entering edit mode slides the bottom bar up from 72 dp over 200 ms, switches the title and
     * enlarges the last-row spacing. Leaving it clears select-all, refreshes the delete button,
     * hides the bar and restores 10 dp spacing. Either way, invalidateItemDecorations makes the
     * new spacing take effect on the visible rows.
     */
    public final void setEditMode(boolean editMode) {
        mHistoryAdapter.setShowCheckBtn(editMode);
        if (editMode) {
            mCancelModify.setVisibility(View.VISIBLE);
            PathInterpolator pathInterpolator = new PathInterpolator(0.64f, 0.17f, 0.34f, 0.86f);
            float height = ScreenUtils.dp2px(72);
            ObjectAnimator animator = ObjectAnimator.ofFloat(llBottomOpt, "translationY", height, 0)
                    .setDuration(200);
            animator.setInterpolator(pathInterpolator);
            animator.start();
            llBottomOpt.setVisibility(View.VISIBLE);
            tvTitle.setText(getString(R.string.batch_operation));
            decoration.setLastBottomSpacing(ScreenUtils.dp2px(72));

        } else {
            mCancelModify.setVisibility(View.GONE);
            checkBoxAll.setSelected(false);
            selectAll = false;
            updateDeleteButton();
            llBottomOpt.setVisibility(View.GONE);
            tvTitle.setText(getString(R.string.history_record));
            decoration.setLastBottomSpacing(ScreenUtils.dp2px(10));
        }
        mHistoryView.invalidateItemDecorations();
    }

    public final void applyTheme() {
        // Chooses dark or light backgrounds from the locked dark-mode flag. It is called only when
        // the dialog is built.
        if (DarkModeUtils.isDarkModeLocked()) {
            mCancelModify.setBackgroundResource(R.drawable.shape_histroy_edit_dark);
            checkBoxAll.setBackgroundResource(R.drawable.bg_history_checkbox_dark);
        } else {
            mCancelModify.setBackgroundResource(R.drawable.shape_histroy_edit);
            checkBoxAll.setBackgroundResource(R.drawable.bg_history_checkbox);
        }
    }

    /**
     * For example, 0 checked gives a disabled button at 0.4 alpha with the plain label, 5 gives
     * "5" and 150 gives "99+".
     */
    public final void updateDeleteButton() {
        int count = mHistoryAdapter.getCheckedBotCount();
        if (count == 0) {
            llDelete.setAlpha(0.4f);
            llDelete.setEnabled(false);
            tvDelete.setText(getString(R.string.delete));
        } else {
            llDelete.setAlpha(1f);
            llDelete.setEnabled(true);
            if (count > 99) {
                tvDelete.setText(getString(R.string.delete_with_num, "99+"));
            } else {
                tvDelete.setText(getString(R.string.delete_with_num, String.valueOf(count)));
            }
        }
    }

    private Unit toggleSelectAll(View view) {
        // The checkbox's own selected flag is the source of truth. The new value goes to the
        // adapter and to selectAll, so later pages load with the same state.
        boolean newAllChecked = !checkBoxAll.isSelected();
        checkBoxAll.setSelected(newAllChecked);
        mHistoryAdapter.setAllChecked(newAllChecked);
        selectAll = newAllChecked;
        updateDeleteButton();
        return null;
    }

    /**
     * Collects the item ids and refuses the whole batch if it contains the current session.
     * Otherwise it shows a loading dialog and calls the data source. Success removes the rows
     * locally, reloads if the list becomes empty, and leaves edit mode. Failure dismisses the
     * loading dialog, shows a toast and logs the error code and message.
     */
    public final void deleteConversations(List<HistroyData> deletedConversations) {
        Activity activity = getActivity();
        if (activity == null) return;

        List<String> deletedIds = new ArrayList<>();
        for (HistroyData history : deletedConversations) {
            deletedIds.add(history.xiaoZhiHistoryData.id);
        }

        if (!TextUtils.isEmpty(curretSessionId) && deletedIds.contains(curretSessionId)) {
            ToastUtils.showToastResIdAsync(R.string.delete_current_history_tips);
            return;
        }
        if (activity.getFragmentManager() != null)
            LoadingDialogManager.getInstance().showWithMessage(activity.getFragmentManager(), "删除中...");
        HistoryRecordDataSource.INSTANCE.deleteHistoryRecords(deletedIds, new AMRetrofitCallback<Object>() {
            @Override
            public void failed(int code, @Nullable String msg) {
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showToastAsync("网络异常，请稍后重试");
                Logger2.error(TAG, "deleteHistoryRecords failed code: " + code + " msg: " + msg);
            }

            @Override
            public void success(Object result) {
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showToastAsync("已删除");
                HistoryDataUtil.removeHistoryItems(mHistoryAdapter, true, deletedConversations);
                if (mHistoryAdapter != null && CollectionUtils.isEmpty(mHistoryAdapter.getHistoryDataList())) {
                    // An emptied list triggers a fresh first-page load; reloadHistory itself shows
                    // the empty state if nothing comes back.
                    reloadHistory();
                }
                setEditMode(false);
            }
        });
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * isCurrent is true when the result concerns the current session or an item the user chose to
     * edit.
     */
    public interface OnDismissListener {
        void onDismissResult(boolean isCurrent, String id, String title, String from);
    }
}
