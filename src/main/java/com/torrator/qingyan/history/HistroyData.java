/*
 * List entry model for the history list. It holds a type, either session data or bot data, a
 * has-more flag and an id, plus a checked flag for selection. Equality and hashing cover every
 * field except checked, so selecting an entry does not change how it matches in collections.
 */
package com.torrator.qingyan.history;

import com.torrator.qingyan.bean.history.Bot;
import com.torrator.qingyan.bean.history.XiaoZhiHistoryData;

import java.util.Objects;

public class HistroyData {
    /**
     * Selection state for edit mode. It is left out of equals and hashCode on purpose so that
     * toggling it keeps the entry equal.
     */
    public boolean checked = false;
    public int type;
    public XiaoZhiHistoryData xiaoZhiHistoryData;
    public Bot botData;
    public boolean hasMore;
    public String id;

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setXiaoZhiHistoryData(XiaoZhiHistoryData data) {
        this.xiaoZhiHistoryData = data;
    }

    /**
     * Two entries are equal when type, hasMore, id and both payloads match. The payload comparison
     * relies on XiaoZhiHistoryData's and Bot's own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HistroyData that = (HistroyData) o;
        return type == that.type && hasMore == that.hasMore && Objects.equals(xiaoZhiHistoryData, that.xiaoZhiHistoryData) && Objects.equals(botData, that.botData) && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, xiaoZhiHistoryData, botData, hasMore, id);
    }
}
