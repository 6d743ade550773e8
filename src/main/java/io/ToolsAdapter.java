/*
 * Binds one home-screen tool tile for an AssistantsBean: its avatar, name, optional tag image and
 * delete badge, and routes taps on it. The assistant id "-1" marks the "more" tile. That tile
 * shows a built-in icon, and a tap either opens the tools dialog after hiding the keyboard or
 * posts an EventBus event, depending on AppConfig. Other tiles pass a throttle and a network
 * check, then either delete the tool in edit mode or open it through the alpha-model callback or
 * an agent activity with a JSON payload. editMode is set from outside and read at bind and tap
 * time, so the rows must be rebound after a change to update badges and alpha.
 */
package io;

import org.greenrobot.eventbus.EventBus;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.torrator.qingyan.R;
import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.bean.AssistantsBean;
import com.torrator.qingyan.bean.CloudKnowledgeData;
import com.torrator.qingyan.homepager.ToolsDialogFragment;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppUtils;
import app.util.ClickThrottle;
import app.util.ModelIdMatcher;
import app.util.ToastUtils;
import app.util.WindowUtils;

import app.home.NetworkUtils;
import app.home.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

import vh.BaseChatItemProvider;

/**
 * 首页工具列表条目
 */
public class ToolsAdapter extends BaseChatItemProvider {

    /**
     * Used for image loading, hiding the keyboard, the network check, the dialog and the login
     * screen.
     */
    public FragmentActivity activity;
    /**
     * Notified when the tools dialog closes; may be null.
     */
    public OnToolsDismissListener dismissListener;
    /**
     * Receives on4oClick for alpha-model tiles; when it is null, tapping such a tile does nothing.
     */
    public ChatLeftAdapter.ChatLeftListener itemClickListener;
    /**
     * When true, pinned tiles show a delete badge and the rest are dimmed, and a tap deletes the
     * tool instead of opening it.
     */
    public boolean editMode;
    public OnItemLongClickListener longClickListener;

    public ToolsAdapter(FragmentActivity activity, OnToolsDismissListener onToolsDismiss, ChatLeftAdapter.ChatLeftListener onItemClick) {
        this.activity = activity;
        this.dismissListener = onToolsDismiss;
        this.itemClickListener = onItemClick;
    }

    /**
     * Static accessors used from the anonymous callbacks below.
     */
    public static FragmentActivity getActivity(ToolsAdapter adapter) {
        return adapter.activity;
    }

    public static boolean isEditing(ToolsAdapter adapter) {
        return adapter.editMode;
    }

    public static OnItemLongClickListener getLongClickListener(ToolsAdapter adapter) {
        return adapter.longClickListener;
    }

    /**
     * 延迟任务中弹出“更多工具”弹窗
     */
    private void showToolsDialogDeferred() {
        showToolsDialog();
    }

