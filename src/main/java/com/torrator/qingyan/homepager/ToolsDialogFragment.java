/*
 * Bottom dialog that lists agent tools in three sections: a primary grid, a horizontal recent row
 * and expanded toolkit groups. onCreateDialog builds the window once and calls setupDialog. When
 * AgentToolsData is cached as JSON, setupDialog shows it at once and refreshes from AMServer only
 * when online; otherwise it shows a loading dialog and fetches. A non-null fetch result rewrites
 * the cache and rebuilds the adapters through populateData, and failures show the retry layout
 * only when no content is visible. isEditing is shared by toggleEditMode, the long-press listeners
 * and rebuilt adapters, so new adapters start in the current mode.
 */
package com.torrator.qingyan.homepager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.AgentToolsData;
import com.torrator.qingyan.bean.AssistantsBean;
import com.torrator.qingyan.bean.CloudKnowledgeData;
import com.torrator.qingyan.core.widget.drag.CustomExpandableListView;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.CollectionUtils;
import app.util.JsonUtils;

import app.aitools.AgentToolsAdapter;
import app.aitools.RecentToolsAdapter;
import app.aitools.ToolkitsExpandableAdapter;

import app.home.NetworkUtils;
import app.home.ScreenUtils;

import app.dialog.LoadingDialogManager;
import app.decor.HorizontalSpacingItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import adapter.ChatAdapter;

/**
 * 智能体Dialog
 */
public class ToolsDialogFragment extends DialogFragment implements View.OnClickListener {
    public Dialog dialog;
    public LinearLayout managerLayout;
    public LinearLayout refreshLayout;
    public long lastUpdateTime = 0L;
    /**
     * Set by setOnDismissListener; onDismiss invokes it with null.
     */
    public DismissCallback dismissCallback;
    //标记是否进入编辑模式
    public boolean isEditing = false;
    public TextView managerText;
    public GridView toolsGrid;
    /**
     * Null until a fetch or the cache yields a non-empty primary list, which is why toggleEditMode
     * checks it.
     */
    public AgentToolsAdapter primaryAdapter;
    /**
     * The item binder registered with the recent row's ChatAdapter, not the RecyclerView adapter
     * itself.
     */
    public RecentToolsAdapter recentAdapter;
    public CustomExpandableListView toolkitList;
    public ToolkitsExpandableAdapter toolkitAdapter;
    public NestedScrollView scrollView;
    public RecyclerView recentList;
    public LinearLayout emptyLayout;
    public LinearLayout titleLayout;
    public ImageView emptyImg;
    public TextView emptyText;
    public LinearLayout parentLayout;
    public LinearLayout recentLayout;

    public static ToolsDialogFragment newInstance() {
        ToolsDialogFragment f = new ToolsDialogFragment();
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the default, so the dialog's content comes from the view set in onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Runs once per dialog, from onCreateDialog, on the inflated fragement_tools_center view.
     */
    public void setupDialog(final View view) {
        Analytics.getInstance().trackPageEnter("initpage", "app_toolbox_show");
        // Must run first: bindClickListeners and the populate methods use the fields it assigns.
        initView(view);
        if (TextUtils.isEmpty(AppConfig.getInstance().getAgentToolsCache())) {
            // The loading dialog is shown only on this path; both fetch callbacks dismiss it.
            LoadingDialogManager.getInstance().show(getActivity().getFragmentManager());
            loadAgentTools();
        } else {
            // Cached data is shown even when offline; only a connected device refetches, so
            // offline the cached list stays without an error.
            populateData(JsonUtils.fromJson(AppConfig.getInstance().getAgentToolsCache(), AgentToolsData.class));
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                loadAgentTools();
            }
        }
        bindClickListeners();
    }

    /**
     * A long press on a recent item only enters edit mode and never leaves it.
     */
    private void onRecentDismissed() {
        if (!isEditing) {
            toggleEditMode();
        }

    }

