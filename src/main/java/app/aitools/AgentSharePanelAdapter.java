/*
 * Shows a list of share targets in a RecyclerView, each row an icon and a title taken from an
 * AgentSharePanelConfig. Lists given to updateList go to an AsyncListDiffer, which compares them
 * with the current list off the main thread and then sends the row changes to this adapter.
 * Binding and click handling both read the differ's current list, so they work from the same
 * snapshot. Clicks go to one listener set with setOnItemClickListener, which is read only when a
 * click happens.
 */
package app.aitools;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.share.AgentSharePanelConfig;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;
public class AgentSharePanelAdapter extends RecyclerView.Adapter<AgentSharePanelAdapter.AgentShareViewHolder> {
    /**
     * The differ owns the displayed list. Entries are stored as Object and cast to
     * AgentSharePanelConfig on read, so the list must hold only that type or binding throws
     * ClassCastException.
     */
    private AsyncListDiffer<Object> differ;

    private AgentShareClickListener listener;

    public AgentSharePanelAdapter() {
        // Passing this adapter lets the differ call the notifyItem methods itself after each diff
        // completes.
        differ = new AsyncListDiffer<>(this, new AgentShareDiffCallback());
    }

    @NonNull
    @Override
    public AgentShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_agent_share_panel_layout, parent, false);
        return new AgentShareViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AgentShareViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount(){
        // Size of the differ's current snapshot, which changes only once a submitted diff is
        // applied, not at the moment updateList is called.
        return differ.getCurrentList().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id is returned as the view type, so every position shares one type and one
        // pool of holders.
        return R.layout.item_agent_share_panel_layout;
    }

    public void bindItem(AgentShareViewHolder holder, int position) {
        // Reads the same snapshot that getItemCount uses, so the position is in range during a
        // normal bind.
        AgentSharePanelConfig item = (AgentSharePanelConfig) differ.getCurrentList().get(position);
        holder.bind(item);
    }

    public class AgentShareViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;

        public AgentShareViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_agent_share_icon);
            nameView = itemView.findViewById(R.id.tv_agent_share_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, clicks are dropped before any position check.
                    if (listener == null) {
                        return;
                    }
                    // getAdapterPosition reflects pending updates; NO_POSITION means the holder
                    // was removed or the data changed since layout.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        Logger2.logMessage("AgentSharePanelAdapter " + " failed to onClick, position is illegal. position:" + position);
                        return;
                    }
                    // A newer list with fewer items may have been applied since this row was laid
                    // out; for example, position 4 against a 3-item list is rejected here instead
                    // of throwing.
                    if (position >= differ.getCurrentList().size()) {
                        Logger2.logMessage("AgentSharePanelAdapter " + " failed to onClick, position is illegal. position:" + position);
                        return;
                    }
                    AgentSharePanelConfig config = (AgentSharePanelConfig) differ.getCurrentList().get(position);
                    listener.onItemClick(config);
                }
            });
        }

        public void bind(AgentSharePanelConfig item) {
            // A null entry leaves the recycled views showing whatever the previous item set.
            if (item == null) {
                return;
            }
            // getIcon is used as a drawable resource id.
            iconView.setImageResource(item.getIcon());
            nameView.setText(item.getTitle());
        }

    }

    public static class AgentShareDiffCallback extends DiffUtil.ItemCallback<Object> {

        @Override
        public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            // Every pair of configs counts as the same item, so the diff never reports moves, or
            // removes and inserts, between configs; changes show up only through
            // areContentsTheSame.
            return oldItem instanceof AgentSharePanelConfig && newItem instanceof AgentSharePanelConfig;
        }

        @Override
        public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            // Two configs have the same contents when their keys match, and TextUtils.equals
            // treats two null keys as equal. Any pair that is not two configs is treated as
            // unchanged.
            if (oldItem instanceof AgentSharePanelConfig && newItem instanceof AgentSharePanelConfig) {
                AgentSharePanelConfig oldConfig = (AgentSharePanelConfig) oldItem;
                AgentSharePanelConfig newConfig = (AgentSharePanelConfig) newItem;
                return TextUtils.equals(oldConfig.getKey(), newConfig.getKey());
            }
            return true;
        }
    }

    public void setOnItemClickListener(AgentShareClickListener listener) {
        this.listener = listener;
    }

    public interface AgentShareClickListener {
        void onItemClick(AgentSharePanelConfig config);
    }

    /**
     * Takes a raw List, so any element type is accepted. A null list is replaced with an empty
     * one, so the differ always receives a list and the panel is emptied.
     */
    public void updateList(List list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        differ.submitList(list);
    }
}
