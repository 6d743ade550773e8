/*
 * Stand-in for the Xiaohongshu share SDK's note (com.xingin.xhssharesdk.model.sharedata.XhsNote); see XhsShareSdk.
 */
package com.xingin.xhssharesdk.model.sharedata;

public class XhsNote {
    private String title;
    private String content;
    private XhsImageInfo imageInfo;
    private XhsVideoInfo videoInfo;

    public XhsNote setTitle(String title) {
        this.title = title;
        return this;
    }

    public XhsNote setContent(String content) {
        this.content = content;
        return this;
    }

    public XhsNote setImageInfo(XhsImageInfo imageInfo) {
        this.imageInfo = imageInfo;
        return this;
    }

    public XhsNote setVideoInfo(XhsVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public XhsImageInfo getImageInfo() {
        return imageInfo;
    }

    public XhsVideoInfo getVideoInfo() {
        return videoInfo;
    }
}
