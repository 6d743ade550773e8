package io;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.bean.SubscribleData;
import com.torrator.qingyan.bean.chatdata.ChatScribleData;

import java.util.ArrayList;
import java.util.List;

import vh.BaseChatItemProvider;

/**
 * A reply bubble listing the user's unread subscription results, one row per subscription
 * (agent name and conversation title); a tap on a row hands that subscription to the listener.
 */
public class ChatLeftUnreadSubscribeItem extends BaseChatItemProvider<ChatScribleData, ChatLeftUnreadSubscribeItem.SubscribeViewHolder> {
    public final FragmentActivity activity;
    public OnSubscriptionClickListener listener;

    public interface OnSubscriptionClickListener {
        void onSubscriptionClick(SubscribleData.UnreadSubscriptionsBean item);
    }

    public ChatLeftUnreadSubscribeItem(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setListener(OnSubscriptionClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SubscribeViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        float density = parent.getResources().getDisplayMetrics().density;
        LinearLayout column = new LinearLayout(parent.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding((int) (15 * density), (int) (8 * density), (int) (15 * density), (int) (8 * density));
        column.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SubscribeViewHolder(column);
    }

    @Override
    public void onBindViewHolder(@NonNull SubscribeViewHolder holder, ChatScribleData data) {
        List<SubscribleData.UnreadSubscriptionsBean> items = new ArrayList<>();
        if (data.unread_subscriptions != null) {
            items.addAll(data.unread_subscriptions);
        } else if (data.subscriptionsBean != null) {
            items.add(data.subscriptionsBean);
        }
        holder.column.removeAllViews();
        float density = holder.column.getResources().getDisplayMetrics().density;
        for (SubscribleData.UnreadSubscriptionsBean item : items) {
            TextView row = new TextView(holder.column.getContext());
            String title = TextUtils.isEmpty(item.getConversation_title()) ? item.getContent() : item.getConversation_title();
            row.setText(item.getAssistant_name() + "：" + (title == null ? "" : title));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setTextColor(Color.parseColor("#1A2029"));
            row.setPadding(0, (int) (6 * density), 0, (int) (6 * density));
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSubscriptionClick(item);
                }
            });
            holder.column.addView(row);
        }
    }

    public static class SubscribeViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout column;

        public SubscribeViewHolder(@NonNull LinearLayout itemView) {
            super(itemView);
            column = itemView;
        }
    }
}
