/*
 * Builds multipart POST uploads of images and files, sends them with a bearer token through
 * OkHttp, and reports the outcome through UploadCallback. Most paths compress first, using Luban
 * or ImageCompressor, then hand the bytes to uploadFileToServer or build the request inline;
 * uploadFromUri sends the content behind a URI as is. createUploadCall only builds a Call, and
 * enqueueUploadCall starts it later, so those two are meant to be used in that order. Replies are
 * parsed into UploadResponseData, except on the video endpoint, which is read as raw JSON. The
 * only shared state is the static log tag and the two endpoint URLs.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.torrator.qingyan.bean.UploadResponseData;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import okhttp3.MediaType;
import okhttp3.Callback;

import app.home.ImagePathUtil;
import app.home.StringUtils;
import logging.Logger2;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Abstract with only static members, so it is not instantiated directly and is used through its
 * static methods.
 */
public abstract class UploadHelper {
    /**
     * Public, static and not final, so any caller can change the log tag that every method here
     * reads.
     */
    public static String tag = "UploadUtil";
    /**
     * Built once, when the class is initialized, by joining the configured host with a path, so a
     * host change made later is not picked up. Every upload here uses this URL except the width
     * and height upload.
     */
    public static final String chatUploadUrl = AppConfig.getInstance().hostHttpsApi + "productivity-api/file/chat_upload";
    /**
     * Used only by uploadQingyingImage, which also sends width and height fields; resolved once at
     * class initialization like chatUploadUrl.
     */
    public static final String videoUploadUrl = AppConfig.getInstance().hostHttpsApi + "video-api/v1/static/upload";

    /**
     * Result contract shared by every upload path. A call that fails before any request is sent
     * invokes these directly on the caller's or compressor's thread; results from OkHttp are
     * posted through MainThreadRunner.
     */
    public interface UploadCallback {
        /**
         * sizeKB is 0 on every success path except enqueueUploadCall, which passes the server's
         * content_length.
         */
        void onSuccess(String url, long sizeKB);

        /**
         * code is -1 for local, compression, parse or network failures, the server's status field
         * when the reply parsed with a non-zero status, and the HTTP status code otherwise.
         */
        void onFailure(String errorMessage, int code);
    }

    public static String getTag() {
        return tag;
    }

    /**
     * Pure pass-through to uploadFileToServer with the same arguments in the same order.
     */
    public static void uploadFile(Context context, UploadCallback callback, File file, Uri uri, boolean appendSize, String assistantId, String from) {
        uploadFileToServer(context, callback, file, uri, appendSize, assistantId, from);
    }

