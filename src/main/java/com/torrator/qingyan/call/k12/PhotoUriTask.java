/*
 * Runnable posted once a uri has been decoded. It keeps a non-null bitmap on the fragment for
 * display and sizing, then passes the uri to uploadPhotoUri, which uploads it unless it already
 * starts with http.
 */
package com.torrator.qingyan.call.k12;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 图片加载完成后上传图片的Task
 */
public class PhotoUriTask implements Runnable {

    private final K12ControlFragment fragment;
    private final Bitmap bitmap;
    private final Uri uri;

    public PhotoUriTask(K12ControlFragment fragment, Bitmap bitmap, Uri uri) {
        this.fragment = fragment;
        this.bitmap = bitmap;
        this.uri = uri;
    }

    @Override
    public void run() {
        // 记录本地缩略图
        if (bitmap != null) {
            fragment.nativeBitmap = bitmap;
        }
        fragment.uploadPhotoUri(uri);
    }
}
