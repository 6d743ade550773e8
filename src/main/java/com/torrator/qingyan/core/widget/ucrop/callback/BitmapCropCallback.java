/*
 * Receives a crop result: the output Uri with the crop's offset and size, or the failure that
 * stopped it.
 */
package com.torrator.qingyan.core.widget.ucrop.callback;

import android.net.Uri;

import androidx.annotation.NonNull;

public interface BitmapCropCallback {

    void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY,
                         int imageWidth, int imageHeight);

    void onCropFailure(@NonNull Throwable t);

}
