/*
 * Pairs logo data with a cache flag for a welcome entry, in the same shape as MainBannerData;
 * isCache starts false and mainLogoData null.
 */
package com.torrator.qingyan.bean.chatdata;

import com.torrator.qingyan.bean.MainItemLogoData;

public class MainWelcomeData {
    private boolean isCache;
    private MainItemLogoData mainLogoData;

    public MainItemLogoData getMainLogoData() {
        return mainLogoData;
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public void setMainLogoData(MainItemLogoData mainItemLogoData) {
        this.mainLogoData = mainItemLogoData;
    }
}
