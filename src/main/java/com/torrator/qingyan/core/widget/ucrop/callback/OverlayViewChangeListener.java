/*
 * Listener that is handed the updated crop rectangle.
 */
package com.torrator.qingyan.core.widget.ucrop.callback;

import android.graphics.RectF;

public interface OverlayViewChangeListener {

    void onCropRectUpdated(RectF cropRect);

}
