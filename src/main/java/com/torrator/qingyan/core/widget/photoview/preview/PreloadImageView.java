package com.torrator.qingyan.core.widget.photoview.preview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An off-screen image view that loads the first image before the preview shows and reports the
 * drawable once it is set.
 */
public class PreloadImageView extends AppCompatImageView {

    private PreviewViewModel.DrawableLoadListener drawableLoadListener;

    public PreloadImageView(Context context) {
        super(context);
    }

    public void setDrawableLoadListener(PreviewViewModel.DrawableLoadListener listener) {
        drawableLoadListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null && drawableLoadListener != null) {
            drawableLoadListener.onDrawableLoaded(drawable);
        }
    }
}
