/*
 * Shows a list of Assistant items in a RecyclerView, one row each, and reports taps on a row to a
 * listener. Callers pass a new list to updateList, which copies it and submits it to an
 * AsyncListDiffer. The differ compares it with the current list on a background thread using
 * AgentDiffCallback and then sends row changes to this adapter. Rows, the item count and click
 * lookups are all read through differ.getCurrentList(), so the adapter keeps no list of its own.
 * Rows are inflated from one layout and filled in by AgentViewHolder2.bind.
 */
package com.torrator.qingyan.home.intelligentagent;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.agent.Assistant;

import app.home.ScreenUtils;
import app.util.CollectionUtils;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class AgentListAdapter extends RecyclerView.Adapter {
    /**
     * Owns the displayed list. getCurrentList() is replaced only once a submitted list has been
     * diffed, so positions read from it match the rows the RecyclerView knows about.
     */
    public AsyncListDiffer differ = new AsyncListDiffer(this, new AgentDiffCallback());
    /**
     * Stays null until setOnItemClickListener is called; while it is null, row taps are ignored.
     */
    public OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Assistant assistant);
    }

    public AgentListAdapter() {
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }

    /**
     * Returns a new ArrayList with the input's elements in order, or an empty list when the input
     * is null or empty. A fresh object matters because AsyncListDiffer skips a submitted list that
     * is the same reference as its current one.
     */
    public final List buildMergedList(List inputList) {
        boolean isEmpty = CollectionUtils.isEmpty(inputList);
        List newList = new ArrayList();
        if (!isEmpty) {
            newList.addAll(inputList);
        }
        return newList;
    }

    @Override
    public BaseAgentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_agent_layout, parent, false);
        // Only one view type exists, so every row gets this holder type, which bindItem relies on
        // when it casts.
        return new AgentViewHolder2(itemView);
    }

    /**
     * Looks up the item at position in the differ's current list and binds it. The cast is valid
     * because onCreateViewHolder only creates AgentViewHolder2.
     */
    public void bindItem(BaseAgentViewHolder holder, int position) {
        Assistant item = (Assistant) differ.getCurrentList().get(position);
        AgentViewHolder2 viewHolder = (AgentViewHolder2) holder;
        viewHolder.bind(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseAgentViewHolder realHolder = (BaseAgentViewHolder) holder;
        bindItem(realHolder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the layout id as the view type. It is the same for every position, so all rows
        // share one pool of recycled holders.
        return R.layout.item_agent_layout;
    }

    @Override
    public int getItemCount() {
        // The count comes from the differ's current list, so it is 0 until the first submitted
        // list has been diffed.
        return differ.getCurrentList().size();
    }

    /**
     * Declared as an inner (non-static) class so that holders can reach the adapter's differ and
     * listener.
     */
    public abstract class BaseAgentViewHolder extends RecyclerView.ViewHolder {
        public BaseAgentViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class AgentViewHolder2 extends BaseAgentViewHolder {
        public ImageView logoView;
        public TextView nameView;
        public TextView descView;
        public ImageView typeView;

        public AgentViewHolder2(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_agent_logo);
            nameView = itemView.findViewById(R.id.tv_agent_name);
            descView = itemView.findViewById(R.id.tv_agent_desc);
            typeView = itemView.findViewById(R.id.iv_agent_type);
            // One listener per holder, set at creation. It resolves the item when clicked rather
            // than at bind time, so it follows the row's current position after list updates.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener == null) {
                        return;
                    }
                    // NO_POSITION (-1) comes back while the row is being removed or before a
                    // pending update is laid out. Such taps are logged and dropped.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        Logger2.error("AgentListAdapter  failed to onClick, position is illegal. position:" + position);
                        return;
                    }

                    // A position at or past the list size is not read; it falls through to the
                    // error log below.
                    if (position < differ.getCurrentList().size()) {
                        Assistant assistant = (Assistant) differ.getCurrentList().get(position);
                        itemClickListener.onItemClick(assistant);
                        return;
                    }
                    Logger2.error("AgentListAdapter  failed to onClick, position is illegal. position:" + position);
                }
            });
        }

        /**
         * A null item leaves the row's views as the previous binding left them.
         */
        public void bind(Assistant assistant) {
            if (assistant == null) {
                return;
            }
            String avatar = assistant.getAvatar();
            // Glide shows the placeholder while loading and the error drawable if the load fails.
            Glide.with(itemView.getContext()).load(avatar)
                    .placeholder(R.drawable.shape_news_bg)
                    .error(R.drawable.ic_news_default)
                    .into(logoView);
            String name = assistant.getName();
            nameView.setText(name);
            String desc = assistant.getDescription();
            // With no description, the name may use up to 263dp. With one, the name is capped at
            // 154dp so the description has room. Both branches set visibility because a recycled
            // holder may carry the other state.
            if (TextUtils.isEmpty(desc)) {
                descView.setVisibility(View.GONE);
                int maxWidth = ScreenUtils.dp2px(itemView.getContext(), 263.0f);
                nameView.setMaxWidth(maxWidth);
            } else {
                int maxWidth = ScreenUtils.dp2px(itemView.getContext(), 154.0f);
                nameView.setMaxWidth(maxWidth);
                descView.setVisibility(View.VISIBLE);
                descView.setText(desc);
            }
            // Only self, public and recent set an icon. Any other value clears typeView
            String viewType = assistant.getView_type();
            if (TextUtils.equals(viewType, "self")) {
                typeView.setImageResource(R.drawable.icon_agent_own);
            } else if (TextUtils.equals(viewType, "public")) {
                typeView.setImageResource(R.drawable.icon_agent_public);
            } else if (TextUtils.equals(viewType, "recent")) {
                typeView.setImageResource(R.drawable.icon_agent_recent);
            } else {
                typeView.setImageDrawable(null);
            }
        }
    }

    /**
     * Null is treated as an empty list, which clears all rows once diffed.
     */
    public void updateList(List list) {
        if (list == null) {
            list = new ArrayList();
        }
        List newList = buildMergedList(list);
        differ.submitList(newList);
    }

    public static class AgentDiffCallback extends DiffUtil.ItemCallback {
        public boolean hasSameId(Assistant assistant, Assistant newAssistant) {

            // IDs are compared with TextUtils.equals, so two null IDs count as the same item.
            return TextUtils.equals(assistant.getAssistant_id(), newAssistant.getAssistant_id());
        }

        @Override
        public boolean areContentsTheSame(Object assistant1, Object assistant2) {
            Assistant oldItem = (Assistant) assistant1;
            Assistant newItem = (Assistant) assistant2;
            // Compares the id and every field that bind() displays. Any difference makes the
            // differ rebind that row.
            return hasSameId(oldItem, newItem)
                    && TextUtils.equals(oldItem.getName(), newItem.getName())
                    && TextUtils.equals(oldItem.getAvatar(), newItem.getAvatar())
                    && TextUtils.equals(oldItem.getDescription(), newItem.getDescription())
                    && TextUtils.equals(oldItem.getView_type(), newItem.getView_type());
        }

        @Override
        public boolean areItemsTheSame(Object assistant1, Object assistant2) {
            // Identity is the assistant id alone. An item that keeps its id but changes fields is
            // rebound in place rather than removed and reinserted.
            return isSameItem((Assistant) assistant1, (Assistant) assistant2);
        }

        public boolean isSameItem(Assistant assistant, Assistant newAssistant) {

            return hasSameId(assistant, newAssistant);
        }
    }
}
