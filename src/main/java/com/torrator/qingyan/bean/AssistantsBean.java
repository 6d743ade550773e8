package com.torrator.qingyan.bean;

import com.google.gson.annotations.SerializedName;

/**
 * An assistant as the tool lists and the welcome card show it: id, name, avatar, icon and whether
 * the user pinned it.
 */
public class AssistantsBean {
    private String assistant_id;
    private String name;
    private String avatar;
    private String icon;
    @SerializedName("is_top")
    private boolean top;
    private String description;
    /** Pinned by the app itself (shown dimmed and locked in the recent tools edit mode). */
    public boolean is_pinned;

    public String getAssistant_id() {
        return assistant_id;
    }

    public void setAssistant_id(String assistant_id) {
        this.assistant_id = assistant_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }
}
