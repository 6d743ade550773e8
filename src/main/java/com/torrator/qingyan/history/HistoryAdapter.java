/*
 * Backs a RecyclerView of conversation history with one mutable list of HistroyData rows, whose
 * type field picks among bot, agent, loading and no-more layouts. Bot and agent rows are bound by
 * their view holders, which receive the host activity and the onItemClick callbacks; bot holders
 * also get this adapter, the check-mode flag and the dialog flag. Selection state lives in each
 * row's checked field. The check-all helpers read and write it, and turning check mode off clears
 * it. Callers such as HistoryDataUtil change the list through getHistoryDataList or replaceData
 * and must send the matching notify calls themselves.
 */
package com.torrator.qingyan.history;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.history.XiaoZhiHistoryData;
import com.torrator.qingyan.history.viewholder.AgentViewHolder;
import com.torrator.qingyan.history.viewholder.BotViewHolder;
import com.torrator.qingyan.history.viewholder.LoadingViewHolder;
import com.torrator.qingyan.history.viewholder.NomoreViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "HistoryAdapter ";
    /**
     * Row type values stored in HistroyData.type. ITEM_TYPE_XIAOZHI is not matched by
     * getItemViewType, so such rows show with the bot layout.
     */
    public static final int ITEM_TYPE_XIAOZHI = 0;
    public static final int ITEM_TYPE_NOMORE=1;
    public static final int ITEM_TYPE_LOADING=2;
    public static final int ITEM_TYPE_BOOT=3;
    public static final int ITEM_TYPE_AGENT=4;


    /**
     * Single source of rows for every position. The list object is only cleared and refilled,
     * never reassigned, so references taken from getHistoryDataList stay live.
     */
    private List<HistroyData> mHistoryDataList = new ArrayList<>();

    // check box
    public boolean mShowCheckBtn = false;
    private RecyclerView mParent;
    /**
     * Whether the server reported more pages; the loaders set it and hasMore reads it.
     */
    private boolean isHashMore;
    private Activity activity;
    /**
     * Null after the two-argument constructor until setItemClick is called; passed as is to the
     * view holders.
     */
    private onItemClick itemClick;

    /**
     * Forwarded to bot view holders; stays false unless the four-argument constructor sets it.
     */
    private boolean isDialogHistory;

    /**
     * Leaves itemClick null and isDialogHistory false.
     */
    public HistoryAdapter(RecyclerView parent, Activity activity) {
        this.mParent = parent;
        this.activity = activity;

    }

    /**
     * Each host overrides the callbacks it uses; the others do nothing, and rows may be selected
     * unless canSelect says otherwise.
     */
    public interface onItemClick {
        default boolean canSelect(String id) {
            return true;
        }
        default void onTitleClicked(String title) {
        }
        default void onItemClicked(XiaoZhiHistoryData data) {
        }
        default void onItemDelete(String id) {
        }
        default void onItemEdited(String id,String conversationId,String assistantId) {
        }
        default void onHistoryDeleted(String conversationId) {
        }
        default void onDataEmpty() {
        }
        default void onLoadMore() {
        }
        default void onItemTop(String id) {
        }
        default void onItemCancelTop(String id) {
        }
    }


    public HistoryAdapter(RecyclerView parent, Activity activity, boolean isDialogHistory,onItemClick itemClick) {
        this.mParent = parent;
        this.activity = activity;
        this.isDialogHistory = isDialogHistory;
        this.itemClick = itemClick;
    }

    /**
     * Returns true for an empty list. It also checks loading and no-more rows, which setAllChecked
     * ticks as well.
     */
    public boolean isAllChecked() {
        for (HistroyData item : mHistoryDataList) {
            if (!item.checked) {
                return false;
            }
        }
        return true;
    }


    /**
     * Counts only bot rows, so footers ticked by setAllChecked are left out.
     */
    public int getCheckedBotCount() {
        int count = 0;
        for (HistroyData item : mHistoryDataList) {
            if (item.checked && item.type==ITEM_TYPE_BOOT) {
                count++;
            }
        }
        return count;
    }


    /**
     * Returns a new raw list holding the checked bot HistroyData rows themselves, in list order.
     */
    public List  getCheckedBotItems(){
        List items = new ArrayList();
        for (HistroyData item : mHistoryDataList) {
            if (item.checked && item.type==ITEM_TYPE_BOOT) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Exposes the live backing list, not a copy; changes made through it show only after a notify
     * call.
     */
    public List getHistoryDataList() {
        return mHistoryDataList;
    }

    public boolean isShowCheckBtn() {
        return mShowCheckBtn;
    }

    public boolean hasMore() {
        return isHashMore;
    }

    public void setItemClick(onItemClick itemClick) {
        this.itemClick = itemClick;
    }


    @Override
    public int getItemCount() {
        return mHistoryDataList.size();
    }

    /**
     * Maps loading, no-more, bot and agent types to themselves. Any other type, ITEM_TYPE_XIAOZHI
     * included, falls back to the bot layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (mHistoryDataList.get(position).type == ITEM_TYPE_LOADING) {
            return ITEM_TYPE_LOADING;
        } else if (mHistoryDataList.get(position).type == ITEM_TYPE_NOMORE) {
            return ITEM_TYPE_NOMORE;
        }else if(mHistoryDataList.get(position).type == ITEM_TYPE_BOOT){
            return ITEM_TYPE_BOOT;
        }else if(mHistoryDataList.get(position).type == ITEM_TYPE_AGENT){
            return ITEM_TYPE_AGENT;
        }
        return ITEM_TYPE_BOOT;
    }

    public void setHasMore(boolean hasMore) {
        isHashMore = hasMore;
    }

    /**
     * Clears the backing list, then copies list into it without notifying; diffAndUpdate
     * dispatches the diff right after this.
     */
    public void replaceData(List list) {
        mHistoryDataList.clear();
        mHistoryDataList.addAll(list);
    }

    /**
     * Leaving check mode unticks every row. Both directions redraw all rows.
     */
    public void setShowCheckBtn(boolean showCheckBtn) {
        mShowCheckBtn = showCheckBtn;
        if (!showCheckBtn) {
            for (HistroyData item : mHistoryDataList) {
                item.checked = false;
            }
        }
        notifyDataSetChanged();
    }

    public void setAllChecked(boolean checked) {
        for (HistroyData item : mHistoryDataList) {
            item.checked = checked;
        }
        notifyDataSetChanged();
    }

    /**
     * Matches on the history data id, renames only the first match and redraws just that row.
     */
    public void updateTitle(String title,String xzItemID){
        for (int i = 0; i < mHistoryDataList.size(); i++) {
            XiaoZhiHistoryData dt = mHistoryDataList.get(i).xiaoZhiHistoryData;
            // loading and no-more items carry no history data
            if(dt != null && dt.id.equals(xzItemID)){
                dt.title = title;
                notifyItemChanged(i);
                break;
            }
        }

    }

    /**
     * Loading rows restart their animation on every bind, and no-more rows have no data to bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof BotViewHolder){
            BotViewHolder botViewHolder = ((BotViewHolder) holder);
            botViewHolder.bindData(mHistoryDataList.get(position), mShowCheckBtn, this, activity,isDialogHistory,itemClick);
        }else if (holder instanceof NomoreViewHolder){
            // nothing to bind for the no-more footer
        }else if (holder instanceof LoadingViewHolder){
            ((LoadingViewHolder) holder).startLoadingAnimation();
        }else if (holder instanceof AgentViewHolder){
            ((AgentViewHolder) holder).bindData(mHistoryDataList.get(position),activity,itemClick);
        }
    }

    /**
     * getItemViewType only yields the four handled types, so the null return is not reached
     * through the RecyclerView.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if(viewType==ITEM_TYPE_LOADING){
            return new LoadingViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
        }else if(viewType == ITEM_TYPE_NOMORE){
            return new NomoreViewHolder(inflater.inflate(R.layout.item_nomore, parent, false));
        }else if(viewType == ITEM_TYPE_BOOT){
            return new BotViewHolder(inflater.inflate(R.layout.item_xiaozhi_history, parent, false));
        }else if(viewType == ITEM_TYPE_AGENT){
            return new AgentViewHolder(inflater.inflate(R.layout.item_recent_agent, parent, false));
        }
        return null;
    }

}
