/*
 * Compares two chat lists for DiffUtil, using ChatData.equals for both the identity check and the
 * content check.
 */
package app.chat.util;

import androidx.recyclerview.widget.DiffUtil;

import com.torrator.qingyan.bean.chatdata.ChatData;

import java.util.List;

public class ChatDiffCallback extends DiffUtil.Callback {
    public final List<ChatData> oldList;
    public final List<ChatData> newList;

    public ChatDiffCallback(List<ChatData> oldList, List<ChatData> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return this.oldList.size();
    }

    @Override
    public int getNewListSize() {
        return this.newList.size();
    }

    /**
     * Because identity also uses equals, an edited message counts as a removal plus an insertion,
     * so DiffUtil never reports it as changed in place.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return this.oldList.get(oldItemPosition).equals(this.newList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return this.oldList.get(oldItemPosition).equals(this.newList.get(newItemPosition));
    }
}