    /**
     * For a content URI, returns the DISPLAY_NAME column of the first row when that column exists.
     * Otherwise it takes the text after the last slash of the URI path. A path with no slash gives
     * the current time in milliseconds as the name, and a null path gives null.
     */
    public static String getFileName(Uri uri, Context context) {
        String result = null;
        // Only content URIs are queried; file and other schemes go straight to path parsing.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{
                        MediaStore.Images.ImageColumns.DISPLAY_NAME
                }, null, null, null);
                // When the query returns no cursor, no row or no such column, control falls
                // through to the path-based name below instead of returning.
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                    if (index != -1) {
                        return cursor.getString(index);
                    }
                }
            } finally {
                // Runs on the early return above too, so the cursor is closed on every exit from
                // the try block.
                if (cursor != null)
                    cursor.close();
            }
        }
        // Also reached for content URIs whose query gave no name, so their path is parsed the same
        // way.
        result = uri.getPath();
        if (result == null) {
            return null;
        }
        // Example: path "/storage/emulated/0/DCIM/a.jpg" gives cut 26 and name "a.jpg", while path
        // "a.jpg" has no slash and is replaced by a millisecond timestamp.
        int cut = result.lastIndexOf('/');
        if (cut != -1) {
            result = result.substring(cut + 1);
        } else {
            result = System.currentTimeMillis() + "";
        }
        return result;
    }

    /**
     * Returns an unstarted Call that posts a copy of the content at uri, or null when an argument
     * is null, the copy fails or building the request throws. The caller starts it with
     * enqueueUploadCall.
     */
    public static Call createUploadCall(Activity activity, Uri uri, String assistantId) {
        if (activity == null || uri == null) {
            Logger2.warn(tag, "----> getUploadFileCall 参数 null: ");

            return null;
        }
        OkHttpClient okHttpClient = HttpUtils.getClient();
        Request request;
        String mimeType = null;
        File tempFile = null;
        Call call = null;
        try {
            // The content is copied to a temporary file first, and the request body streams from
            // that file rather than from the URI.
            tempFile = ImagePathUtil.copyToTempFile(activity, uri);
            if (tempFile == null) {
                Logger2.warn(tag, "----> getUploadFileCall tempFile null: ");
                return null;
            }
            if (!tempFile.exists()) {
                Logger2.warn(tag, "----> getUploadFileCall tempFile not exists: ");
                return null;
            }
            // The type comes only from the content resolver, with no extension fallback. If
            // MediaType.get cannot accept it, the exception is caught below and null is returned.
            mimeType = activity.getContentResolver().getType(uri);
            final RequestBody requestBody = RequestBody.create(tempFile, MediaType.get(mimeType));

            // Uses ImagePathUtil.getFileName, not this class's getFileName, for the multipart file
            // name.
            String name = ImagePathUtil.getFileName(activity, uri);
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", name, requestBody);

            // This path adds no "from" part; assistant_id is the only extra field and is skipped
            // when null or empty.
            if (!TextUtils.isEmpty(assistantId)) {
                // 在这里添加 assistantId
                multipartBodyBuilder.addFormDataPart("assistant_id", assistantId);
            }

            MultipartBody multipartBody = multipartBodyBuilder.build();

            Map<String, String> headers = new HashMap<>();
            // The access token is read when the Call is built, so a Call enqueued much later still
            // carries the token read at this point.
            headers.put("authorization", "Bearer " + AppConfig.getInstance().getAccessToken(AppContext.getInstance().getContext()));
            request = new Request.Builder()
                    .url(chatUploadUrl)
                    .post(multipartBody)
                    .headers(Headers.of(headers))
                    .build();


            // newCall only creates the Call; nothing is sent until it is enqueued.
            call = okHttpClient.newCall(request);

        } catch (Exception err) {
            // call is still null here, so any exception in the steps above makes the method return
            // null after logging.
            Logger2.warn(tag, "---->文件上传 创建call 对象 失败: " + err.getMessage());
        }

        return call;
    }

    /**
     * Returns true for any non-empty name that does not end in ".gif", ignoring case. For example,
     * "a.png" and "notes.txt" give true, while "A.GIF", "" and null give false. Used as the Luban
     * filter for community images.
     */
    public static boolean isImageNotGif(String fileName) {
        if (TextUtils.isEmpty(fileName)) return false;
        if (fileName.toLowerCase().endsWith(".gif")) {
            return false;
        }
        return true;
    }

    /**
     * Same rule as isImageNotGif, case for case. Used as the Luban filter for chat images.
     */
    public static boolean isNotGifFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) return false;
        if (fileName.toLowerCase().endsWith(".gif")) {
            return false;
        }
        return true;
    }

    /**
     * Compresses file with ImageCompressor, then posts the compressed bytes to chatUploadUrl with
     * optional from and assistant_id parts. The context parameter is not used by the request
     * itself.
     */
    public static void uploadCompressedImage(Activity context, UploadCallback callback, File file, String fileName, String from, String assistantId) {
        // The size argument is 10 × 1024 × 1024 = 10,485,760.
        ImageCompressor.compressImageAsync(file, 10 * 1024 * 1024, new ImageCompressor.CompressCallback() {
            @Override
            public void onSuccess(byte[] compressedBytes) {
                OkHttpClient okHttpClient = HttpUtils.getClient();
                Request request;
                try {
                    // A null result from the compressor is reported directly with the fixed
                    // failure text and code -1, and no request is made.
                    if (compressedBytes == null) {
                        callback.onFailure("上传失败，请稍后再试", -1);
                        Logger2.warn("avatar_log", "onFailure:  image compress failed.");
                        return;
                    }
                    // The MIME type is derived from fileName's extension, and an unknown extension
                    // leaves the part without a media type.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    final RequestBody requestBody = RequestBody.create(compressedBytes, mimeType == null ? null : MediaType.get(mimeType));

                    // The part name comes from file.getName(), so fileName affects only the MIME
                    // type.
                    MultipartBody.Builder builder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", file.getName(), requestBody);

                    // from and assistant_id are optional and are left out when null or empty.
                    if (!TextUtils.isEmpty(from)) {
                        // 在这里添加 from
                        builder.addFormDataPart("from", from);
                    }
                    if (!TextUtils.isEmpty(assistantId)) {
                        // 在这里添加 assistantId
                        builder.addFormDataPart("assistant_id", assistantId);
                    }
                    MultipartBody multipartBody = builder.build();

                    Map<String, String> headers = new HashMap<>();
                    headers.put("authorization", "Bearer " + AppConfig.getInstance().getAccessToken(AppContext.getInstance().getContext()));
                    request = new Request.Builder()
                            .url(chatUploadUrl)
                            .post(multipartBody)
                            .headers(Headers.of(headers))
                            .build();

                    Call call = okHttpClient.newCall(request);
                    // OkHttp runs these callbacks on its own worker thread, so each result is
                    // posted through MainThreadRunner.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            e.printStackTrace();
                            new MainThreadRunner(() -> callback.onFailure(e.getMessage(), -1)).post();

                            Logger2.debug(tag, "onFailure: " + e.getMessage());
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            // The body is read only once, inside this branch, because an OkHttp
                            // response body can be consumed a single time.
                            if (response.isSuccessful() && !StringUtils.isEmptyFlag(response.body().toString())) {
                                String json = null;
                                try {
                                    json = response.body().string();
                                    UploadResponseData uploadResponseData = JsonUtils.fromJson(json, UploadResponseData.class);
                                    // A success needs status 0 and a non-null result. The URL is
                                    // passed without size info, and sizeKB is 0.
                                    if (uploadResponseData != null && uploadResponseData.getStatus() == 0 && uploadResponseData.getResult() != null) {
                                        new MainThreadRunner(() -> callback.onSuccess(uploadResponseData.getResult().getFile_url(), 0)).post();
                                    } else if (uploadResponseData != null && uploadResponseData.getStatus() != 0) {
                                        new MainThreadRunner(() -> callback.onFailure(uploadResponseData.getMessage(), uploadResponseData.getStatus())).post();
                                    } else {
                                        // Reached when parsing gave null, or when status was 0
                                        // with no result: an empty message with the HTTP code.
                                        new MainThreadRunner(() -> callback.onFailure("", response.code())).post();
                                    }
                                } catch (Exception e) {
                                    // json is still null if reading the body itself threw, so the
                                    // tracked event then carries no payload.
                                    Analytics.getInstance().trackErrorWithCode("uploadImage", "gson_parse_error", -1, json);
                                    new MainThreadRunner(() -> callback.onFailure("", response.code())).post();
                                }
                            } else {
                                // For a non-2xx reply, the raw body text becomes the error message
                                // and the HTTP code becomes the code.
                                String msg = response.body().string();
                                new MainThreadRunner(() -> callback.onFailure(msg, response.code())).post();
                            }
                            Logger2.debug(tag, "onResponse: " + response.body().toString());
                        }
                    });
                } catch (Exception e) {
                    // Failures while building the request are reported synchronously with code -1,
                    // not through MainThreadRunner.
                    callback.onFailure(e.getMessage(), -1);
                    Logger2.warn(tag, "uploadImage: " + e.getMessage());
                }
            }

            @Override
            public void onError(String errorMessage) {
                // The compressor's error text is passed on unchanged with code -1.
                callback.onFailure(errorMessage, -1);
                Logger2.warn(tag, String.format("failed to uploadImage, %s", errorMessage));
            }
        });
    }

    /**
     * Compresses the image behind uri and uploads it with from "community" and no size suffix. If
     * compression reports an error or throws, the original file at filePath is uploaded instead;
     * when the URI has no file path, a compression error reports failure, while a thrown exception
     * sends nothing and does not call callback.
     */
    public static void compressAndUploadCommunityImage(long fileSize, Uri uri, UploadCallback callback, String assistantId) {
        // Uses the application context rather than a caller-supplied one. filePath is resolved
        // before compression starts, so both fallbacks below see the same possibly null value.
        Context context = AppContext.getInstance().getContext();
        String filePath = ImagePathUtil.getPathFromUri(context, uri);
        try {
            // ignoreBy(100) leaves inputs under 100 KB uncompressed, and the filter keeps GIFs and
            // nameless inputs out of compression.
            Luban.with(context)
                    .load(uri)
                    .ignoreBy(100)
                    .filter(fileName -> isImageNotGif(fileName))
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onSuccess(File compressedFile) {
                            // An empty or missing compressed file is a failure with an empty
                            // message; unlike onError, it does not fall back to the original file.
                            if (compressedFile == null || compressedFile.length() <= 0) {
                                callback.onFailure("", -1);
                                return;
                            }
                            // Sizes are logged in KB by integer division. For example, a
                            // 2,560,000-byte original and a 300,000-byte result give
                            // "origin2500:compress292".
                            Analytics.getInstance().trackEvent("pf", "uploadImage", "imageCompress", "origin" + fileSize / 1024 + ":compress" + compressedFile.length() / 1024);
                            Logger2.debug(tag, "uploadImg: after " + compressedFile.length());
                            // Sends the compressed file's bytes, but uploadFileToServer takes the
                            // name and MIME type from uri, so the original name and type are kept.
                            uploadFile(context, callback, compressedFile, uri, false, assistantId, "community");
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Logger2.debug(tag, "onError: " + throwable.getMessage());
                            if (filePath == null) {
                                callback.onFailure(throwable.getMessage(), -1);
                                return;
                            }
                            File file = new File(filePath);
                            uploadFile(context, callback, file, uri, false, assistantId, "community");
                        }

                        @Override
                        public void onStart() {
                            Logger2.debug(tag, "onStart: ");
                        }
                    }).launch();
        } catch (Exception e) {
            Analytics.getInstance().trackEvent("pf", "uploadImage", "imageCompress", "error");
            if (filePath == null) return;
            File file = new File(filePath);
            uploadFileToServer(context, callback, file, uri, false, assistantId, "community");
        }
    }

    /**
     * Same flow as the community variant, but with the caller's Activity, the from value "chat",
     * isNotGifFile as the filter, and appendSize passed through.
     */
    public static void compressAndUploadChatImage(Activity context, long fileSize, Uri uri, UploadCallback callback, boolean appendSize, String assistantId) {
        String filePath = ImagePathUtil.getPathFromUri(context, uri);
        try {
            Luban.with(context)
                    .load(uri)
                    .ignoreBy(100)
                    .filter(fileName -> isNotGifFile(fileName))
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onSuccess(File compressedFile) {
                            // As in the community variant, an empty result does not fall back to
                            // the original file.
                            if (compressedFile == null || compressedFile.length() <= 0) {
                                callback.onFailure("", -1);
                                return;
                            }
                            Analytics.getInstance().trackEvent("pf", "uploadImage", "imageCompress", "origin" + fileSize / 1024 + ":compress" + compressedFile.length() / 1024);
                            Logger2.debug(tag, "uploadImg: after " + compressedFile.length());
                            // When appendSize is true, the size added to the returned URL is the
                            // compressed file's length, not fileSize.
                            uploadFile(context, callback, compressedFile, uri, appendSize, assistantId, "chat");
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Logger2.debug(tag, "onError: " + throwable.getMessage());
                            // Without a file path, there is nothing to fall back on, so the
                            // compression error text is reported with code -1.
                            if (filePath == null) {
                                callback.onFailure(throwable.getMessage(), -1);
                                return;
                            }
                            File file = new File(filePath);
                            // The fallback uploads the uncompressed original from filePath with
                            // the same flags.
                            uploadFile(context, callback, file, uri, appendSize, assistantId, "chat");
                        }

                        @Override
                        public void onStart() {
                            Logger2.debug(tag, "onStart: ");
                        }
                    }).launch();
        } catch (Exception e) {
            Analytics.getInstance().trackEvent("pf", "uploadImage", "imageCompress", "error");
            // A null filePath ends the method here without any callback.
            if (filePath == null) return;
            File file = new File(filePath);
            // Calls uploadFileToServer directly; this is the same as going through uploadFile.
            uploadFileToServer(context, callback, file, uri, appendSize, assistantId, "chat");
        }
    }

    /**
     * Reads the whole stream at imageUri into memory and posts it uncompressed to chatUploadUrl
     * with from always "chat". The URL is returned without size info, and sizeKB is 0.
     */
    public static void uploadFromUri(Activity activity, Uri imageUri, UploadCallback callback, String assistantId) {
        OkHttpClient okHttpClient = HttpUtils.getClient();
        Request request;
        InputStream openedStream = null;
        try {
            InputStream inputStream = activity.getContentResolver().openInputStream(imageUri);
            // Kept outside the try so the catch block can close the stream if setup fails after it
            // was opened.
            openedStream = inputStream;
            byte[] byteArray = ImagePathUtil.readBytes(inputStream);
            String mimeType = activity.getContentResolver().getType(imageUri);
            // When the resolver has no type, the MIME type is looked up from the path's extension,
            // and null here leaves the part untyped.
            if (mimeType == null) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(imageUri.getPath());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }

            final RequestBody requestBody = RequestBody.create(byteArray, mimeType == null ? null : MediaType.get(mimeType));

            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", getFileName(imageUri, activity), requestBody);
            if (!TextUtils.isEmpty(assistantId)) {
                builder.addFormDataPart("assistant_id", assistantId);
            }
            // Unlike the other paths, "from" is fixed here rather than supplied by the caller.
            builder.addFormDataPart("from", "chat");
            MultipartBody multipartBody = builder.build();

            Map<String, String> headers = new HashMap<>();
            headers.put("authorization", "Bearer " + AppConfig.getInstance().getAccessToken(AppContext.getInstance().getContext()));
            request = new Request.Builder()
                    .url(chatUploadUrl)
                    .post(multipartBody)
                    .headers(Headers.of(headers))
                    .build();

            Call uploadCall = okHttpClient.newCall(request);
            // The stream was already fully read, but it is closed only in these callbacks, after
            // the request finishes.
            uploadCall.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    try {
                        // A close error is only logged, and the failure callback still runs.
                        inputStream.close();
                    } catch (Exception ex) {
                        Logger2.error(tag, "close stream error", ex);
                    }
                    new MainThreadRunner(() -> callback.onFailure(e.getMessage(), -1)).post();
                    Logger2.debug(tag, "onFailure: " + e.getMessage());
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    inputStream.close();
                    // The reply is handled the same way as in uploadFileToServer: status 0 with a
                    // result succeeds, a non-zero status reports the server's message, and
                    // anything else reports the HTTP code.
                    if (response != null && response.isSuccessful() && !StringUtils.isEmptyFlag(response.body().toString())) {
                        String json = null;
                        try {
                            json = response.body().string();
                            UploadResponseData uploadResponseData = JsonUtils.fromJson(json, UploadResponseData.class);
                            // Status 0 with a null result, or no parsed reply, reports an empty
                            // message with the HTTP code.
                            if (uploadResponseData != null && uploadResponseData.getStatus() == 0 && uploadResponseData.getResult() != null) {
                                // The URL is copied into a local variable before being captured by
                                // the posted lambda.
                                String url = uploadResponseData.getResult().getFile_url();
                                new MainThreadRunner(() -> callback.onSuccess(url, 0)).post();
                            } else if (uploadResponseData != null && uploadResponseData.getStatus() != 0) {
                                new MainThreadRunner(() -> callback.onFailure(uploadResponseData.getMessage(), uploadResponseData.getStatus())).post();
                            } else {
                                new MainThreadRunner(() -> callback.onFailure("", response.code())).post();
                            }
                        } catch (Exception e) {
                            Analytics.getInstance().trackErrorWithCode("uploadImage", "gson_parse_error", -1, json);
                            new MainThreadRunner(() -> callback.onFailure("", response.code())).post();
                        }
                    } else if (response != null) {
                        // The raw body text of a non-2xx reply becomes the error message.
                        String msg = response.body().string();
                        new MainThreadRunner(() -> callback.onFailure(msg, response.code())).post();
                    }
                    Logger2.debug(tag, "onResponse: " + response.body().toString());
                }
            });
        } catch (Exception e) {
            // A setup failure is reported directly with code -1, and only after that is the stream
            // closed.
            callback.onFailure(e.getMessage(), -1);
            Logger2.warn(tag, "uploadImage: " + e.getMessage());
            if (openedStream != null) {
                try {
                    openedStream.close();
                } catch (IOException ex) {
                    Logger2.error(tag, "close stream error", ex);
                }
            }
        }
    }

    /**
     * Reads file fully into memory with try-with-resources, so the file is closed before sending.
     * The MIME type and multipart name come from imageUri, not file. The other upload paths here
     * build their own requests; only uploadFile, and the compression paths that call it, route
     * through this method.
     */
    public static void uploadFileToServer(Context context, UploadCallback callback, File file, Uri imageUri, boolean appendSize, String assistantId, String from) {
        OkHttpClient okHttpClient = HttpUtils.getClient();
        Request request;
        try {
            byte[] byteArray;
            try (InputStream inputStream = new FileInputStream(file)) {
                byteArray = ImagePathUtil.readBytes(inputStream);
            }
            // Taking the type from the URI lets compressed bytes go out under the original image's
            // type. If the resolver has none, the URI path's extension decides.
            String mimeType = context.getContentResolver().getType(imageUri);
            if (mimeType == null) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(imageUri.getPath());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }

            final RequestBody requestBody = RequestBody.create(byteArray, mimeType == null ? null : MediaType.get(mimeType));

            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", getFileName(imageUri, context), requestBody);
            if (!TextUtils.isEmpty(assistantId)) {
                builder.addFormDataPart("assistant_id", assistantId);
            }
            // from is sent only when non-empty; the compression callers pass "chat" or
            // "community".
            if (!TextUtils.isEmpty(from)) {
                builder.addFormDataPart("from", from);
            }
            MultipartBody multipartBody = builder.build();

            Map<String, String> headers = new HashMap<>();
            headers.put("authorization", "Bearer " + AppConfig.getInstance().getAccessToken(AppContext.getInstance().getContext()));
            request = new Request.Builder()
                    .url(chatUploadUrl)
                    .post(multipartBody)
                    .headers(Headers.of(headers))
                    .build();

            Call uploadCall = okHttpClient.newCall(request);
            uploadCall.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    e.printStackTrace();
                    new MainThreadRunner(() -> callback.onFailure(e.getMessage(), -1)).post();

                    Logger2.debug(tag, "onFailure: " + e.getMessage());
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (response != null && response.isSuccessful() && !StringUtils.isEmptyFlag(response.body().toString())) {
                        String json = null;
                        try {
                            json = response.body().string();
                            UploadResponseData uploadResponseData = JsonUtils.fromJson(json, UploadResponseData.class);
                            if (uploadResponseData != null && uploadResponseData.getStatus() == 0 && uploadResponseData.getResult() != null) {
                                // Appends file.length(), in bytes and as text, plus the server's
                                // width and height. For example, a 204,800-byte file passes
                                // "204800". This string is built even when appendSize is false.
                                String normalUrl = ImageUrlUtil.appendImageInfo(uploadResponseData.getResult().getFile_url(), "" + file.length(),
                                        uploadResponseData.getResult().getWidth(), uploadResponseData.getResult().getHeight());
                                // appendSize chooses between the URL with size info and the bare
                                // file_url; sizeKB is 0 either way.
                                String url = appendSize ? normalUrl : uploadResponseData.getResult().getFile_url();
                                new MainThreadRunner(() -> callback.onSuccess(url, 0)).post();
                            } else if (uploadResponseData != null && uploadResponseData.getStatus() != 0) {
                                new MainThreadRunner(() -> callback.onFailure(uploadResponseData.getMessage(), uploadResponseData.getStatus())).post();
                            } else {
                                // Status 0 with no result, or an unparsable reply, gives an empty
                                // message with the HTTP code.
                                new MainThreadRunner(() -> callback.onFailure("", response.code())).post();
                            }
                        } catch (Exception e) {
                            Analytics.getInstance().trackErrorWithCode("uploadImage", "gson_parse_error", -1, json);
                            new MainThreadRunner(() -> callback.onFailure("", response.code())).post();
                        }
                    } else if (response != null) {
                        // The raw body of a non-2xx reply becomes the message.
                        String msg = response.body().string();
                        new MainThreadRunner(() -> callback.onFailure(msg, response.code())).post();
                    }
                    Logger2.debug(tag, "onResponse: " + response.body().toString());
                }
            });
        } catch (Exception e) {
            // An unreadable file, or any other setup error, is reported synchronously with code
            // -1, and no request is made.
            callback.onFailure(e.getMessage(), -1);
            Logger2.warn(tag, "uploadImage: " + e.getMessage());
        }
    }

    /**
     * Starts a Call built by createUploadCall. A null Call, or one that was already executed
     * (OkHttp then throws IllegalStateException), is caught below and reported directly with code
     * -1.
     */
    public static void enqueueUploadCall(Call uploadFileCall, UploadCallback callback) {
        try {
            uploadFileCall.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    new MainThreadRunner(() -> callback.onFailure(e.getMessage(), -1)).post();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // The failure case is checked first and returns early, so the parsing below
                    // runs only for 2xx replies.
                    if (!response.isSuccessful() || StringUtils.isEmptyFlag(response.body().toString())) {
                        String msg = response.body().string();
                        new MainThreadRunner(() -> callback.onFailure(msg, response.code())).post();
                        return;
                    }
                    String json = null;
                    try {
                        json = response.body().string();
                        UploadResponseData uploadResponseData = JsonUtils.fromJson(json, UploadResponseData.class);
                        // This is the only success path here that reports a size: the server's
                        // content_length is passed as sizeKB.
                        if (uploadResponseData != null && uploadResponseData.getResult() != null && uploadResponseData.getStatus() == 0) {
                            new MainThreadRunner(() -> callback.onSuccess(uploadResponseData.getResult().getFile_url(), uploadResponseData.getResult().getContent_length())).post();
                        } else if (uploadResponseData != null && uploadResponseData.getResult() != null) {
                            new MainThreadRunner(() -> callback.onFailure(uploadResponseData.getMessage(), uploadResponseData.getStatus())).post();
                        } else {
                            // the body has already been consumed above, so reuse its text
                            String msg = json;
                            new MainThreadRunner(() -> callback.onFailure(msg, response.code())).post();
                        }
                    } catch (Exception e) {
                        Analytics.getInstance().trackErrorWithCode("uploadImage", "gson_parse_error", -1, json);
                        // A parse exception reports the exception's own message with -1, where the
                        // other paths report an empty message with the HTTP code.
                        new MainThreadRunner(() -> callback.onFailure(e.getMessage(), -1)).post();
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailure(e.getMessage(), -1);
            Logger2.warn(tag, "uploadImage: " + e.getMessage());
        }
    }

    /**
     * Compresses file, then posts it to videoUploadUrl with width and height fields. On success,
     * the whole JSON reply text is passed as the url argument, with sizeKB 0. Every failure
     * reports the fixed failure text, except status 10001, which reports the server's message.
     */
    public static void uploadQingyingImage(UploadCallback callback, File file, String fileName, int width, int height) {
        // The compressor gets the same size argument, 10,485,760, as uploadCompressedImage.
        ImageCompressor.compressImageAsync(file, 10 * 1024 * 1024, new ImageCompressor.CompressCallback() {
            @Override
            public void onSuccess(byte[] compressedBytes) {
                OkHttpClient okHttpClient = HttpUtils.getClient();
                Request request;
                try {
                    // A null compressor result is reported directly, and nothing is sent.
                    if (compressedBytes == null) {
                        callback.onFailure("上传失败，请稍后再试", -1);
                        Logger2.warn("qingying_log", "onFailure:  image compress failed.");
                        return;
                    }
                    String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    // Any exception while building the body, including one from MediaType.get,
                    // reaches the catch below and reports the fixed failure text.
                    final RequestBody requestBody = RequestBody.create(compressedBytes, MediaType.get(mimeType));

                    Logger2.print("qingying_log path:" + file.getName() + ", width:" + width + ", height:" + height + ", extension:" + extension + ", type:" + mimeType);

                    // The dimensions are sent as decimal strings; this request carries no
                    // assistant_id or from part.
                    MultipartBody multipartBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", file.getName(), requestBody)
                            .addFormDataPart("width", String.valueOf(width))
                            .addFormDataPart("height", String.valueOf(height))
                            .build();

                    Map<String, String> headers = new HashMap<>();
                    headers.put("authorization", "Bearer " + AppConfig.getInstance().getAccessToken(AppContext.getInstance().getContext()));
                    request = new Request.Builder()
                            .url(videoUploadUrl)
                            .post(multipartBody)
                            .headers(Headers.of(headers))
                            .build();

                    Call call = okHttpClient.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            // The network exception's text is only logged; the caller always
                            // receives the fixed failure text with -1.
                            new MainThreadRunner(() -> callback.onFailure("上传失败，请稍后再试", -1)).post();

                            Logger2.debug("qingying_log", "onFailure: " + e.getMessage());
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            if (response.isSuccessful() && !StringUtils.isEmptyFlag(response.body().toString())) {
                                try {
                                    String responseBody = response.body().string();
                                    JSONObject object = new JSONObject(responseBody);
                                    Logger2.print("qingying_log uploadQingyingImage responseBody:" + responseBody);
                                    // optInt returns 0 when status is missing, so a reply with a
                                    // "result" key and no status counts as a success.
                                    int status = object.optInt("status");
                                    boolean isFileSuccess = object.has("result") && status == 0;
                                    if (isFileSuccess) {
                                        // The raw reply text is passed instead of a file URL, so
                                        // the caller must parse it.
                                        new MainThreadRunner(() -> callback.onSuccess(responseBody, 0)).post();
                                    } else if (status == 10001) {
                                        String errorMsg = object.optString("message", "操作太频繁了，请稍后重试");
                                        new MainThreadRunner(() -> callback.onFailure(errorMsg, -1)).post();
                                    } else {
                                        new MainThreadRunner(() -> callback.onFailure("上传失败，请稍后再试", -1)).post();
                                    }
                                } catch (Exception e) {
                                    new MainThreadRunner(() -> callback.onFailure("上传失败，请稍后再试", -1)).post();
                                }
                            } else {
                                // The body of a non-2xx reply is read and discarded; the caller
                                // gets the fixed failure text with the HTTP code.
                                response.body().string();
                                new MainThreadRunner(() -> callback.onFailure("上传失败，请稍后再试", response.code())).post();
                            }
                            Logger2.debug(tag, "onResponse: " + response.body().toString());
                        }
                    });
                } catch (Exception e) {
                    // A setup failure is reported synchronously with the fixed text; the
                    // exception's message is only logged.
                    callback.onFailure("上传失败，请稍后再试", -1);
                    Logger2.warn("qingying_log", "uploadImage: " + e.getMessage());
                }
            }

            @Override
            public void onError(String errorMessage) {
                // The compressor's error text is only logged; the caller always receives the fixed
                // failure text with -1.
                callback.onFailure("上传失败，请稍后再试", -1);
                Logger2.warn("qingying_log", "uploadImage: " + errorMessage);
            }
        });
    }
}
