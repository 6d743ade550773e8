package com.torrator.qingyan.core.widget.photoview.preview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * State of the preview dialog that outlives its views: the config, the view it opened from and the
 * listeners its pages and animations call.
 */
public class PreviewViewModel {

    public interface DrawableLoadListener {
        void onDrawableLoaded(Drawable drawable);
    }

    public interface LongClickListener {
        boolean onLongClick(int position, ImageView imageView);
    }

    public PreviewConfig config = new PreviewConfig();
    public View sourceView;
    public boolean dialogHidden;
    public Drawable previewDrawable;
    public DrawableLoadListener drawableLoadListener;
    public PreviewAnimHelper.EnterListener enterListener;
    public PreviewAnimHelper.ExitListener exitListener;
    public LongClickListener longClickListener;

    public void setConfig(PreviewConfig config) {
        this.config = config == null ? new PreviewConfig() : config;
    }

    /**
     * Drops the references to views of the closed dialog.
     */
    public void release() {
        sourceView = null;
        previewDrawable = null;
        drawableLoadListener = null;
    }
}
