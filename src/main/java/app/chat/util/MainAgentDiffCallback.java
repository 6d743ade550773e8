/*
 * Compares mixed home-list rows for DiffUtil, matching each row kind by its own key. Agent rows
 * match by assistant id, more rows by getId, and banner rows always match each other. Any other
 * pair falls back to equals, and contents are then compared with equals.
 */
package app.chat.util;

import androidx.recyclerview.widget.DiffUtil;

import com.torrator.qingyan.bean.chatdata.MainAgentData;
import com.torrator.qingyan.bean.chatdata.MainBannerData;
import com.torrator.qingyan.bean.chatdata.MainMoreData;

import java.util.List;

public class MainAgentDiffCallback extends DiffUtil.Callback {
    public final List<?> oldList;
    public final List<?> newList;

    public MainAgentDiffCallback(List<?> oldList, List<?> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldList.get(oldItemPosition);
        Object newItem = newList.get(newItemPosition);

        // A null on either side never matches. This also keeps nulls out of areContentsTheSame,
        // since DiffUtil calls it only for pairs reported as the same item.
        if (oldItem == null || newItem == null) return false;

        if (oldItem instanceof MainAgentData && newItem instanceof MainAgentData) {
            MainAgentData oldData = (MainAgentData) oldItem;
            MainAgentData newData = (MainAgentData) newItem;
            String oldId = oldData.getAssistantItem() != null ? oldData.getAssistantItem().getAssistantId() : null;
            String newId = newData.getAssistantItem() != null ? newData.getAssistantItem().getAssistantId() : null;
            // Two agent rows with no assistant item or no id count as the same row. A null id and
            // a non-null id never match.
            return oldId == null && newId == null || oldId != null && oldId.equals(newId);
        }

        if (oldItem instanceof MainMoreData && newItem instanceof MainMoreData) {
            // The old row's getId must be non-null, or calling equals on it throws.
            return ((MainMoreData) oldItem).getId().equals(((MainMoreData) newItem).getId());
        }

        if (oldItem instanceof MainBannerData && newItem instanceof MainBannerData) {
            return true;
        }

        return oldItem.equals(newItem);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldList.get(oldItemPosition);
        Object newItem = newList.get(newItemPosition);

        if (oldItem instanceof MainAgentData && newItem instanceof MainAgentData) {
            return oldItem.equals(newItem);
        }

        return oldItem.equals(newItem);
    }
}