    private void onCloseClick(View view) {
        this.getDialog().dismiss();
    }

    public final void bindClickListeners() {
        managerLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        parentLayout.setOnClickListener(this);
        // Returning true marks the group click as handled, so tapping a header does not collapse
        // the groups that populateToolkits expands.
        toolkitList.setOnGroupClickListener((parent, view, groupPosition, id) -> onToolkitGroupClick(parent, view, groupPosition, id));
    }

    public static boolean onToolkitGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        return true;
    }

    /**
     * Registering any listener makes the view clickable, so taps on it stop there instead of
     * reaching the views behind it.
     */
    public static void onTopBarClick(View view) {
        //仅消费点击事件
    }

    /**
     * 切换编辑模式
     */
    public final void toggleEditMode() {
        // The branch is chosen from the label text rather than isEditing. With the label 添加到首页,
        // the label becomes 完成, its icon is removed and each adapter enters edit mode. With any
        // other label, isEditing is reset, the label and its add icon are restored and each
        // adapter exits edit mode.
        Analytics.getInstance().trackClick("initpage", "app_aiagent_edit_cl");
        isEditing = true;
        String mangerText = managerText.getText().toString();
        if ("添加到首页".equals(mangerText)) {
            managerText.setText("完成");
            managerText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (primaryAdapter != null) {
                primaryAdapter.enterEditMode();
            }
            if (recentAdapter != null) {
                recentAdapter.enterEditMode();
            }
            if (toolkitAdapter != null) {
                toolkitAdapter.enterEditMode();
            }

            return;
        }
        isEditing = false;
        managerText.setText("添加到首页");
        Drawable drawable = getResources().getDrawable(R.drawable.icon_tools_add);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        managerText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        if (primaryAdapter != null) {
            primaryAdapter.exitEditMode();
        }
        if (recentAdapter != null) {
            recentAdapter.exitEditMode();
        }
        if (toolkitAdapter != null) {
            toolkitAdapter.exitEditMode();
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks are matched by view id. The manager button toggles edit mode, the outer layout
        // dismisses the dialog, and refresh refetches without showing the loading dialog.
        if (v.getId() == R.id.ll_tools_manager) {
            toggleEditMode();
            return;
        }
        if (v.getId() == R.id.ll_tools_parent) {
            this.getDialog().dismiss();
            return;
        }
        if (v.getId() == R.id.ll_tools_refresh) {
            loadAgentTools();
            return;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        // The callback's FilesBean argument is always null from this class.
        if (dismissCallback != null) {
            dismissCallback.onCallback(null);
        }
        super.onDismiss(dialogInterface);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 加载智能体数据并处理网络错误
     */
    public final void loadAgentTools() {
        AMServer.getAgentTools(new AMRetrofitCallback() {
            public void handleData(AgentToolsData result) {
                // Dismissed on every result, including refreshes that never showed the loading
                // dialog.
                LoadingDialogManager.getInstance().dismiss();
                // A null result counts as empty data, not a network error: the empty-history state
                // shows and the content hides.
                if (result != null) {
                    updateEmptyState(false, false);
                    // The cache is rewritten only for a non-null result, so the next open shows
                    // this data before its own fetch.
                    AppConfig.getInstance().setAgentToolsCache(JsonUtils.toJson(result));  //更新本地缓存
                    scrollView.setVisibility(View.VISIBLE);
                    populateData(result);
                } else {
                    updateEmptyState(true, false);
                    scrollView.setVisibility(View.GONE);
                }
            }

            @Override
            public void failed(int code, String error) {
                LoadingDialogManager.getInstance().dismiss();
                // scrollView is not touched here. Content already shown from the cache stays
                // visible, and the retry layout appears only when no content is shown.
                if (scrollView.getVisibility() != View.VISIBLE) {
                    updateEmptyState(true, true); // 网络错误时传递 true
                }
            }

            @Override
            public void success(Object data) {
                // The payload must be AgentToolsData; any other type throws ClassCastException
                // here.
                AgentToolsData result = (AgentToolsData) data;
                handleData(result);
            }
        });
    }

    /**
     * 填充数据到UI
     */
    public final void populateData(AgentToolsData result) {
        // result must be non-null. Each non-empty section gets a fresh adapter. An empty primary
        // or toolkit list leaves whatever those views already show, while an empty recent list
        // hides its row.
        scrollView.setVisibility(View.VISIBLE);

        // 填充首页内容
        if (!CollectionUtils.isEmpty(result.getPrimary())) {
            primaryAdapter = new AgentToolsAdapter(getActivity(), result.getPrimary());
            toolsGrid.setAdapter(primaryAdapter);
            primaryAdapter.notifyDataSetChanged();
            // Adapters rebuilt by a refresh during editing start in edit mode, so the UI matches
            // the label.
            if (isEditing) {
                primaryAdapter.enterEditMode();
            }
            primaryAdapter.setLongPressListener(new AgentToolsAdapter.LongPressListener() {
                @Override
                public void onLongPress() {
                    if (!isEditing) {
                        toggleEditMode();
                    }
                }
            });
        }


        if (!CollectionUtils.isEmpty(result.getRecent())) {
            recentList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // ChatAdapter renders AssistantsBean items through the registered recentAdapter
            // binder; the items list comes straight from the result.
            ChatAdapter recentAdapterX = new ChatAdapter();
            recentList.setAdapter(recentAdapterX);
            recentAdapter = new RecentToolsAdapter(getActivity());
            recentAdapterX.register(AssistantsBean.class, recentAdapter);
            recentAdapterX.setItems(result.getRecent());
            recentAdapter.setLongPressListener(() -> onRecentDismissed());
            recentAdapterX.notifyDataSetChanged();
            if (isEditing) {
                recentAdapter.enterEditMode();
            }
            recentLayout.setVisibility(View.VISIBLE);
        } else {
            recentLayout.setVisibility(View.GONE);
        }
        if (!CollectionUtils.isEmpty(result.getToolkits())) {
            populateToolkits(result.getToolkits());
        }
    }

    /**
     * 填充工具包数据
     */
    public final void populateToolkits(List toolkits) {
        // Also returns when the fragment is detached, since this can run from an asynchronous
        // fetch callback.
        if (CollectionUtils.isEmpty(toolkits))
            return;
        if (getActivity() == null) return;
        toolkitAdapter = new ToolkitsExpandableAdapter(getActivity(), toolkits);
        toolkitList.setAdapter(toolkitAdapter);
        // Passing null removes the default expand arrow from the group headers.
        toolkitList.setGroupIndicator(null);
        toolkitAdapter.notifyDataSetChanged();
        if (isEditing) {
            toolkitAdapter.enterEditMode();
        }
        toolkitAdapter.setLongPressListener(new AgentToolsAdapter.LongPressListener() {
            @Override
            public void onLongPress() {
                if (!isEditing) {
                    toggleEditMode();
                }
            }
        });
        // Every group is expanded; since group clicks are consumed, they stay expanded.
        for (int q = 0; q < toolkitAdapter.getGroupCount(); q++) {
            toolkitList.expandGroup(q);
        }
    }


    /**
     * 初始化视图
     */
    public final void initView(View view) {
        managerText = view.findViewById(R.id.tv_tools_manager);
        managerLayout = view.findViewById(R.id.ll_tools_manager);
        toolsGrid = view.findViewById(R.id.tools_draggridview);
        toolkitList = view.findViewById(R.id.tools_expandlistview);
        scrollView = view.findViewById(R.id.view_drag_sv);
        scrollView.setFocusableInTouchMode(true);
        // Hidden until populateData shows it; the fetch failure path reads this visibility to
        // decide whether to show the retry layout.
        scrollView.setVisibility(View.GONE);
        emptyLayout = view.findViewById(R.id.ll_tools_empty);
        titleLayout = view.findViewById(R.id.ll_tools_tile);
        emptyImg = view.findViewById(R.id.iv_tools_empty);
        emptyText = view.findViewById(R.id.tv_tools_empty);
        refreshLayout = view.findViewById(R.id.ll_tools_refresh);
        parentLayout = view.findViewById(R.id.ll_tools_parent);
        //最近使用
        recentList = view.findViewById(R.id.rv_recent_use);
        recentLayout = view.findViewById(R.id.ll_recent_use);

        int spaceStart = ScreenUtils.dp2px(getContext(), 20.0f);
        int spaceEnd = ScreenUtils.dp2px(getContext(), 20.0f);
        int spaceHorizontal = ScreenUtils.dp2px(getContext(), 1.0f);

        // 设置左右间距 20dp，条目间距 1dp
        HorizontalSpacingItemDecoration decoration = new HorizontalSpacingItemDecoration(spaceStart, spaceEnd, spaceHorizontal);
        recentList.addItemDecoration(decoration);
        view.findViewById(R.id.rl_top).setOnClickListener(v -> onTopBarClick(v));
    }

    /**
     * 更新空状态UI
     *
     * @param show      是否显示空状态
     * @param isNetwork 是否是网络错误
     */
    public final void updateEmptyState(boolean show, boolean isNetwork) {
        // The network variant shows the error image and text and reveals the refresh button. The
        // other variant shows the empty-history image and hides it. With show false only the empty
        // layout is hidden, and the refresh button keeps its visibility.
        if (show) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (isNetwork) {
                emptyImg.setImageResource(R.drawable.ic_network_error);
                emptyText.setText("网络不给力，请稍后尝试");
                refreshLayout.setVisibility(View.VISIBLE);
            } else {
                emptyImg.setImageResource(R.drawable.ic_history_empty);
                emptyText.setText("快去开启新对话吧~");
                refreshLayout.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog and its setup run once per fragment instance; later calls reuse it without
        // reloading data.
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.BottomDialog);
            // Window flags and the no-title feature are applied before setContentView, since
            // window features must be requested before content is added.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragement_tools_center, null);
            ImageView closeView = view.findViewById(R.id.iv_close);
            ImageView categoryIcon = view.findViewById(R.id.iv_tools_two);
            // While resumed, SeaPaiPageFragment receives this TreeItem and forwards a clone to its
            // home fragment.
            categoryIcon.setOnClickListener(v -> {
                // Posts a TreeItem named goto_agent_center on the EventBus, then dismisses the
                // dialog.
                EventBus.getDefault().post(new TreeItem("goto_agent_center"));
                this.getDialog().dismiss();
            });

            closeView.setOnClickListener(v -> onCloseClick(v));
            dialog.setContentView(view);
            // An outside tap dismisses the dialog, which reaches onDismiss and the stored
            // callback.
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.animate_dialog);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            // Width matches the screen, and the height factor of 1.0 keeps the full screen height,
            // for example 2400 px stays 2400 px; dimAmount 0.7 darkens what lies behind.
            wl.width = ScreenUtils.getScreenWidth(getActivity());
            wl.height = (int) (ScreenUtils.getScreenHeight(getActivity()) * 1.0f);
            wl.alpha = 1.0f;
            wl.dimAmount = 0.7f;
            window.setAttributes(wl);
            setupDialog(view);
        }
        // Applied on every call, outside the once-only block, so the system UI flags are set again
        // whenever the dialog is requested.
        dialog.getWindow().getDecorView().setSystemUiVisibility(4098);
        return dialog;
    }


    /**
     * Holds one callback; a later call replaces the earlier one.
     */
    public void setOnDismissListener(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    /**
     * Its argument is a FilesBean, but this dialog only ever passes null.
     */
    public interface DismissCallback {
        void onCallback(CloudKnowledgeData.FilesBean filesBean);
    }

}
