/*
 * Adapts a Glide file load to an RxJava Single. A ready file is emitted paired with the name given
 * at construction, and a failed or cleared load becomes an error. Each callback first checks
 * isDisposed, so nothing is emitted once the subscriber has disposed or the Single has already
 * terminated. A clear that comes after a success therefore emits nothing.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.rxjava3.core.SingleEmitter;

import java.io.File;

public class ImageEmitterTarget extends CustomTarget<File> {
    public final SingleEmitter<Pair<File, String>> emitter;
    public final String fileName;

    public ImageEmitterTarget(SingleEmitter<Pair<File, String>> emitter, String fileName) {
        this.emitter = emitter;
        this.fileName = fileName;
    }

    @Override
    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
        if (!emitter.isDisposed()) {
            emitter.onSuccess(new Pair<>(resource, fileName));
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (!emitter.isDisposed()) {
            emitter.onError(new Throwable("DownloadUtil downloadOriginImageWithGlide load failed"));
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        if (!emitter.isDisposed()) {
            emitter.onError(new Throwable("DownloadUtil downloadOriginImageWithGlide load cleared"));
        }
    }
}
