/*
 * Turns the callback-style getHudImg response into an RxJava Single. Success emits the returned
 * image URL, or an error when that URL is empty. Failure emits HdDownloadException for code 10001
 * and a plain Throwable for any other code. Both paths first ask the preview fragment to reload
 * its HD download count when the VIP type is not 2. Both stop emitting once the emitter is
 * disposed.
 */
package com.torrator.qingyan.core.widget.photoview.preview;

import android.text.TextUtils;

import com.torrator.qingyan.bean.aiimage.HDImageInfo;
import com.torrator.qingyan.network.AMRetrofitCallback;

import app.util.AppConfig;

import io.reactivex.rxjava3.core.SingleEmitter;

public class HudImageCallback extends AMRetrofitCallback {

    private final PreviewDialogFragment previewFragment;
    private final SingleEmitter emitter;

    public HudImageCallback(PreviewDialogFragment previewFragment, SingleEmitter emitter) {
        this.previewFragment = previewFragment;
        this.emitter = emitter;
    }

    @Override
    public void success(Object result) {
        // The server result is cast straight to HDImageInfo, so it must be that type.
        onHudImageLoaded((HDImageInfo) result);
    }

    public void onHudImageLoaded(HDImageInfo hdImageInfo) {
        if (AppConfig.getInstance().getVipType() != 2) {
            previewFragment.loadHdDownloadTimes();
        }
        final String url = hdImageInfo.getImageUrl();

        // The emitter can already be disposed by the chain's timeout or by the fragment's
        // onDetach, and then nothing is emitted.
        if (!emitter.isDisposed()) {
            if (TextUtils.isEmpty(url)) {
                emitter.onError(new Throwable("getHudImgUrl success but url is empty"));
            } else {
                emitter.onSuccess(url);
            }
        }
    }

    @Override
    public void failed(int errorCode, String errorMsg) {
        if (AppConfig.getInstance().getVipType() != 2) {
            previewFragment.loadHdDownloadTimes();
        }

        if (!emitter.isDisposed()) {
            // Only this code becomes HdDownloadException, and the fragment toasts its message
            // unchanged.
            if (errorCode == 10001) {
                emitter.onError(new HdDownloadException(errorMsg));
            } else {
                emitter.onError(new Throwable(errorMsg));
            }
        }
    }
}
