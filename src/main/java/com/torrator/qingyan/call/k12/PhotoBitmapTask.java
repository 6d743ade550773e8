/*
 * Runnable posted once a question image URL has been decoded. It keeps a non-null bitmap on the
 * fragment, reports the photo, shows and sizes the card, then starts resending imgUrl, with no
 * upload step.
 */
package com.torrator.qingyan.call.k12;

import android.graphics.Bitmap;

/**
 * 图片加载完成后展示图片并发送的Task
 */
public class PhotoBitmapTask implements Runnable {

    private final K12ControlFragment fragment;
    private final Bitmap bitmap;

    public PhotoBitmapTask(K12ControlFragment fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // 记录本地缩略图
        if (bitmap != null) {
            fragment.nativeBitmap = bitmap;
        }
        fragment.reportPhotoFinish();
        fragment.setNativeVisible(true);
        fragment.photoBg.setImageBitmap(fragment.nativeBitmap);
        fragment.layoutPhotoView(fragment.takePhotoCard);
        fragment.postPreSendImgTask();
    }
}
