/*
 * Holds one tool or assistant entry in public fields, plus a select flag that also has its own
 * setter and getter. The nested ExampleListBean groups a greeting title and text with an AppLink
 * and a list of ExampleList items. Every type here implements Serializable, so a whole entry,
 * greeting and examples included, can be serialized as one object graph.
 */
package com.torrator.qingyan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeToolsData implements Serializable {
    public String assistant_id;
    public String id;
    public String icon;
    public String icon_lite;
    public String summary;
    public String type;
    public boolean select;

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isSelect() {
        return select;
    }

    public int role_id;
    public String name;
    public ArrayList<String> placeholder_list;
    public String avatar;
    public String key;
    /**
     * botFrom starts as "bot" for every new instance, while the other fields start as null, zero
     * or false.
     */
    public String botFrom = "bot";
    public String page_type;
    public String background_color;
    public String model_version;
    public ExampleListBean greeting;

    public static class ExampleListBean implements Serializable {
        public String title;
        public String text;

        public AppLink app_link;

        public List<ExampleList> example_list;
    }

    public static class AppLink implements Serializable {
        public String link;
        public String text;
    }

    public static class ExampleList implements Serializable {
        public String sub_title;
        public String title;
        public String jump_title;
        public String jump_url;
        public String image;
        public String background;
        public String assistant_id;
        public String real_prompt;
        public int need_jump;
    }
}
