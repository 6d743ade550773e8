/*
 * Carries the data for one agent entry: an assistant item, logo data and a cache flag, each
 * written by a setter and read by a getter with no logic between.
 */
package com.torrator.qingyan.bean.chatdata;

import com.torrator.qingyan.bean.MainItemAgentData;
import com.torrator.qingyan.bean.MainItemLogoData;

public class MainAgentData {
    private boolean isCache;
    private MainItemAgentData.AssistantItem assistantItem;
    private MainItemLogoData mainItemLogoData;

    public MainItemAgentData.AssistantItem getAssistantItem() {
        return assistantItem;
    }

    public MainItemLogoData getMainLogoData() {
        return mainItemLogoData;
    }

    public boolean isCache() {
        return isCache;
    }

    /**
     * The setter for assistantItem is named setAssistantData, so it does not pair by name with
     * getAssistantItem.
     */
    public void setAssistantData(MainItemAgentData.AssistantItem assistantItem) {
        this.assistantItem = assistantItem;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public void setMainLogoData(MainItemLogoData mainItemLogoData) {
        this.mainItemLogoData = mainItemLogoData;
    }
}
