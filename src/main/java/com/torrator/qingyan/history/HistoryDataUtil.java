/*
 * Loads, pages, deletes and diffs history rows for a HistoryAdapter through
 * HistoryRecordDataSource. Page loads build bot rows from server results. While a next page is
 * fetched a loading placeholder sits at the end, and a no-more footer is added once paging stops.
 * Most list changes go through diffAndUpdate, which computes a DiffUtil result against the
 * adapter's live list, swaps the data in, dispatches the updates and posts a history_empty_view
 * event when the list is empty. deleteHistory instead removes rows by position with single
 * notifications.
 */
package com.torrator.qingyan.history;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.recyclerview.widget.DiffUtil;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.history.BotData;
import com.torrator.qingyan.bean.history.XiaoZhiHistoryData;
import com.torrator.qingyan.login.OnCallBack;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.HistoryRecordDataSource;

import app.util.AppContext;
import app.util.CollectionUtils;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import app.dialog.LoadingDialogManager;
import logging.Logger2;
import org.json.JSONObject;

public class HistoryDataUtil {
    public static final String TAG = "HistoryAdapter ";
    /**
     * Rows requested per page. loadMoreHistoryPage uses the current bot row count as the offset,
     * so with 40 bot rows the next request starts at 40.
     */
    public static final int pageSize = 20;

    public static void refreshEmptyView(HistoryAdapter historyAdapter, boolean isDialogHistory) {
        postEmptyViewEvent(historyAdapter, isDialogHistory);
    }


    public static int getItemCountOfType(int type, List list) {
        return countItemsOfType( type, list);
    }

    // ---------- DiffUtil 更新 ----------
    public static void submitDiff(List<HistroyData> newList, List<HistroyData> oldList, HistoryAdapter historyAdapter, boolean isDialogHistory) {
        diffAndUpdate(newList, oldList, historyAdapter, isDialogHistory);
    }

    // ---------- 发送空视图事件 ----------
    public static void postEmptyViewEvent(HistoryAdapter historyAdapter, boolean isDialogHistory) {
        // Posts only when the list has no rows at all; a list holding just a footer does not count
        // as empty.
        if (historyAdapter != null) {
            if (CollectionUtils.isEmpty(historyAdapter.getHistoryDataList())) {
                EventBus.getDefault().post(new HistoryEvent("history_empty_view", isDialogHistory));
            }
        }
    }


