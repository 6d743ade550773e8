/*
 * Shows crop aspect-ratio choices as icons in a RecyclerView panel. Every list handed to
 * updateList goes to an AsyncListDiffer, which works out item changes off the main thread and then
 * updates the rows. Binding, item count and click lookup all read the differ's current list.
 * Clicks are resolved to the item at the holder's adapter position and passed to the registered
 * listener.
 */
package com.torrator.qingyan.core.widget.ucrop;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.bean.ucrop.UcropRatioType;
import com.torrator.qingyan.core.widget.R;

import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;
/**
 * Description:ucrop底部控制面板比例列表适配器
 */
public class UcropRatioListAdapter extends RecyclerView.Adapter<UcropRatioListAdapter.UcropRatioListItemViewHolder> {
    private static final String TAG = "UcropRatioListAdapter";
    private OnItemClickListener mItemClickListener;
    /**
     * The differ owns the displayed list. DiffCallback decides which rows are moved or rebound
     * when a new list arrives.
     */
    private AsyncListDiffer<UcropRatioType> mDiffer = new AsyncListDiffer<>(this, new DiffCallback());

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * A null list becomes empty, which clears the panel.
     */
    public void updateList(List<UcropRatioType> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        mDiffer.submitList(buildMergedList(list));
    }

    /**
     * The result is always a new list instance. AsyncListDiffer ignores a submit of the same
     * instance it already holds, so a caller that edits its list and submits it again still gets a
     * diff.
     */
    private List<UcropRatioType> buildMergedList(List<UcropRatioType> list) {
        List<UcropRatioType> mergedList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(list)) {
            mergedList.addAll(list);
        }
        return mergedList;
    }

    @Override
    public UcropRatioListItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemViewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_ucrop_ratio_panel_layout, viewGroup, false);
        return new UcropRatioListItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull UcropRatioListItemViewHolder ucropRatioListItemViewHolder, int position) {
        ucropRatioListItemViewHolder.bindData(mDiffer.getCurrentList().get(position));
    }

    @Override
    public int getItemCount() {
        return mDiffer.getCurrentList().size();
    }

    /**
     * There is only one view type, and the layout id serves as its value.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_ucrop_ratio_panel_layout;
    }


    public class UcropRatioListItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvStatus;

        public UcropRatioListItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mIvStatus = itemView.findViewById(R.id.iv_ratio_type_status);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener == null) {
                        return;
                    }
                    // The position can be NO_POSITION while an adapter update is still pending,
                    // for example right after a submit.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        Logger2.error(TAG + "  failed to onClick, position is illegal. position:" + position);
                        return;
                    }
                    // This guards against the current list having shrunk since the row was laid
                    // out.
                    if (position >= mDiffer.getCurrentList().size()) {
                        Logger2.error(TAG + "  failed to onClick, position is illegal. position:" + position);
                        return;
                    }
                    UcropRatioType item = mDiffer.getCurrentList().get(position);
                    mItemClickListener.onItemClick(item);
                }
            });
        }

        /**
         * Selection picks the icon resource and enabled state picks the opacity. A disabled item
         * is dimmed to 0.4 alpha, but its click still reaches the listener.
         */
        public void bindData(UcropRatioType item) {
            if (item == null) {
                return;
            }
            if (item.isSelected()) {
                mIvStatus.setImageResource(item.getRatioSelectedResId());
            } else {
                mIvStatus.setImageResource(item.getRatioNormalResId());
            }
            if (item.isEnabled()) {
                mIvStatus.setAlpha(1f);
            } else {
                mIvStatus.setAlpha(0.4f);
            }
        }
    }

    public static class DiffCallback extends DiffUtil.ItemCallback<UcropRatioType> {
        /**
         * The private constructor means only the adapter creates this callback.
         */
        private DiffCallback() {}

        @Override
        public boolean areItemsTheSame(@NonNull UcropRatioType oldItem, @NonNull UcropRatioType newItem) {
            // Items count as the same entry when their ratio type strings are equal.
            // TextUtils.equals also treats two nulls as equal.
            return TextUtils.equals(oldItem.getRatioType(), newItem.getRatioType());
        }

        @Override
        public boolean areContentsTheSame(@NonNull UcropRatioType oldItem, @NonNull UcropRatioType newItem) {
            // Only the selected and enabled flags are compared. A change in other fields, such as
            // icon ids, does not rebind the row.
            return oldItem.isSelected() == newItem.isSelected() && oldItem.isEnabled() == newItem.isEnabled();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(UcropRatioType itemData);
    }

}
