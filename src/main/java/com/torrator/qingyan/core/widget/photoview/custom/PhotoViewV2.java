package com.torrator.qingyan.core.widget.photoview.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.torrator.qingyan.core.widget.photoview.preview.PhotoView;

/**
 * The zoomable photo under the AI edit graffiti layer (view_ai_edit); AIEditContainer hands it the
 * touches and reads its display matrix.
 */
public class PhotoViewV2 extends PhotoView {

    public PhotoViewV2(Context context) {
        super(context);
    }

    public PhotoViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
