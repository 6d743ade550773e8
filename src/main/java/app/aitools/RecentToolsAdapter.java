/*
 * Renders recently used assistants as items of a chat-style list through BaseChatItemProvider,
 * with an edit mode like the tool grid's. Outside edit mode a tap logs analytics and opens the
 * assistant. In edit mode a tap goes through toggleTopAssistant to add the assistant to the top
 * set or remove it, and pinned items are dimmed and disabled. pendingToggles is static, so marks
 * made through any instance are shared. A success answer flips a bean's flag only while its mark
 * is present, then refreshes the whole ChatAdapter.
 */
package app.aitools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.AssistantsBean;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.Analytics;
import app.util.AppContext;
import app.util.AppUtils;
import app.util.ToastUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import vh.BaseChatItemProvider;
import adapter.ChatAdapter;

/**
 * 最近使用工具列表 Adapter
 */
public class RecentToolsAdapter extends BaseChatItemProvider {
    public FragmentActivity context;
    public boolean editMode = false;
    public AgentToolsAdapter.LongPressListener longPressListener;
    /**
     * Static and shared by all instances, so a mark made from one list can be consumed by an
     * answer for the same bean requested elsewhere.
     */
    private static final Set<AssistantsBean> pendingToggles = Collections.synchronizedSet(new HashSet<AssistantsBean>());

    public void exitEditMode() {
        this.editMode = false;
        // Redraws the whole host adapter so every item re-applies its edit styling.
        this.getAdapter().notifyDataSetChanged();
    }

    public void enterEditMode() {
        this.editMode = true;
        this.getAdapter().notifyDataSetChanged();
    }

    public RecentToolsAdapter(FragmentActivity context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object item) {
        bindItem((RecentViewHolder) viewHolder, (AssistantsBean) item);
    }

    @Override
    public RecentViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.item_recent_tools, viewGroup, false);
        return new RecentViewHolder(view);
    }

    public void bindItem(RecentViewHolder holder, AssistantsBean item) {

        Glide.with(context)
                .load(item.getAvatar())
                .placeholder(R.drawable.shape_splash_default_bg)
                .into(holder.getAvatarView());
        holder.getNameView().setText(item.getName());
        // The long-press and click listeners are set again on each bind, so a recycled holder
        // always acts on its current item.
        holder.itemView.setOnLongClickListener(view -> this.onLongPress(view));
        // In edit mode the icon shows delete for a top assistant and add otherwise.
        if (editMode) {
            holder.getDeleteView().setVisibility(View.VISIBLE);
            if (item.isTop()) {
                holder.getDeleteView().setImageResource(R.drawable.icon_splash_conte_del);
            } else {
                holder.getDeleteView().setImageResource(R.drawable.icon_tools_gorup_child_add);
            }
            // is_pinned overrides the icon above. A pinned item hides the icon and is drawn at
            // half opacity. It is also disabled, so taps and long presses on it do nothing.
            if (!item.is_pinned) {
                holder.getDeleteView().setVisibility(View.VISIBLE);
                holder.itemView.setAlpha(1.0f);
                holder.itemView.setEnabled(true);
            } else {
                holder.getDeleteView().setVisibility(View.GONE);
                holder.itemView.setAlpha(0.5f);
                holder.itemView.setEnabled(false);
            }
        } else {
            // Outside edit mode each item returns to full opacity and is enabled again, undoing
            // any dimming left on a recycled holder.
            holder.getDeleteView().setVisibility(View.GONE);
            holder.itemView.setAlpha(1.0f);
            holder.itemView.setEnabled(true);
        }
        holder.itemView.setOnClickListener(view -> this.openAssistant(item, view));
    }

    /**
     * Vibrates only when a listener is set. The press is then consumed, so no click fires on release.
     */
    private boolean onLongPress(View view) {
        if (longPressListener != null) {
            AppUtils.vibrate(AppContext.getInstance().getContext());
            longPressListener.onLongPress();
        }
        return longPressListener != null;

    }

    private void openAssistant(AssistantsBean item, View view) {
        if (editMode) {
            // The host adapter is cast to ChatAdapter, so this provider must be registered with
            // one.
            toggleTopAssistant(item, (ChatAdapter) this.getAdapter(), context);
            return;
        }
        // The assistant id is sent as both the value and the extra field of the click event.
        String assistantId = item.getAssistant_id();
        Map<String, String> mapSensor = new HashMap<>();
        mapSensor.put("ct", "app_recent_aiagent_cl");
        mapSensor.put("ctvl", assistantId);
        mapSensor.put("extra", assistantId);
        Analytics.getInstance().trackClickWithParams("initpage", mapSensor);

        // The payload carries the id, a native origin and an empty prompt. Any exception while
        // building it or launching is dropped, so nothing is shown.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("assistant_id", assistantId);
            jsonObject.put("navigate_from", "native");
            jsonObject.put("real_prompt", "");
            AgentUtils.startAgentActivity(context, assistantId, jsonObject);
        } catch (Exception e) {

        }
    }

    public void setLongPressListener(AgentToolsAdapter.LongPressListener listener) {
        this.longPressListener = listener;
    }

    /**
     * The top flag flips only when the server reports success, once for taps made before that
     * answer, and then the whole adapter is refreshed. On failure a toast with the server message is shown on the main thread. An
     * exception before the request is swallowed, and the callback then never runs.
     */
    public static void toggleTopAssistant(AssistantsBean assistants, ChatAdapter adapter, Activity activity) {
        AMRetrofitCallback callback = new AMRetrofitCallback() {
            @Override
            public void success(Object result) {
                if (pendingToggles.remove(assistants)) {
                    assistants.setTop(!assistants.isTop());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failed(int code, String msg) {
                ToastUtils.showToastOnMain(activity, msg);
            }
        };
        AppUtils.vibrate(AppContext.getInstance().getContext());
        // The mark is added before the try, so if the request never goes out, it stays in the
        // static set until a later success for the same bean consumes it.
        pendingToggles.add(assistants);
        try {
            JSONObject jsonObject = new JSONObject();
            // The branch follows the current flag, which stays unchanged until the callback runs:
            // not top sends topAssistant, and top sends cancelTopAssitant.
            if (!assistants.isTop()) {
                Analytics.getInstance().trackClickWithValue("initpage", "app_aiagent_add_cl", assistants.getAssistant_id());
                AMServer.topAssistant(assistants.getAssistant_id(), callback);
            } else {
                Analytics.getInstance().trackClickWithValue("initpage", "app_aiagent_delete_cl", assistants.getAssistant_id());
                AMServer.cancelTopAssitant(assistants.getAssistant_id(), callback);
            }
        } catch (Exception exception) {
        }
    }

    public static class RecentViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarView;
        public TextView nameView;
        public ImageView deleteView;

        public RecentViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_tools_img);
            nameView = itemView.findViewById(R.id.iv_tools_title);
            deleteView = itemView.findViewById(R.id.iv_tools_img_del);
        }

        public ImageView getDeleteView() {
            return deleteView;
        }

        public ImageView getAvatarView() {
            return avatarView;
        }

        public TextView getNameView() {
            return nameView;
        }
    }

}
