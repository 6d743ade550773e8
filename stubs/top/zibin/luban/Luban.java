/*
 * Stand-in for Luban (top.zibin:Luban, image compression), which no Maven registry the build uses serves.
 * Only the members the app calls. It does the real work: the image at the uri is copied to the
 * cache, and, unless it is at most ignoreBy KB or the filter refuses it, re-encoded as a JPEG
 * scaled down by a power of two until its longer side is at most 1280 px. Runs on a worker thread
 * and reports on the main thread.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class Luban {
    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private Uri uri;
        private int ignoreByKb = 100;
        private CompressionPredicate filter;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder load(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        public Builder filter(CompressionPredicate filter) {
            this.filter = filter;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            if (listener != null) {
                main.post(listener::onStart);
            }
            new Thread(() -> {
                try {
                    File out = compress();
                    if (listener != null) {
                        main.post(() -> listener.onSuccess(out));
                    }
                } catch (Throwable t) {
                    if (listener != null) {
                        main.post(() -> listener.onError(t));
                    }
                }
            }).start();
        }

        private File compress() throws Exception {
            File dir = new File(context.getCacheDir(), "luban");
            dir.mkdirs();
            File source = new File(dir, "src_" + System.nanoTime());
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream os = new FileOutputStream(source)) {
                if (in == null) {
                    throw new IllegalArgumentException("cannot read " + uri);
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
            }
            String path = uri.getPath() == null ? source.getPath() : uri.getPath();
            if (source.length() <= ignoreByKb * 1024L || (filter != null && !filter.apply(path))) {
                return source;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getPath(), bounds);
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > 1280) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
            if (bitmap == null) {
                throw new IllegalStateException("not an image: " + uri);
            }
            File out = new File(dir, "luban_" + System.nanoTime() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
            source.delete();
            return out;
        }
    }
}
