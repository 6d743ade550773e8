/*
 * A named node of a tree. Each item carries a description, count and url, a checked flag and an
 * optional list of child items. The constructors fill different subsets of these, and clone makes
 * a shallow copy.
 */
package com.torrator.qingyan;

import java.util.ArrayList;

public class TreeItem implements Cloneable {
    public String name;

    public boolean checked;

    /**
     * Null unless the list constructor supplies it or it is assigned directly; it is never created
     * empty here.
     */
    public ArrayList<TreeItem> children;

    public String description;

    public int count;

    public String url;

    @Override
    public TreeItem clone() {
        // Shallow copy: the clone shares the children list with this item, so adding a child to
        // one adds it to both. The class implements Cloneable, so the catch is not expected to
        // run; if it did, this same item would be returned.
        TreeItem cloned = null;
        try {
            cloned = (TreeItem) super.clone();
        }catch (CloneNotSupportedException e){
            cloned = this;
        }
        return cloned;
    }

    public TreeItem(String name, String description, int count, String url) {
        // The description is first set to "" and then overwritten by the argument, so a null
        // argument leaves it null.
        this.description = "";
        this.name = name;
        this.description = description;
        this.count = count;
        this.url = url;
    }

    public TreeItem(String name, String description, int count) {
        this.description = "";
        this.name = name;
        this.description = description;
        this.count = count;
    }

    public TreeItem(String name, String description) {
        this.description = "";
        this.name = name;
        this.description = description;
    }

    /**
     * Here the description stays "", count is 0, url is null and children is null.
     */
    public TreeItem(String name) {
        this.description = "";
        this.name = name;
    }

    /**
     * Count is 0 and url is null; the list is stored as given, not copied.
     */
    public TreeItem(String name, ArrayList<TreeItem> children) {
        this.description = "";
        this.name = name;
        this.children = children;
    }

    public String getDescription() {
        return description;
    }

    public int getCount() {
        return count;
    }


    public String getName() {
        return name;
    }


    public String getUrl() {
        return url;
    }

    public ArrayList<TreeItem> getChildren() {
        return children;
    }

    public boolean isChecked() {
        return checked;
    }
}