    /**
     * Deletes one conversation on the server. position is the adapter row to drop afterwards and
     * is ignored when out of range. An empty conversationId sends no request.
     */
    public static void deleteHistory(String conversationId, String assistantId,int position, HistoryAdapter historyAdapter, boolean isDialogHistory, HistoryAdapter.onItemClick itemClick) {

        if (TextUtils.isEmpty(conversationId)) {
            return;
        }

        // The request body is a JSON string carrying conversation_id and assistant_id.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("conversation_id", conversationId);
            jsonObject.put("assistant_id", assistantId);
        } catch (Exception e) {
            // ignore
        }
        HistoryRecordDataSource.INSTANCE.delHistoryListData(jsonObject.toString(), new AMRetrofitCallback<Object>() {
            @Override
            public void success(Object result) {
                Logger2.d(TAG, "success: " + result);
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showToastAsync("已删除");

                // The host hears of the deletion before the local list changes.
                if (itemClick != null) {
                    itemClick.onHistoryDeleted(conversationId);
                }

                if (historyAdapter != null && !CollectionUtils.isEmpty(historyAdapter.getHistoryDataList())) {
                    if (position >= 0 && position < historyAdapter.getHistoryDataList().size()) {
                        historyAdapter.getHistoryDataList().remove(position);
                        historyAdapter.notifyItemRemoved(position);
                    }

                    // With five or fewer bot rows left, the last row is taken to be the footer and
                    // removed. For example, six bot rows plus a footer, minus one deleted, leaves
                    // five, so the footer goes too.
                    if (getItemCountOfType(HistoryAdapter.ITEM_TYPE_BOOT, historyAdapter.getHistoryDataList()) <= 5 && getItemCountOfType(HistoryAdapter.ITEM_TYPE_NOMORE, historyAdapter.getHistoryDataList()) > 0) {
                        int removePos = historyAdapter.getHistoryDataList().size() - 1;
                        historyAdapter.getHistoryDataList().remove(removePos);
                        historyAdapter.notifyItemRemoved(removePos);
                    }
                    // Dialog-mode lists also post a history_data event after the empty-view check.
                    refreshEmptyView(historyAdapter,isDialogHistory);


                    if (isDialogHistory) {
                        EventBus.getDefault().post(new HistoryEvent("history_data"));
                    }
                }

            }

            @Override
            public void failed(int code, String msg) {
                // Failure leaves the list untouched.
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(),"删除失败");
            }
        });
    }


    /**
     * Colors from index 24 up to 25 plus the count's digit length; a count of 12 gives 24 to 27.
     * SPAN_EXCLUSIVE_INCLUSIVE widens the color over text inserted at the span's end.
     */
    public static SpannableString buildDeleteConfirmTips(int selectedCount, Context context) {
        String tips = context.getString(R.string.delete_confirm_tips, selectedCount);
        SpannableString string = new SpannableString(tips);
        string.setSpan(new ForegroundColorSpan(context.getColor(R.color.phone_code_resend)),
                24, ("" + selectedCount).length() + 25,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return string;
    }


    /**
     * Loads the first page for the assistant id "all".
     */
    public static void loadAllHistory(HistoryAdapter historyAdapter, String dateAt, boolean isRefresh, OnCallBack onCallBack,boolean isAllCheck) {
        loadHistoryPage(historyAdapter, dateAt, isRefresh,onCallBack,isAllCheck, "all");
    }

    /**
     * Fetches the first page at offset 0 and replaces the list. A dateAt other than "all" is
     * passed on as the dialog flag for the empty-view event.
     */
    public static void loadHistoryPage(HistoryAdapter historyAdapter, String dateAt, boolean isRefresh,OnCallBack onCallBack,boolean isAllCheck,String assistantId) {
        HistoryRecordDataSource.INSTANCE.getAllHistoryListData(0,pageSize,dateAt,assistantId, new AMRetrofitCallback<BotData>() {
            @Override
            public void success(BotData data) {
                LoadingDialogManager.getInstance().dismiss();
                // No results clear the list through the diff, and the callback still reports
                // success.
                if(data == null || CollectionUtils.isEmpty(data.getResults())){
                    submitDiff(new ArrayList<>(), historyAdapter.getHistoryDataList(), historyAdapter, !"all".equals(dateAt));
                    onCallBack.onSuccess();
                }else{
                    List<HistroyData> list = new ArrayList<>();
                    for (XiaoZhiHistoryData historyData : data.getResults()) {
                        // Null results are skipped. isAllCheck keeps new rows ticked while
                        // select-all is on.
                        if(historyData!=null){
                            HistroyData history= new HistroyData();
                            if(isAllCheck){
                                history.checked = true;
                            }
                            history.setType(HistoryAdapter.ITEM_TYPE_BOOT);
                            history.setId(historyData.id);
                            history.setXiaoZhiHistoryData(historyData);
                            list.add(history);
                        }
                    }
                    // The footer test uses the size of the list being replaced, not of the new
                    // page. With has_more false and 5 or more current rows, a no-more row with id
                    // "1" is appended.
                    if(!data.getHas_more() && historyAdapter.getHistoryDataList().size() >= 5){
                        HistroyData history = new HistroyData();
                        history.setType(HistoryAdapter.ITEM_TYPE_NOMORE);
                        history.setId("1");
                        list.add(history);
                    }
                    historyAdapter.setHasMore(data.getHas_more());

                    // only refresh when the first item changed or a refresh is forced
                    if (CollectionUtils.isEmpty(list) || (list.get(0)) == null ||
                            CollectionUtils.isEmpty(historyAdapter.getHistoryDataList()) ||
                            (historyAdapter.getHistoryDataList().get(0)) == null || !TextUtils.equals((list.get(0).id), (((HistroyData) historyAdapter.getHistoryDataList().get(0)).id)) ||
                            (list.get(0)).xiaoZhiHistoryData == null || ((HistroyData) historyAdapter.getHistoryDataList().get(0)).xiaoZhiHistoryData == null ||
                            (list.get(0)).xiaoZhiHistoryData.subscribeIsRead != (((HistroyData) historyAdapter.getHistoryDataList().get(0)).xiaoZhiHistoryData.subscribeIsRead) ||
                            (list.get(0)).xiaoZhiHistoryData.status != (((HistroyData) historyAdapter.getHistoryDataList().get(0)).xiaoZhiHistoryData.status) ||
                            (isRefresh)
                    ) {
                        // Reached when either list is empty, or the first rows differ in id,
                        // subscribeIsRead or status, or one of them lacks history data, or
                        // isRefresh is set. Otherwise nothing is submitted and onCallBack is not
                        // called.
                        submitDiff(list, historyAdapter.getHistoryDataList(), historyAdapter,!"all".equals(dateAt));
                        onCallBack.onSuccess();
                    }
                }
            }

            @Override
            public void failed(int code, String msg) {
                // The list is left as is on failure.
                onCallBack.onFailed();
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    /**
     * Returns 0 for a null or empty list.
     */
    public static int countItemsOfType(int type, List<HistroyData> list) {
        if (!CollectionUtils.isEmpty(list)) {
            int count = 0;
            for (HistroyData item : list) {
                if (item.type == type) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * Assumes the new row was appended at the end of the backing list.
     */
    public static void notifyLastItemInserted(HistoryAdapter historyAdapter) {
        historyAdapter.notifyItemInserted(historyAdapter.getItemCount() - 1);
    }

    public static void loadMoreHistory(HistoryAdapter historyAdapter, String dateAt,OnCallBack onCallBack, boolean isAllCheck) {
        loadMoreHistoryPage(historyAdapter, dateAt, onCallBack,isAllCheck, "all");
    }

    /**
     * Appends a loading row with id "2" and requests the next page. The insert notification is
     * posted through a Handler on the current thread instead of being sent at once. Every callback
     * path first drops the last row of a copy of the list, which is taken to be that loading row.
     */
    public static void loadMoreHistoryPage(HistoryAdapter historyAdapter, String dateAt, OnCallBack onCallBack,boolean isAllCheck, String assistantId) {
        if(historyAdapter == null){
            return;
        }
        HistroyData data = new HistroyData();
        data.setType(HistoryAdapter.ITEM_TYPE_LOADING);
        data.setId("2");
        historyAdapter.getHistoryDataList().add(historyAdapter.getItemCount(), data);
        // Counted after the loading row is added; that row is not a bot row, so the offset is
        // unaffected.
        int pic = countItemsOfType(HistoryAdapter.ITEM_TYPE_BOOT, historyAdapter.getHistoryDataList());

        Logger2.d(TAG, "loadMoreBot: " + pic);
        // 通过 Handler 投递到消息队列，再通知加载项插入
        new Handler().post(() -> notifyLastItemInserted(historyAdapter));


        HistoryRecordDataSource.INSTANCE.getAllHistoryListData(pic, pageSize ,dateAt,assistantId, new AMRetrofitCallback<BotData>() {
            @Override
            public void success(BotData data) {
                // The callback fires before the list changes.
                onCallBack.onSuccess();
                // An empty page only removes the loading row and turns hasMore off; no footer is
                // added.
                if(data == null || CollectionUtils.isEmpty(data.getResults()) ){
                    List<HistroyData> oldList = new ArrayList<>(historyAdapter.getHistoryDataList());
                    if (!CollectionUtils.isEmpty(oldList)) {
                        oldList.remove(oldList.size() - 1);
                    }
                    historyAdapter.setHasMore(false);
                    submitDiff(oldList, historyAdapter.getHistoryDataList(), historyAdapter,!"all".equals(dateAt));
                    return;
                }
                List<XiaoZhiHistoryData> result = data.getResults();
                historyAdapter.setHasMore(data.getHas_more());
                List<HistroyData> newList = new ArrayList<>();
                for (int i = 0; i < result.size(); i++) {
                    XiaoZhiHistoryData xiaoZhiHistoryData = result.get(i);
                    if(xiaoZhiHistoryData!=null){
                        HistroyData history = new HistroyData();
                        history.setType(HistoryAdapter.ITEM_TYPE_BOOT);
                        history.setXiaoZhiHistoryData(xiaoZhiHistoryData);
                        history.setId(xiaoZhiHistoryData.id);
                        history.setHasMore(data.getHas_more());
                        if(isAllCheck){
                            history.checked = true;
                        }
                        newList.add(history);
                    }
                }


                // Copies the live list so the diff compares against the unchanged rows. The last
                // row, the loading placeholder, is replaced by the new page and, when has_more is
                // false, by a no-more footer as well.
                List<HistroyData> oldList = new ArrayList<>(historyAdapter.getHistoryDataList());
                Logger2.d(TAG, "success: " + oldList.size());
                if (!CollectionUtils.isEmpty(oldList)) {
                    oldList.remove(oldList.size() - 1);
                }
                oldList.addAll(newList);
                if (!data.getHas_more()) {
                    HistroyData nomoreitem = new HistroyData();
                    nomoreitem.setType(HistoryAdapter.ITEM_TYPE_NOMORE);
                    nomoreitem.setId("1");
                    oldList.add(nomoreitem);
                }


                submitDiff(oldList, historyAdapter.getHistoryDataList(), historyAdapter,!"all".equals(dateAt));

            }

            @Override
            public void failed(int code, String msg) {
                // A failed page ends paging: the loading row becomes a no-more footer and hasMore
                // turns off.
                onCallBack.onFailed();
                List<HistroyData> oldList = new ArrayList<>(historyAdapter.getHistoryDataList());

                if (!CollectionUtils.isEmpty(oldList)) {
                    oldList.remove(oldList.size() - 1);
                }

                HistroyData nomoreitem = new HistroyData();
                nomoreitem.setType(HistoryAdapter.ITEM_TYPE_NOMORE);
                nomoreitem.setId("1");
                oldList.add(nomoreitem);

                historyAdapter.setHasMore(false);
                submitDiff(oldList, historyAdapter.getHistoryDataList(), historyAdapter,!"all".equals(dateAt));

            }
        });
    }

    // ---------- DiffUtil 更新 ----------
    public static void diffAndUpdate(List<HistroyData> newList, List<HistroyData> oldList, HistoryAdapter historyAdapter, boolean isDialogHistory) {


        // The diff must be computed before replaceData, because callers pass the adapter's own
        // live list as oldList and replaceData clears and refills that same list. Moves are
        // detected, so reordered rows are reported as moves.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new HistoryDiffCallback(oldList, newList), true);
        historyAdapter.replaceData(newList);
        diffResult.dispatchUpdatesTo(historyAdapter);


        postEmptyViewEvent(historyAdapter, isDialogHistory);
    }


    /**
     * Removes every row equal to one in currentList, such as the result of getCheckedBotItems. It
     * then applies the same five-bot-row footer rule as deleteHistory before diffing. Nothing
     * happens when the adapter list is empty.
     */
    public static void removeHistoryItems(HistoryAdapter historyAdapter, boolean isDialogHistory,List currentList) {
        List<HistroyData> oldList = historyAdapter.getHistoryDataList();
        if (!CollectionUtils.isEmpty(oldList)) {
            List<HistroyData> newList = new ArrayList<>(oldList);
            newList.removeAll(currentList);

            // 历史条目不多于 5 条时移除底部的“没有更多”项
            if (getItemCountOfType(HistoryAdapter.ITEM_TYPE_BOOT, newList) <= 5 && getItemCountOfType(HistoryAdapter.ITEM_TYPE_NOMORE, newList) > 0) {
                int removePos = newList.size() - 1;
                newList.remove(removePos);
            }
            // oldList is the live list here too, so the diff is taken before replaceData
            // overwrites it.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new HistoryDiffCallback(oldList, newList), true);
            historyAdapter.replaceData(newList);
            diffResult.dispatchUpdatesTo(historyAdapter);

            postEmptyViewEvent(historyAdapter, isDialogHistory);

            if (isDialogHistory) {
                EventBus.getDefault().post(new HistoryEvent("history_data"));
            }
        }

    }
}
