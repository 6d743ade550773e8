/*
 * Downloads remote PDFs, images and videos and stores them where the user can reach them. On
 * Android 10 and later they go into the system Downloads, Pictures or Movies collections through
 * MediaStore; below that they go into public external directories followed by a media scan. Shared
 * images go into an app-specific Pictures folder instead. Network fetches use OkHttp with callback
 * classes such as PdfSaveCallback and VideoSaveCallback, image fetches use Glide targets, and the
 * save routines then converge on a few static copy helpers. Results come back through the nested
 * callback interfaces, and downloadBatch shares two atomic counters across all of its requests to
 * report per-item and overall progress.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.apm.agent.instrumentation.OkHttp3Instrumentation;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

public abstract class DownloadUtil {

    /**
     * Receives the caller-supplied pdfId together with the saved file's uri, or null when the
     * request, the response status or the save failed.
     */
    public interface PdfCallback {
        void onPdfResult(String pdfId, Uri uri);
    }


    /**
     * 监听图片保存情况结果
     */
    public interface ImageCallback {
        /**
         * Gallery saves pass "1" or "0" as status with the saved uri, an empty uri or null. The
         * share path instead puts the FileProvider uri string in status (null if none could be
         * made, or an empty string after a load failure) and passes a null uri.
         */
        void onResult(String status, Uri uri);
    }

    /**
     * saveVideoFromUrl calls onStart before enqueueing the request, and VideoSaveCallback calls
     * onStop once the download has finished or failed, so the two calls bracket one save.
     */
    public interface ProgressListener {
        void onStart();

        void onStop();
    }

    /**
     * Copies sourceFile into a Pictures folder under the app's external files directory, then
     * reports a FileProvider uri for the copy. Only that last directory level is created here,
     * because mkdir does not create missing parents. A file with the same imageName is
     * overwritten.
     */
    public static void saveShareImage(Context context, File sourceFile, String imageName, ImageCallback callback) {
        File sharePictureDir = new File(context.getExternalFilesDir(null), "Pictures");
        if (!sharePictureDir.exists()) {
            sharePictureDir.mkdir();
        }
        File imageFile = new File(sharePictureDir, imageName);
        try (InputStream in = new FileInputStream(sourceFile);
             FileOutputStream out = new FileOutputStream(imageFile)) {

            byte[] data = new byte[1024];
            int count;

            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }
            out.flush();
        } catch (Exception e) {
            // A failed copy is logged and the partial target removed. The callback below still
            // runs, and getFileUri gives null because the target file no longer exists.
            logging.Logger2.e("DownLoadUtil", " failed to saveShareImage.", e);
            imageFile.delete();
        }
        // The FileProvider uri string travels in the status argument, and the uri argument is null
        // on this path.
        callback.onResult(getFileUri(context, imageFile), null);
    }

    /**
     * onBatchStart fires once, before any request. onItemDone fires once per counted item with the
     * running success count. onBatchProgress fires when the done counter reaches total.
     */
    public interface BatchListener {
        void onBatchStart(int total);
        void onItemDone(String url, int succ, int total, Uri uri);
        void onBatchProgress(int total, int succ);
    }

    /**
     * 从远程地址下载文件并保存至系统媒体库 Download 目录。
     * Android 10 (API 29) 以下通过文件路径写入系统 Download 目录，
     * Android 10 及以上则使用 MediaStore API 写入 Download 集合。
     *
     * @param url      文件下载地址
     * @param fileName 保存文件名
     * @param pdfId    回调时返回的标识
     * @param callback 结果回调
     */
    public static void downloadPdf(String url, String fileName, String pdfId, PdfCallback
            callback) {
        // A fresh client is built for each call. The PdfSaveCallback carries pdfId, fileName and
        // url so that the save and the posted result tasks can use them after this method has
        // returned.
        new OkHttpClient()
                .newCall(new Request.Builder().url(url).build())
                .enqueue(new PdfSaveCallback(callback, pdfId, fileName, url));
    }

    public static void downloadImage(String imageUrl, DownloadUtil.ImageCallback callback){
        // hashFileName returns 32 hex digits plus .jpg, or a millisecond timestamp plus .jpg.
        // Stripping .jpg leaves the bare name, because saveBitmapToStorage appends .jpg again when
        // it names the entry.
        final String fileName = hashFileName(imageUrl).replace(".jpg", "");
        // Glide decodes the bitmap at its source size instead of a view size. The bitmap is then
        // re-encoded as JPEG and saved with a toast.
        Glide.with(AppContext.getInstance().getContext())
                .asBitmap()
                .load(imageUrl)
                .override(Target.SIZE_ORIGINAL) // 显式设置尺寸
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override public void onLoadCleared(@Nullable Drawable placeholder) {}
                    @Override public void onResourceReady(@NonNull Bitmap resource,
                        @Nullable Transition<? super Bitmap> transition) {
                        saveBitmapToGallery(resource, fileName, callback, true);
                    }
                    @Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        logging.Logger2.d("DownLoadUtil", "onLoadFailed called, url:" + imageUrl);
                        // A load failure reports status "0" with an empty uri rather than null.
                        if (null != callback) {
                            callback.onResult("0", Uri.parse(""));
                        }
                    }
                });
    }

    /**
     * Unlike downloadImage, Glide hands over the downloaded source file, which is copied byte for
     * byte without re-encoding, and no toast is shown.
     */
    public static void downloadImageQuietly(String imageUrl, DownloadUtil.ImageCallback callback){
        final String fileName = hashFileName(imageUrl).replace(".jpg", "");
        logging.Logger2.i("DownLoadUtil", "downloadImageWithGlideQuietly begin hashedFileName: " + fileName);
        Glide.with(AppContext.getInstance().getContext())
            .asFile()
            .load(imageUrl)
            .override(Target.SIZE_ORIGINAL)
            .into(new com.bumptech.glide.request.target.CustomTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                    logging.Logger2.i("DownLoadUtil", "downloadImageWithGlideQuietly onResourceReady");
                    saveFileToGallery(file, fileName, callback, false);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    logging.Logger2.d("DownLoadUtil", "onLoadFailed called, url:" + imageUrl);
                    if (null != callback) {
                        callback.onResult("0", Uri.parse(""));
                    }
                }
            });
    }

    /**
     * Single.create is lazy, so each subscription starts its own Glide load. The Single yields the
     * downloaded file paired with its hashed name, with .jpg kept.
     */
    public static Single<Pair<File, String>> createOriginImageSingle(String originImageUrl) {
        return Single.create(emitter -> {
            loadOriginImage(originImageUrl, emitter);
        });
    }

    public static void downloadAndSaveImage(String url, ImageCallback callback) {
        // An empty url returns without invoking the callback at all.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 提取文件名
        String shareName = "agentshare_img+";
        String imageName = Uri.parse(url).getLastPathSegment();
        // The saved name is the fixed prefix plus the url's last path segment plus .jpg. For a
        // last segment b.png this gives agentshare_img+b.png.jpg, and a url with no path segment
        // gives agentshare_img+null.jpg through string concatenation.
        String fileName = shareName + imageName + ".jpg";
        logging.Logger2.i("DownLoadUtil", fileName);
        Glide.with(AppContext.getInstance().getContext())
                .download(url)
                .override(Target.SIZE_ORIGINAL)
                .into(new com.bumptech.glide.request.target.CustomTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                        Context context = AppContext.getInstance().getContext();
                        // saveShareImage copies the Glide file into the share folder and invokes
                        // the callback itself.
                        saveShareImage(context, file, fileName, callback);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        logging.Logger2.d("DownLoadUtil", "onLoadFailed called, url:" + url);
                        callback.onResult("", null);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // 清理资源时的处理，当前示例无需特殊处理
                    }
                });
    }

    /**
     * An empty url only shows the failure toast, so onStart and onStop are both skipped. Otherwise
     * onStart runs on the caller's thread before the request is enqueued, and VideoSaveCallback
     * reports the end.
     */
    public static void saveVideoFromUrl(final String url, String fName,
            ProgressListener listener) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToastOnMain(
                AppContext.getInstance().getContext(), "保存失败！");
            return;
        }
        if (listener != null) {
            listener.onStart();
        }
        Request request = new Request.Builder().url(url).build();
        OkHttpClient okHttpClient = OkHttp3Instrumentation.build(new OkHttpClient.Builder());
        okHttpClient.newCall(request).enqueue(new VideoSaveCallback(listener, fName));
    }

    /**
     * 批量下载视频，下载完成后写入系统媒体库，并提供整体进度回调。
     * @param items List of Pair<url, fileName>
     * @param listener 批量进度监听器（可为空）
     */
    public static void downloadBatch(List<Pair<String, String>> items, BatchListener listener) {
        // A null or empty list returns before onBatchStart, so the listener receives no calls at
        // all.
        if (items == null || items.isEmpty()) {
            return;
        }
        if (listener != null) {
            listener.onBatchStart(items.size());
        }
        OkHttpClient client = OkHttp3Instrumentation.build(new OkHttpClient.Builder());
        // done counts every finished item, successful or not, and succ counts successes. Both are
        // shared by all the request callbacks of this batch, which can finish in any order.
        AtomicInteger done = new AtomicInteger(0);
        AtomicInteger succ = new AtomicInteger(0);
        final int total = items.size();

        for (Pair<String, String> item : items) {
            final String url = item.first;
            final String fName = item.second;
            // An item without a url is counted as a failure at once, so that done can still reach
            // total.
            if (TextUtils.isEmpty(url)) {
                postBatchProgress(listener, url, false, null, succ, done, total);
                continue;
            }
            Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    logging.Logger2.log("download failed: " + url + ", e=" + e.getMessage());
                    notifyItemResult(listener, url, false, null, succ, done, total);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    InputStream is = null;
                    OutputStream os = null;
                    try {
                        // A non-success status closes the response and counts the item as failed
                        // without touching storage.
                        if (!response.isSuccessful()) {
                            logging.Logger2.log("download response failed: " + url);
                            response.close();
                            notifyItemResult(listener, url, false, null, succ, done, total);
                            return;
                        }
                        is = response.body().byteStream();
                        Uri itemUri = null;
                        // On Android 10 and later the video becomes a new MediaStore row under
                        // Movies as video/mp4. If the insert returns null, os stays null and the
                        // item is counted as failed below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fName);
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                            ContentResolver resolver = AppContext.getInstance().getContext().getContentResolver();
                            Uri tableUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            itemUri = resolver.insert(tableUri, values);
                            if (itemUri != null) {
                                os = resolver.openOutputStream(itemUri);
                            }
                        } else {
                            // mkdir for API 29 以下
                            File targetDir = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_MOVIES);
                            if (!targetDir.exists()) {
                                targetDir.mkdirs();
                            }
                            // Below Android 10 the video is written straight into the public
                            // Movies directory, and any existing file of the same name is
                            // overwritten.
                            File targetFile = new File(targetDir, fName);
                            os = new FileOutputStream(targetFile);
                            itemUri = Uri.fromFile(targetFile);
                        }
                        if (os != null) {
                            byte[] buf = new byte[2048];
                            int len;
                            while ((len = is.read(buf)) != -1) {
                                os.write(buf, 0, len);
                            }
                            os.flush();
                            // Below Android 10 the item is counted only once the media scanner has
                            // indexed the file, so its result arrives from the scan callback
                            // rather than from this method.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                final Uri scannedUri = itemUri;
                                MediaScannerConnection.scanFile(AppContext.getInstance().getContext(),
                                        new String[]{itemUri.getPath()}, null,
                                        (path, uri) -> notifyItemResult(listener, url, true, scannedUri, succ, done, total));
                            } else {
                                notifyItemResult(listener, url, true, itemUri, succ, done, total);
                            }
                        } else {
                            notifyItemResult(listener, url, false, null, succ, done, total);
                        }
                    } catch (Exception e) {
                        // Any exception during the insert, the open or the copy counts the item as
                        // failed. The streams are closed in finally either way.
                        logging.Logger2.log("download exception: " + url + ", e=" + e.getMessage());
                        notifyItemResult(listener, url, false, null, succ, done, total);
                    } finally {
                        StreamCloser.closeQuietly(is);
                        StreamCloser.closeQuietly(os);
                    }
                }
            });
        }
    }

    /**
     * Delegates to postBatchProgress. The counters change only inside updateBatchProgress, after
     * the post.
     */
    public static void notifyItemResult(BatchListener listener, String url, boolean ok, Uri downloadUri, AtomicInteger succ, AtomicInteger done, int total) {
        postBatchProgress(listener, url, ok, downloadUri, succ, done, total);
    }

    public static void postBatchProgress(final BatchListener listener, final String url, final boolean ok, final Uri downloadUri,
                                       final AtomicInteger succ, final AtomicInteger done, final int total) {
        // Counting is handed to a MainHandler post instead of running on the OkHttp callback
        // thread, so onItemDone and onBatchProgress run from that handler.
        new MainHandler().post(() -> updateBatchProgress(listener, ok, succ, url, total, downloadUri, done));
    }

    /**
     * 根据文件获取FileProvider Uri
     *
     * @param context 上下文对象
     * @param file    文件
     * @return 文件的Uri字符串，失败时为null
     */
    public static String getFileUri(Context context, File file) {
        // Returns null for a null or missing file. It also returns null when
        // FileProvider.getUriForFile throws, for example when the file lies outside the paths
        // configured for the package's .fileprovider authority, or when the grant throws.
        if (file != null && file.exists()) {
            Uri uri = null;
            try {
                uri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider",
                        file);

                // Besides returning the uri, read access to it is granted to one fixed external
                // package.
                context.grantUriPermission("com.tencent.mm",
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                logging.Logger2.e("DownLoadUtil", " failed to getFileUri.", e);
                return null;
            }

            return uri.toString();
        }
        return null;
    }

    /**
     * 根据图片URL生成一个哈希文件名
     * @param imageUrl 图片URL
     * @return 生成的哈希文件名
     */
    public static String hashFileName(String imageUrl) {
        // A null or empty url falls back to the current time in milliseconds plus .jpg.
        if (TextUtils.isEmpty(imageUrl)) {
            return System.currentTimeMillis() + ".jpg";
        } else {
            try {
                // 使用MD5算法对URL进行哈希
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(imageUrl.getBytes());
                byte[] hash = digest.digest();
                // 将字节数组转换为十六进制字符串
                StringBuilder hexString = new StringBuilder();
                // MD5 yields 16 bytes, and %02x prints each byte as two lowercase hex digits with
                // any leading zero kept. The name is therefore 32 hex characters plus .jpg, and
                // the same url always maps to the same name.
                for (byte b : hash) {
                    hexString.append(String.format("%02x", b));
                }
                return hexString + ".jpg";
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // 如果无法生成哈希，使用当前时间戳作为文件名
                return System.currentTimeMillis() + ".jpg";
            }
        }
    }

    /**
     * succ is incremented only when a listener exists, while done always advances, and
     * onBatchProgress fires on the call that brings done to total. Example with total 3: an
     * empty-url item gives onItemDone(url, 0, 3, null) and done 1. A success then gives
     * onItemDone(url, 1, 3, uri) and done 2. A failure then gives onItemDone(url, 1, 3, null) and
     * done 3, followed by onBatchProgress(3, 1).
     */
    public static void updateBatchProgress(BatchListener listener, boolean ok, AtomicInteger succ, String url, int total, Uri downloadUri, AtomicInteger done) {
        if (listener != null) {
            int successVal = ok ? succ.incrementAndGet() : succ.get();
            listener.onItemDone(url, successVal, total, downloadUri);
        }
        int doneVal = done.incrementAndGet();
        if (doneVal == total && listener != null) {
            listener.onBatchProgress(total, succ.get());
        }
    }

    public static String getMimeType(String url) {
        // Returns the platform mapping for the url's extension. An extension the map does not know
        // yields null, and the octet-stream fallback is used only when the extension lookup itself
        // returns null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return "application/octet-stream";
    }

    // 请求原始大小图片并返回本地文件
    public static void loadOriginImage(String originImageUrl, SingleEmitter<Pair<File, String>> emitter) {
        // Here the name keeps its .jpg suffix, and ImageEmitterTarget passes it on alongside the
        // file that Glide downloaded.
        final String fileName = hashFileName(originImageUrl);
        Glide.with(AppContext.getInstance().getContext())
                .asFile()
                .load(originImageUrl)
                .override(Target.SIZE_ORIGINAL)
                .into(new ImageEmitterTarget(emitter, fileName));
    }

    // 保存图片到相册
    public static Uri saveImageToGallery(String fileName, Context context, File file) {
        // Returns the saved uri, or null when the MediaStore insert fails or an exception is
        // thrown. A MediaStore entry left incomplete by an exception is deleted.
        Uri savedImageUri = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // On Android 10 and later the row stays pending, hidden from other apps, until the
            // copy has finished and IS_PENDING is cleared at the end of this block. A file of the
            // same name is placed under the Pictures subfolder given in RELATIVE_PATH.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/torrator");
                values.put(MediaStore.MediaColumns.IS_PENDING, 1); // 标记为待处理状态

                ContentResolver resolver = context.getContentResolver();
                Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                savedImageUri = resolver.insert(collection, values);

                if (savedImageUri != null) {
                    outputStream = resolver.openOutputStream(savedImageUri);
                    inputStream = new FileInputStream(file);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                    // 将is_pending状态设置为0表示保存完成
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(savedImageUri, values, null, null);
                }
            } else {
                // Android 10以下
                File galleryDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES + "/torrator");
                if (!galleryDir.exists()) {
                    galleryDir.mkdirs();
                }
                // Below Android 10 an existing file of the same name in the Pictures subfolder is
                // overwritten. The scan broadcast afterwards lets the gallery index the new file.
                File destFile = new File(galleryDir, fileName);
                outputStream = new FileOutputStream(destFile);
                inputStream = new FileInputStream(file);
                byte[] buffer = new byte[4096];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                savedImageUri = Uri.fromFile(destFile);
                // 通知相册更新
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedImageUri));
            }
        } catch (Exception e) {
            logging.Logger2.e("DownLoadUtil", "saveImageToGallery error", e);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && savedImageUri != null) {
                try {
                    context.getContentResolver().delete(savedImageUri, null, null);
                } catch (Exception ignored) {
                }
                savedImageUri = null;
            }
        } finally {
            // Both streams are closed even after a failure. A close error is only logged and does
            // not change the uri that is returned.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                logging.Logger2.e("DownLoadUtil", "saveImageToGallery close stream error", e);
            }
        }
        return savedImageUri;
    }

    /**
     * 保存图片文件到相册
     * @param sourceFile 源图片文件
     * @param fileName 保存的文件名
     * @param callback 保存结果回调
     */
    public static void saveFileToGallery(File sourceFile, String fileName, ImageCallback callback, boolean showToast) {
        Context context = AppContext.getInstance().getContext();
        ContentResolver contentResolver = context.getContentResolver();

        // fileName comes without an extension; both branches append .jpg.
        logging.Logger2.i("DownLoadUtil", "saveImageFileToGallery begin fileName: " + fileName + " sourceFile: " + sourceFile.getAbsolutePath());

        try {
            Uri imageUri = null;
            // This branch inserts the row without IS_PENDING, and a null insert skips the copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10及以上版本使用MediaStore API
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/torrator");

                imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (imageUri != null) {
                    try (OutputStream outputStream = contentResolver.openOutputStream(imageUri);
                         InputStream inputStream = new FileInputStream(sourceFile)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, read);
                        }
                    }
                }
            } else {
                // Android 10以下版本使用传统方式
                File targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // Below Android 10 the copy goes to a different Pictures subfolder than the one
                // named in the MediaStore branch.
                File appDir = new File(targetDir, "zhipuaizhiqi");
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }

                File targetFile = new File(appDir, fileName + ".jpg");
                try (OutputStream outputStream = new FileOutputStream(targetFile);
                     InputStream inputStream = new FileInputStream(sourceFile)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, read);
                    }
                }
                imageUri = Uri.fromFile(targetFile);

                // 通知媒体扫描器更新相册
                MediaScannerConnection.scanFile(context, new String[]{targetFile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            }

            if (showToast) {
                ToastUtils.showToastOnMain(context, "保存成功");
            }
            if (null != callback) {
                callback.onResult("1", imageUri);
            }
        } catch (Exception e) {
            // Any exception, including a failed open or copy, reports "0" with a null uri, plus
            // the failure toast when showToast is set.
            logging.Logger2.e("DownLoadUtil", "保存图片失败", e);
            if (showToast) {
                ToastUtils.showToastOnMain(context, "保存失败");
            }
            if (null != callback) {
                callback.onResult("0", null);
            }
        }
    }

    /**
     * 保存图片到相册
     * @param sourceFile 源图片文件
     * @param fileName 保存的文件名
     * @param callback 保存结果回调
     */
    public static void saveImageFileToGallery(File sourceFile, String fileName, DownloadUtil.ImageCallback callback, boolean showToast) {
        // Delegates unchanged to saveFileToGallery.
        saveFileToGallery(sourceFile, fileName, callback, showToast);
    }

    public static void saveBitmapToGallery(Bitmap saveImage, String picName,
            DownloadUtil.ImageCallback callback, boolean showToast) {
        // Delegates unchanged to saveBitmapToStorage; downloadImage calls it with showToast set to
        // true.
        saveBitmapToStorage(saveImage, picName, callback, showToast);
    }

    public static Uri savePdfToDownloads(Context context, InputStream inputStream,
            String fileName, String url) throws IOException {
        // Delegates unchanged to savePdf, which also throws its IOException.
        return savePdf(context, inputStream, fileName, url);
    }

    public static Single<Uri> saveImageToGalleryRx(Context context, String fileName, File file) {
        // fromCallable defers the save until subscription and runs it on the subscribing thread. A
        // null result from saveImageToGallery reaches the subscriber as an error, because RxJava 3
        // Singles cannot emit null.
        return Single.fromCallable(() -> saveImageToGallery(fileName, context, file));
    }

    public static void saveBitmapToStorage(Bitmap saveImage, String picName,
            DownloadUtil.ImageCallback callback, boolean showToast) {
        // A null bitmap returns early after invoking the callback with an empty uri, and no toast
        // is shown.
        if (null == saveImage) {
            logging.Logger2.d("DownLoadUtil", "failed to saveImageToStorage, e: bitmap is null.");
            if (callback != null) {
                callback.onResult("1", Uri.parse(""));
            }
            return;
        }

        Context context = AppContext.getInstance().getContext();
        ContentResolver contentResolver = context.getContentResolver();
        Uri imageUri = null;
        OutputStream outputStream = null;

        try {
            // On Android 10 and later the row is pending while compress writes the JPEG at quality
            // 100. It is then published by clearing IS_PENDING.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10及以上版本
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, picName + ".jpg");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/torrator");
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (imageUri != null) {
                    outputStream = contentResolver.openOutputStream(imageUri);
                    saveImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.close();
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    contentResolver.update(imageUri, values, null, null);
                }
            } else {
                // Android 10以下版本使用传统方式
                File targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/torrator");
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                File file = new File(targetDir, picName + ".jpg");
                outputStream = new FileOutputStream(file);
                saveImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
                imageUri = Uri.fromFile(file);
                // 通知媒体扫描
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
            }

            // A null imageUri can only come from a failed MediaStore insert and reports "0" with
            // an empty uri, whereas an exception reports "0" with null.
            if (imageUri != null) {
                if (showToast) {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "保存成功");
                }
                if (callback != null) callback.onResult("1", imageUri);
            } else {
                if (showToast) {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "保存失败");
                }
                if (callback != null) callback.onResult("0", Uri.parse(""));
            }

        } catch (Exception e) {
            logging.Logger2.e("DownLoadUtil", "failed to saveImageToStorage", e);
            if (showToast) {
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "保存失败");
            }
            if (callback != null) callback.onResult("0", null);
        } finally {
            // This close covers the paths where an exception skipped the explicit close above.
            if (outputStream != null) {
                try { outputStream.close(); } catch (IOException e) { /* ignore */ }
            }
        }
    }

    public static Uri savePdf(Context context, InputStream inputStream,
            String fileName, String url) throws IOException {
        // Throws IOException when the MediaStore insert returns null or the copy fails.
        // PdfSaveCallback turns any exception from here into a PdfSaveFailedTask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(url));
            // ContentValues keeps one value per key, so the PDF type replaces the type derived
            // from the url above.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);

            // VOLUME_EXTERNAL_PRIMARY selects the Downloads collection on the primary shared
            // storage.
            Uri uri = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            ContentResolver resolver = context.getContentResolver();

            Uri collectionUri = resolver.insert(uri, values);

            if (collectionUri == null) {
                throw new IOException("Failed to create media store entry");
            }

            // try-with-resources closes the output before IS_PENDING is cleared, so the file is
            // complete when the row becomes visible.
            try (OutputStream outputStream = resolver.openOutputStream(collectionUri)) {
                copyStream(inputStream, outputStream);
            }

            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(collectionUri, values, null, null);
            return collectionUri;
        } else {
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs();
            }
            // Below Android 10 the PDF overwrites any file of the same name in the public
            // Downloads folder and is then handed to the media scanner.
            File targetFile = new File(downloadsDir, fileName);

            try (OutputStream outputStream = new FileOutputStream(targetFile)) {
                copyStream(inputStream, outputStream);
            }

            MediaScannerConnection.scanFile(context, new String[]{targetFile.getAbsolutePath()},
                null, null);
            return Uri.fromFile(targetFile);
        }
    }

    /**
     * Copies in 4096-byte chunks until end of stream and flushes, but closes neither stream; the
     * callers own both.
     */
    public static void copyStream(InputStream inputStream,
            OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
    }
}
