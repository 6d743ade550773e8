/*
 * Tells DiffUtil how two HistroyData lists differ. Rows count as the same item when both are
 * non-null with equal non-null ids. Their contents match only when the objects are equal and their
 * xiaoZhiHistoryData, botData and checked flag all agree.
 */
package com.torrator.qingyan.history;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class HistoryDiffCallback extends DiffUtil.Callback {

    private final List<HistroyData> oldList;
    private final List<HistroyData> newList;

    public HistoryDiffCallback(List<HistroyData> oldList, List<HistroyData> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Comparing checked makes a selection toggle count as a change, so that row is rebound.
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition))
                && (oldList.get(oldItemPosition).xiaoZhiHistoryData == null ? newList.get(newItemPosition).xiaoZhiHistoryData == null : oldList.get(oldItemPosition).xiaoZhiHistoryData.equals(newList.get(newItemPosition).xiaoZhiHistoryData))
                && (oldList.get(oldItemPosition).botData == null ? newList.get(newItemPosition).botData == null : oldList.get(oldItemPosition).botData.equals(newList.get(newItemPosition).botData))
                && (oldList.get(oldItemPosition).checked == newList.get(newItemPosition).checked);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Any null row or null id counts as a different item, so such rows are removed and
        // inserted, never matched.
        return oldList.get(oldItemPosition) != null && newList.get(newItemPosition) != null
                && oldList.get(oldItemPosition).id != null && newList.get(newItemPosition).id != null
                && oldList.get(oldItemPosition).id.equals(newList.get(newItemPosition).id);
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }
}
