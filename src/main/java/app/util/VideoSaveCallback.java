/*
 * Handles the OkHttp response for saveVideoFromUrl by streaming the body into a Movies entry. On
 * Android 10 and later that entry is a MediaStore video row; below that it is a file in the public
 * Movies directory. Each outcome posts a runnable through MainHandler that calls the listener's
 * onStop, if any, and shows a success or failure toast, closing the onStart that saveVideoFromUrl
 * made. Streams opened in onResponse are closed in finally whatever happens.
 */
package app.util;

import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public class VideoSaveCallback implements Callback {
    public final DownloadUtil.ProgressListener listener;
    public final String fileName;

    public VideoSaveCallback(DownloadUtil.ProgressListener listener, String fileName) {
        this.listener = listener;
        this.fileName = fileName;
    }

    /**
     * Serves as the media scan completion callback. The scanned path and uri are not passed on;
     * only a SaveStopTask is posted.
     */
    private void postFinish(final DownloadUtil.ProgressListener listener, String path, Uri uri) {
        new MainHandler().post(new SaveStopTask(this, listener));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Network-level failures never reach onResponse, so the listener is stopped here with the
        // failure toast.
        logging.Logger2.log("dev2024, failed to download file: " + e.getMessage());
        new MainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStop();
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "保存失败！");
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        InputStream in = null;
        OutputStream outputStream = null;
        try {
            // A non-success status posts the failure runnable and closes the response without
            // touching storage.
            if (!response.isSuccessful()) {
                logging.Logger2.log("dev2024, failed to download file, response is failed.");
                new MainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onStop();
                        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "保存失败！");
                    }
                });
                response.close();
                return;
            }
            ResponseBody responseBody = response.body();
            in = responseBody.byteStream();
            Uri fileUri = null;
            // The row is created under Movies as video/mp4 without an IS_PENDING flag. A null
            // insert leaves outputStream null, which becomes an IOException below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                Uri external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                fileUri = AppContext.getInstance().getContext().getContentResolver().insert(external, values);
                if (fileUri != null) {
                    outputStream = AppContext.getInstance().getContext().getContentResolver().openOutputStream(fileUri);
                }

            } else {
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                if (!path.exists()) {
                    path.mkdirs();
                }
                // An existing file with the same name in the public Movies directory is
                // overwritten.
                File file = new File(path, fileName);
                outputStream = new FileOutputStream(file);
                fileUri = Uri.fromFile(file);
            }

            if (outputStream != null) {
                byte[] buf = new byte[2048];
                int len = 0;
                while ((len = in.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.flush();
                // Below Android 10 success is reported only after the scanner has indexed the
                // file, through postFinish; on Android 10 and later it is reported right away.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    MediaScannerConnection.scanFile(AppContext.getInstance().getContext(),
                            new String[]{fileUri.getPath()}, (String[]) null,
                            (path, uri) -> postFinish(listener, path, uri));

                } else {
                    new MainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onStop();
                            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "保存成功！");
                        }
                    });
                }
            } else {
                // Throwing here sends this case through the catch below, so a missing output
                // stream reports failure in the same way as any copy error.
                throw new IOException("output stream unavailable");
            }
        } catch (Exception e) {
            logging.Logger2.log( "dev2024, failed to download file, e:" + e.getMessage());
            new MainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onStop();
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "保存失败！");
                }
            });
        } finally {
            // On older Android these closes run before the asynchronous scan callback fires, after
            // the data has already been flushed.
            StreamCloser.closeQuietly(in);
            StreamCloser.closeQuietly(outputStream);
        }
    }
}
