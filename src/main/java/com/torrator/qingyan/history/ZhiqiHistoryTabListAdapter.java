/*
 * Shows a list of AgentHistoryTag chips in which at most one is highlighted, with the selection
 * flag stored on the tag objects themselves. updateList copies the incoming list and submits it to
 * an AsyncListDiffer, which compares old and new lists with DiffCallback and sends the resulting
 * change notifications to this adapter. onBindViewHolder and getItemCount both read the differ's
 * current list. A click makes the tapped tag the only selected one, redraws every row and then
 * tells the listener; clicks do nothing until a listener is set.
 */
package com.torrator.qingyan.history;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.history.AgentHistoryTag;

import app.util.CollectionUtils;
import logging.Logger2;
import java.util.ArrayList;
import java.util.List;

public class ZhiqiHistoryTabListAdapter extends RecyclerView.Adapter<ZhiqiHistoryTabListAdapter.HistoryTagListItemViewHolder> {
    private static final String TAG = "ZhiqiHistoryTabListAdapter";

    private long lastClickTime = 0L;

    /**
     * Holds the list that is actually displayed; every read in this class goes through it, so
     * binding stays in step with the last diff dispatched to RecyclerView.
     */
    private AsyncListDiffer<AgentHistoryTag> mDiffer;

    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(AgentHistoryTag tag, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public ZhiqiHistoryTabListAdapter() {
        // Passing this adapter to the differ makes it deliver diff results as item-level notify
        // calls on this adapter.
        mDiffer = new AsyncListDiffer<>(this, new DiffCallback());
    }

    @Override
    public ZhiqiHistoryTabListAdapter.HistoryTagListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_agent_history_tag_layout, parent, false);
        return new ZhiqiHistoryTabListAdapter.HistoryTagListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ZhiqiHistoryTabListAdapter.HistoryTagListItemViewHolder holder, int position) {
        final List<AgentHistoryTag> tabs = mDiffer.getCurrentList();
        final AgentHistoryTag tag = tabs.get(position);
        holder.bind(tag);
    }

    @Override
    public int getItemCount() {
        return mDiffer.getCurrentList().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row returns the same layout id as its view type, so all holders are
        // interchangeable when recycled.
        return R.layout.item_agent_history_tag_layout;
    }


    public void updateList(List<AgentHistoryTag> datas) {
        // A null list is treated as empty, which clears the display after the diff.
        final List<AgentHistoryTag> newDatas = (datas == null) ? new ArrayList<>() : datas;
        // The copy gives the differ a new list instance each time, since AsyncListDiffer ignores a
        // resubmission of the very same list object.
        mDiffer.submitList(buildMergedList(newDatas));
    }

    /**
     * Returns a new ArrayList holding the given tags in their original order, or an empty one when
     * the input is empty.
     */
    public final List<AgentHistoryTag> buildMergedList(List<AgentHistoryTag> datas) {
        final List<AgentHistoryTag> newList = new ArrayList<>();

        if (!CollectionUtils.isEmpty(datas)) {
            newList.addAll(datas);
        }

        return newList;
    }

    public class HistoryTagListItemViewHolder extends RecyclerView.ViewHolder {
        private View mLayoutRoot;

        private TextView mTvName;

        public HistoryTagListItemViewHolder(View itemView) {
            super(itemView);

            mLayoutRoot = itemView.findViewById(R.id.layout_history_tag);
            mTvName = itemView.findViewById(R.id.tv_history_tag_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the click is dropped before the selection changes.
                    if (mItemClickListener == null) {
                        return;
                    }
                    int position = getAdapterPosition();
                    // NO_POSITION is reported while the holder is unbound or a layout is pending.
                    if (position == RecyclerView.NO_POSITION) {
                        Logger2.warn(TAG + "  failed to onClick, position is illegal. position:" + position);
                        return;
                    }

                    // The differ's list may have shrunk since this row was laid out, so the
                    // position is checked against it before indexing.
                    if (position >= mDiffer.getCurrentList().size()) {
                        Logger2.warn(TAG + "  failed to onClick, position is illegal. position:" + position);
                        return;
                    }

                    List<AgentHistoryTag> list = mDiffer.getCurrentList();
                    AgentHistoryTag tag = list.get(position);
                    //重复点击同一个tag需要屏蔽点击事件
                    if (tag.isSelected()) {
                        return;
                    }
                    final long time = System.currentTimeMillis();
                    lastClickTime = time;
                    // The flags live on the objects inside the differ's list, so the change does
                    // not pass through a diff and the redraw is requested directly below.
                    for (AgentHistoryTag item : list) {
                        item.setSelected(false);
                    }
                    tag.setSelected(true);
                    notifyDataSetChanged();
                    // The listener runs only after the one-selected state is in place, so it sees
                    // the tapped tag with isSelected() true.
                    mItemClickListener.onItemClick(tag, position);


                }
            });
        }

        public void bind(AgentHistoryTag agentHistoryTag) {
            // A null tag leaves the row showing whatever it was last bound to.
            if (agentHistoryTag == null) {
                return;
            }
            final String name = agentHistoryTag.getName();
            mTvName.setText(name);
            final boolean selected = agentHistoryTag.isSelected();
            final int colorRes;
            // Colour, background and typeface are all set on both branches, so a recycled view
            // never keeps bold text or the highlight from its previous tag.
            if (selected) {
                colorRes = Color.parseColor("#2454FF");
                mLayoutRoot.setBackgroundResource(R.drawable.shape_history_tag_selected);
                mTvName.setTypeface(null, Typeface.BOLD);
            } else {
                colorRes = Color.parseColor("#1A2029");
                mLayoutRoot.setBackgroundResource(R.drawable.shape_history_tag_normal);
                mTvName.setTypeface(null, Typeface.NORMAL);
            }
            mTvName.setTextColor(colorRes);
        }
    }


    /**
     * Items are matched by key. Contents count as equal when name, selected flag and key all
     * match, so flipping only the selected flag on a tag with the same key is dispatched as an
     * in-place change rather than a remove and insert.
     */
    public static class DiffCallback extends DiffUtil.ItemCallback<AgentHistoryTag> {
        @Override
        public boolean areItemsTheSame(AgentHistoryTag oldItem, AgentHistoryTag newItem) {
            final String oldKey = oldItem.getKey();
            final String newKey = newItem.getKey();
            return TextUtils.equals(oldKey, newKey);
        }

        @Override
        public boolean areContentsTheSame(AgentHistoryTag oldItem, AgentHistoryTag newItem) {
            final String name1 = oldItem.getName();
            final String key1 = oldItem.getKey();
            final boolean selected1 = oldItem.isSelected();
            final String name2 = newItem.getName();
            final String key2 = newItem.getKey();
            final boolean selected2 = newItem.isSelected();
            return TextUtils.equals(name1, name2)
                    && selected1 == selected2
                    && TextUtils.equals(key1, key2);
        }
    }

}
