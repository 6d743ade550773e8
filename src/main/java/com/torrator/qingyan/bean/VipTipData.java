/*
 * Holds one tip payload: a type code, title, content, a tip_status flag and a count read from the
 * subject_num key into subjectNum.
 */
package com.torrator.qingyan.bean;

import com.google.gson.annotations.SerializedName;

public class VipTipData {
    private int type;
    private String title;
    private String content;
    /**
     * Getter but no setter; as a primitive it stays false when the payload omits the key.
     */
    private boolean tip_status;
    @SerializedName("subject_num")
    private int subjectNum;

    public String getContent() {
        return content;
    }

    public int getSubjectNum() {
        return subjectNum;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isTip_status() {
        return tip_status;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSubjectNum(int subjectNum) {
        this.subjectNum = subjectNum;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
