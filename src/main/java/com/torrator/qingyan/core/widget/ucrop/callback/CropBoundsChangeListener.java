/*
 * Listener that receives a crop aspect ratio as a single float.
 */
package com.torrator.qingyan.core.widget.ucrop.callback;

public interface CropBoundsChangeListener {

    void onCropAspectRatioChanged(float cropRatio);

}
