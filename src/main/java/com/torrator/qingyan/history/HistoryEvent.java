/*
 * Event object that names one history-page action by one of the string constants below and carries
 * an optional payload: a config string, a dialog flag, the edit state and loaded page data.
 * Receivers such as HistoryPageFragment compare getAction() against these constants and read only
 * the fields that matter for that action.
 */
package com.torrator.qingyan.history;

import com.torrator.qingyan.bean.history.XiaoZhiHistoryData;
import com.torrator.qingyan.data.BaseEvent;

import java.util.List;

public class HistoryEvent extends BaseEvent implements Cloneable {


    public static final String HISTORY_PAGE_SHOW = "history_page_show"; //入口
    public static final String HISTORY_PAGE_FINSH = "history_page_finsh";   //结束页面
    public static final String HISTORY_DATA = "history_data";   //加载数据成功
    public static final String HISTORY_NEED_LOAD_NEW_SESSION = "need_load_new_session";   //需要加载新的历史记录
    public static final String HISTORY_EMPTY_VIEW = "history_empty_view";   //显示空数据view
    public static final String HISTORY_RECORD_TO_BOT_DETAIL = "history_record_to_bot_details";   //跳转到bot历史记录详情
    public static final String HISTORY_SWITCH_EDIT_STATE = "history_switch_edit_state";   //编辑状态改变
    public static final String SESSION_NEW = "session_new";   //新建session
    public static final String SESSION_DELETE = "session_delete"; //删除session
    public static final String SESSION_OPEN = "session_open"; //切换session

    /**
     * Read by HistoryPageFragment on HISTORY_SWITCH_EDIT_STATE: true shows the top edit shadow and
     * false hides it.
     */
    public boolean isEditState = false;
    /**
     * Set only through the (String, boolean) constructor. When it is true, HistoryPageFragment
     * ignores edit-state switches carried by this event.
     */
    private boolean isHistoryDiloag = false;


    public List<XiaoZhiHistoryData> mDatas;
    public boolean mIsAllReturn = false;
    public int mReloadSize = 0;
    public int mStartOffset = 0;
    public String mHistoryConfig;

    public HistoryEvent(String event, String cfg) {
        super(event);
        mHistoryConfig = cfg;
    }

    public HistoryEvent(String event) {
        super(event);
    }

    /**
     * The copy comes from super.clone(), and this method adds no copying of mDatas, so the list is
     * not duplicated here. If cloning throws, the same instance is returned instead of a copy.
     */
    @Override
    public HistoryEvent clone() {
        HistoryEvent o;
        try {
            o = (HistoryEvent) super.clone();
        } catch (CloneNotSupportedException e) {
            o = this;
        }
        return o;
    }

    public String getHistoryConfig() {
        return mHistoryConfig;
    }


    public boolean isHistoryDiloag() {
        return isHistoryDiloag;
    }

    public HistoryEvent(String event, boolean isDiloag) {
        super(event);
        isHistoryDiloag = isDiloag;
    }
}
