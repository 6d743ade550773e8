package com.torrator.qingyan.core.widget.photoview.preview;

/**
 * Which function buttons the preview shows under the image.
 */
public class PreviewOptions {

    private final boolean poster;
    private final boolean share;
    private final boolean recreate;
    private final boolean buyVip;
    private final boolean generateVideo;
    private final boolean aiEdit;
    private final boolean downloadHd;

    public PreviewOptions() {
        this(false, false, false, false, false, false, false);
    }

    public PreviewOptions(boolean poster, boolean share, boolean recreate, boolean buyVip,
                          boolean generateVideo, boolean aiEdit, boolean downloadHd) {
        this.poster = poster;
        this.share = share;
        this.recreate = recreate;
        this.buyVip = buyVip;
        this.generateVideo = generateVideo;
        this.aiEdit = aiEdit;
        this.downloadHd = downloadHd;
    }

    public boolean showPoster() {
        return poster;
    }

    public boolean showShare() {
        return share;
    }

    public boolean showRecreate() {
        return recreate;
    }

    public boolean showBuyVip() {
        return buyVip;
    }

    public boolean showGenerateVideo() {
        return generateVideo;
    }

    public boolean showAiEdit() {
        return aiEdit;
    }

    public boolean showDownloadHd() {
        return downloadHd;
    }
}
