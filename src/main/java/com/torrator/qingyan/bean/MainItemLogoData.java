/*
 * Holds one logo or card entry: an image and label, a title, content and send content, a link with
 * a numeric link type, a key, a background, a need_login flag and HomeBottomData.Params. Through
 * SerializedName, Gson reads content_type, send_content and link_type into camelCase fields; the
 * other fields keep their JSON names.
 */
package com.torrator.qingyan.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MainItemLogoData implements Serializable {
    private String image;  //大图的内容
    private String label;
    /**
     * title is public and also has accessors, so it can be changed directly or through setTitle.
     */
    public String title;
    @SerializedName("content_type")
    private String contentType;
    @SerializedName("send_content")
    private String sendContent;
    private String content;
    @SerializedName("link_type")
    private int linkType;
    private String key;
    private String background;
    /**
     * False unless set, both for a new instance and for a payload without need_login.
     */
    private boolean need_login;
    /**
     * link has a getter but no setter in this class.
     */
    private String link;
    private HomeBottomData.Params params;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getContentType() {
        return contentType;
    }

    public String getSendContent() {
        return sendContent;
    }

    public String getContent() {
        return content;
    }

    public String getKey() {
        return key;
    }

    public boolean isNeed_login() {
        return need_login;
    }

    public String getLabel() {
        return label;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getBackground() {
        return background;
    }

    public String getLink() {
        return link;
    }

    public HomeBottomData.Params getParams() {
        return params;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setKey(String key) {
        this.key = key;
    }


    public void setLabel(String label) {
        this.label = label;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setNeed_login(boolean need_login) {
        this.need_login = need_login;
    }

    public void setParams(HomeBottomData.Params params) {
        this.params = params;
    }

    public void setSendContent(String sendContent) {
        this.sendContent = sendContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
