/*
 * Serializable holder for share content: several text fields, media URLs and ids, a title, a QR
 * code and a screenshot Uri, read and written through plain getters and setters. Nothing is
 * validated, defaulted or derived, so each field reads null until its setter runs, and every
 * setter accepts null.
 */
package com.torrator.qingyan.network.datasource;

import android.net.Uri;

import java.io.Serializable;

/**
 * 分享参数
 */
public class ShareParams implements Serializable {
    private String pds;
    private String text;
    private String momentContent;
    private String weiboText;
    private String xiaohsText;
    // 图片或视频参数
    private String videoUrl;
    private String coverUrl;
    private String videoId;
    private String status;


    /**
     * The accessors use the same spelling, getImageUr and setImageUr.
     */
    private String imageUr;
    private String moreText;
    private String assistantId;
    private String mediaType;
    private String qrCode;
    private String title;
    /**
     * Stored under the name screenshotPath but exposed as getScreenshotUri and setScreenshotUri;
     * it holds an android.net.Uri, not a path string.
     */
    private Uri screenshotPath;

    /**
     * Getters return the stored reference as is, with no copy or fallback value.
     */
    public String getAssistantId() {
        return assistantId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getImageUr() {
        return imageUr;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMomentContent() {
        return momentContent;
    }

    public String getMoreText() {
        return moreText;
    }

    public String getPds() {
        return pds;
    }

    public String getQrCode() {
        return qrCode;
    }

    public Uri getScreenshotUri() {
        return screenshotPath;
    }

    public String getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getWeiboText() {
        return weiboText;
    }

    public String getXiaohsText() {
        return xiaohsText;
    }

    /**
     * Setters overwrite the field directly with no checks, so a later call simply replaces the
     * earlier value.
     */
    public void setAssistantId(String assistantId) {
        this.assistantId = assistantId;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setImageUr(String imageUr) {
        this.imageUr = imageUr;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setMomentContent(String momentContent) {
        this.momentContent = momentContent;
    }

    public void setMoreText(String moreText) {
        this.moreText = moreText;
    }

    public void setPds(String pds) {
        this.pds = pds;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setScreenshotUri(Uri screenshotPath) {
        this.screenshotPath = screenshotPath;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setWeiboText(String weiboText) {
        this.weiboText = weiboText;
    }

    public void setXiaohsText(String xiaohsText) {
        this.xiaohsText = xiaohsText;
    }
}
