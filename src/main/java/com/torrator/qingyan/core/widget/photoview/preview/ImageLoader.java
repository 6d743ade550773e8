package com.torrator.qingyan.core.widget.photoview.preview;

import android.widget.ImageView;

/**
 * Loads the image at a position of the preview into its view.
 */
public interface ImageLoader {
    void loadImage(int position, String url, ImageView imageView);
}
