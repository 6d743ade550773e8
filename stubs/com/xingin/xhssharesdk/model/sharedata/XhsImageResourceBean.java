/*
 * Stand-in for the Xiaohongshu share SDK's image (com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean); see XhsShareSdk.
 */
package com.xingin.xhssharesdk.model.sharedata;

public class XhsImageResourceBean {
    public final String url;

    private XhsImageResourceBean(String url) {
        this.url = url;
    }

    public static XhsImageResourceBean fromUrl(String url) {
        return new XhsImageResourceBean(url);
    }
}
