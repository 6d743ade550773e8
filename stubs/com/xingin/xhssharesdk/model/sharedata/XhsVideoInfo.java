/*
 * Stand-in for the Xiaohongshu share SDK's video with its cover (com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo); see XhsShareSdk.
 */
package com.xingin.xhssharesdk.model.sharedata;

public class XhsVideoInfo {
    public final XhsVideoResourceBean video;
    public final XhsImageResourceBean cover;

    public XhsVideoInfo(XhsVideoResourceBean video, XhsImageResourceBean cover) {
        this.video = video;
        this.cover = cover;
    }
}
