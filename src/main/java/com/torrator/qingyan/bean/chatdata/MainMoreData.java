/*
 * Holds an id, a banner URL string and a cache flag in public fields that can be written directly
 * as well as through accessors.
 */
package com.torrator.qingyan.bean.chatdata;

public class MainMoreData {
    public String id;
    /**
     * Has no accessor, so only direct field access reaches it.
     */
    public String BannerUrl;
    public boolean isCache;

    public MainMoreData(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public void setId(String id) {
        this.id = id;
    }
}
