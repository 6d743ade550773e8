/*
 * Groups a titled menu of HomeToolsData entries. menu_id has no setter, and editable has neither a
 * getter nor a setter here.
 */
package com.torrator.qingyan.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeToolsDataGroup implements Serializable {
    private String menu_id;
    private String title;
    private boolean editable;
    /**
     * This annotation makes Gson read the JSON key bot_list into this field instead of a key named
     * homeToolsData.
     */
    @SerializedName("bot_list")
    private ArrayList<HomeToolsData> homeToolsData;

    public ArrayList<HomeToolsData> getHomeToolsData() {
        return homeToolsData;
    }

    public String getMenu_id() {
        return menu_id;
    }

    public String getTitle() {
        return title;
    }

    public void setHomeToolsData(ArrayList<HomeToolsData> homeToolsData) {
        this.homeToolsData = homeToolsData;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