    /**
     * 工具项点击事件处理（含“更多/删除/跳转助手”分支）
     */
    private void onItemClick(AssistantsBean tool, ToolViewHolder holder, View view) {
        // The throttle runs first, so rapid repeat taps are dropped for every tile, the "more"
        // tile included.
        if (ClickThrottle.isThrottled()) {
            return;
        }
        // "-1" is the "more" tile. The dialog opens 200 ms after the keyboard is hidden; otherwise
        // an event asks for the agent center.
        if ("-1".equals(tool.getAssistant_id())) {
            if (AppConfig.getInstance().toolsDialogEnabled) {
                WindowUtils.hideKeyboard(activity, activity);
                new Handler(Looper.getMainLooper()).postDelayed(this::showToolsDialogDeferred, 200);
            } else {
                EventBus.getDefault().post(new TreeItem("goto_agent_center"));
            }
        } else {
            // This check also runs before deleting in edit mode, so an offline delete only shows a
            // toast.
            if (!NetworkUtils.isNetworkConnected(activity)) {
                ToastUtils.showToastOnMain(activity, "网络不可用");
                return;
            }
            if (editMode) {
                deleteTool(tool, holder);
                return;
            }
            // Analytics is recorded for both the alpha-model path and the agent path.
            Analytics.getInstance().trackClickWithValue("initpage",
                    "app_starter_cl", tool.getAssistant_id());
            if (ModelIdMatcher.isAlphaModel(tool.getAssistant_id())) {
                if (itemClickListener == null) {
                    return;
                }
                itemClickListener.on4oClick("");
            } else {
                // The catch also swallows any exception thrown by startAgentActivity, so a failed
                // launch leaves the tap with no visible result.
                String assistantId = tool.getAssistant_id();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("assistant_id", assistantId);
                    jsonObject.put("navigate_from", "native");
                    jsonObject.put("real_prompt", "");
                    jsonObject.put("from_source", "main_agent");
                    AgentUtils.startAgentActivity(activity, assistantId, jsonObject);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 弹窗关闭时通知外层
     */
    private void onToolsDismissed(CloudKnowledgeData.FilesBean it) {
        if (dismissListener != null) {
            dismissListener.onToolsDismiss();
        }
    }

    /**
     * 显示“更多工具”对话框
     */
    public final void showToolsDialog() {
        // A fragment already tagged "tools" blocks a second dialog. showNow commits at once, so a
        // later call finds it by tag.
        if (activity == null || activity.getSupportFragmentManager() == null) {
            return;
        }
        FragmentManager parentFragmentManager = activity.getSupportFragmentManager();
        ToolsDialogFragment existingDialog = (ToolsDialogFragment) parentFragmentManager.findFragmentByTag("tools");
        if (existingDialog != null) {
            return;
        }
        // 创建 ToolsDialogFragment 实例
        ToolsDialogFragment dialog = ToolsDialogFragment.newInstance();
        dialog.showNow(parentFragmentManager, "tools");
        // 捕获弹窗关闭事件
        dialog.setOnDismissListener(it -> onToolsDismissed(it));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindTool((ToolViewHolder) holder, (AssistantsBean) item);
    }

    public void bindTool(final ToolViewHolder holder, final AssistantsBean tool) {
        // The "more" tile uses a local drawable with CenterInside and 1dp corners, while other
        // tiles load their avatar with CenterCrop and 18dp corners.
        if ("-1".equals(tool.getAssistant_id())) {
            Glide.with(activity)
                    .load(R.drawable.icon_more_agent)
                    .apply(new RequestOptions()
                            .transforms(new CenterInside(), new RoundedCorners(ScreenUtils.dp2px(holder.itemView.getContext(), 1.0f)
                            )))
                    .placeholder(R.drawable.shape_round_splash_default_bg)
                    .into(ToolViewHolder.getIconImage(holder));
        } else {
            Glide.with(activity)
                    .load(tool.getAvatar())
                    .apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(ScreenUtils.dp2px(holder.itemView.getContext(), 18.0f))))
                    .placeholder(R.drawable.shape_round_splash_default_bg)
                    .into(ToolViewHolder.getIconImage(holder));
        }
        ToolViewHolder.getTitleText(holder).setText(tool.getName());
        // In edit mode, pinned (isTop) tiles stay fully opaque and enabled with a delete badge.
        // Unpinned tiles get 0.5 alpha and a disabled icon, so their click listeners do not fire.
        // The tag image is hidden either way.
        if (editMode) {
            if (tool.isTop()) {
                ToolViewHolder.getDeleteButton(holder).setVisibility(View.VISIBLE);
                holder.itemView.setAlpha(1.0f);
                ToolViewHolder.getIconImage(holder).setEnabled(true);
            } else {
                ToolViewHolder.getDeleteButton(holder).setVisibility(View.GONE);
                holder.itemView.setAlpha(0.5f);
                ToolViewHolder.getIconImage(holder).setEnabled(false);
            }
            ToolViewHolder.getTagImage(holder).setVisibility(View.GONE);
        } else {
            ToolViewHolder.getDeleteButton(holder).setVisibility(View.GONE);
            holder.itemView.setAlpha(1.0f);
            ToolViewHolder.getIconImage(holder).setEnabled(true);
            // The tag image is set to GONE when there is no icon, so a recycled holder does not
            // keep an old tag.
            if (!TextUtils.isEmpty(tool.getIcon())) {
                Glide.with(activity)
                        .load(tool.getIcon())
                        .into(ToolViewHolder.getTagImage(holder));
                ToolViewHolder.getTagImage(holder).setVisibility(View.VISIBLE);
            } else {
                ToolViewHolder.getTagImage(holder).setVisibility(View.GONE);
            }
        }
        ToolViewHolder.getIconImage(holder).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // editMode is read at press time, so a long press is ignored once editing starts
                // even without a rebind. Returning true consumes the press even when nothing
                // happens.
                if (!isEditing(ToolsAdapter.this) && getLongClickListener(ToolsAdapter.this) != null) {
                    getLongClickListener(ToolsAdapter.this).onItemLongClick();
                }
                return true;
            }
        });
        ToolViewHolder.getIconImage(holder)
                .setOnClickListener(view -> {
                    onItemClick(tool, holder, view);
                });
    }

    /**
     * The vibration happens on every call, but only pinned tools reach the server. For an unpinned
     * tool nothing else happens.
     */
    public final void deleteTool(final AssistantsBean tool, final ToolViewHolder holder) {
        AppUtils.vibrate(AppContext.getInstance().getContext());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("assistant_id", tool.getAssistant_id());
            if (tool.isTop()) {
                Analytics.getInstance().trackClickWithValue("home", "app_aiagent_delete_cl", tool.getAssistant_id());
                AMServer.cancelTopAssitant(tool.getAssistant_id(), new AMRetrofitCallback() {
                    @Override
                    public void success(Object result) {
                        // The position is read when the response arrives, not at tap time, because
                        // rows may have moved since. The step is skipped if the activity is
                        // finishing or the holder is no longer bound (NO_POSITION).
                        if (!ToolsAdapter.getActivity(ToolsAdapter.this).isFinishing() && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            ToolsAdapter.this.getAdapter().getItems().remove(holder.getAdapterPosition());
                            ToolsAdapter.this.getAdapter().notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void failed(int code, String msg) {
                        // Code 40103 opens the login screen; other failures are ignored.
                        if (code == 40103) {
                            LoginActivity.gotoLoginActivity(ToolsAdapter.getActivity(ToolsAdapter.this));
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // ignore
        }
    }

    @Override
    public ToolViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_home_tools, parent, false);
        return new ToolViewHolder(itemView);
    }


    /**
     * Only stores the flag; the caller must rebind the rows to update badges, alpha and enabled
     * states.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return this.editMode;
    }
    public void setLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /** 长按监听 */
    public interface OnItemLongClickListener {
        void onItemLongClick();
    }

    /** Tools 弹窗关闭回调 */
    public interface OnToolsDismissListener {
        void onToolsDismiss();
    }

    /**
     * 工具项 ViewHolder
     */
    public static class ToolViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once here and reached through the static getters in bind.
         */
        public ImageView iconImage;
        public TextView titleText;
        public final ImageView deleteButton;
        public final ImageView tagImage;

        public ToolViewHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.iv_tools_img);
            titleText = itemView.findViewById(R.id.iv_tools_title);
            deleteButton = itemView.findViewById(R.id.iv_tools_img_del);
            tagImage = itemView.findViewById(R.id.iv_tools_img_tag);
        }

        public static ImageView getIconImage(ToolViewHolder holder){
            return holder.iconImage;
        }

        public static TextView getTitleText(ToolViewHolder holder){
            return holder.titleText;
        }

        public static ImageView getDeleteButton(ToolViewHolder holder){
            return holder.deleteButton;
        }

        public static ImageView getTagImage(ToolViewHolder holder){
            return holder.tagImage;
        }

    }

}
