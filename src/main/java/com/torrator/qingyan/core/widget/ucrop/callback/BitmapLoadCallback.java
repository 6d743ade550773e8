/*
 * Receives a bitmap load result: the decoded image with its EXIF info and paths, where the output
 * path may be null, or the exception.
 */
package com.torrator.qingyan.core.widget.ucrop.callback;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrator.qingyan.core.widget.ucrop.model.ExifInfo;

public interface BitmapLoadCallback {

    void onBitmapLoaded(@NonNull Bitmap bitmap, @NonNull ExifInfo exifInfo,
                        @NonNull String imageInputPath, @Nullable String imageOutputPath);

    void onFailure(@NonNull Exception bitmapWorkerException);

}
