/*
 * Sends recorded audio files to two backend endpoints as multipart POSTs with a bearer token.
 * cloneTimbre posts a voice sample with its text and a speaker name, then reports the outcome
 * through an UploadCallback. uploadMicroPhoneAudio posts audio to the speech-recognition endpoint
 * and only logs the outcome. Both read the whole file into memory, take the MIME type from the
 * path's extension, and enqueue the call on the shared OkHttp client, so they return before any
 * result. cloneTimbre deletes the local file once the call ends either way; uploadMicroPhoneAudio
 * deletes it only when a response arrives.
 */
package app.voice;

import android.webkit.MimeTypeMap;

import com.torrator.qingyan.bean.UploadResponseData;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.HttpUtils;
import app.util.JsonUtils;
import app.util.MainThreadRunner;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.home.ImagePathUtil;
import app.home.StringUtils;

import logging.Logger2;
import okhttp3.Response;

public final class VoiceCloudUploader {

    private static final String MICROPHONE_TAG = "MicroPhoneManager";

    /**
     * Both URLs are built once, when the class initializes, from AppConfig's baseUrl at that
     * moment; a later change to baseUrl does not reach them.
     */
    public static final String asrUrl = AppConfig.getInstance().baseUrl + "operation-api/tool/audio_asr";

    public static final String cloneUrl = AppConfig.getInstance().baseUrl + "digital-human-api/v1/user_tts/clone";

    public interface UploadCallback {
        void onSuccess();

        void onFail(Throwable e);
    }

    /**
     * The JVM creates INSTANCE when this holder class is first used, so the single instance is
     * made on the first getInstance call.
     */
    public static abstract class InstanceHolder {
        public static final VoiceCloudUploader INSTANCE = new VoiceCloudUploader();

        public static VoiceCloudUploader get() {
            return INSTANCE;
        }
    }

    private VoiceCloudUploader() {
    }

    public static VoiceCloudUploader getInstance() {
        return InstanceHolder.get();
    }

    public boolean isLoggedIn() {
        return AppConfig.getInstance().isLoggedIn();
    }

    /**
     * Reads the whole file into memory before sending. If building the request throws (missing
     * file, unreadable stream), the error is logged and reported through the callback.
     */
    public void cloneTimbre(String path, String content, String asrContent, String speakerName, UploadCallback callback) {
        OkHttpClient client = HttpUtils.getClient();
        try {
            File file = new File(path);
            InputStream inputStream = new FileInputStream(file);
            byte[] bytes = ImagePathUtil.readBytes(inputStream);
            // The extension is lower-cased before lookup, so upper-case extensions in the path
            // still find a MIME type.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(path);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            RequestBody fileBody = RequestBody.create(bytes, MediaType.get(mimeType));

            // Form fields: the audio under "file" with the file's own name, plus content,
            // server_name (filled from speakerName) and asr_content.
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), fileBody)
                    .addFormDataPart("content", content)
                    .addFormDataPart("server_name", speakerName)
                    .addFormDataPart("asr_content", asrContent)
                    .build();
            Map<String, String> headers = new HashMap<>();
            // The token is fetched at call time from AppConfig, using the application context.
            headers.put("authorization", "Bearer " + AppConfig.getInstance().getToken(AppContext.getInstance().getContext()));

            Call call = client.newCall(new Request.Builder()
                    .url(cloneUrl)
                    .post(body)
                    .headers(Headers.of(headers)).build());

            // enqueue runs the request on OkHttp's dispatcher thread, so cloneTimbre returns
            // before either callback fires.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure reaches the callback directly on OkHttp's thread, not
                    // through MainThreadRunner; the file is still deleted.
                    Logger2.error(MICROPHONE_TAG, "failed to cloneTimbre.", e);
                    callback.onFail(e);
                    deleteFile(path);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Logger2.log(MICROPHONE_TAG, "onResponse to cloneTimbre, path:" + path + ", content:" + content + ", asrContent:" + asrContent);
                    String body = null;
                    // Only successful HTTP responses are parsed. A status of 0 in the JSON means
                    // success and any other status or a null parse result means failure.
                    if (response != null && response.isSuccessful() && !StringUtils.isEmptyFlag(response.body().toString())) {
                        try {
                            // string() reads the body and closes it, so the body can be read only
                            // once.
                            body = response.body().string();
                            Logger2.log(MICROPHONE_TAG, "response.body().string():" + body);
                            UploadResponseData data = JsonUtils.fromJson(body, UploadResponseData.class);
                            if (data != null && data.getStatus() == 0) {
                                new MainThreadRunner(() -> notifySuccess(callback)).post();
                            } else {
                                new MainThreadRunner(() -> notifyFailure(callback)).post();
                            }
                        } catch (Exception e) {
                            // A failure while parsing or posting is sent to analytics with code -1
                            // and the raw body, which is null if reading the body threw.
                            Analytics.getInstance().trackErrorWithCode("uploadImage", "timbre_clone_error", -1, body);
                            new MainThreadRunner(() -> notifyException(callback, e)).post();
                        }
                    } else if (response != null){
                        // The unsuccessful response's body is consumed before an empty-data
                        // failure goes to the callback; for example, an HTTP 500 takes this
                        // branch.
                        response.body().string();
                        new MainThreadRunner(() -> notifyEmpty(callback)).post();
                    }
                    Logger2.log(MICROPHONE_TAG, "onResponse: " + response.body().toString());
                    // Runs after every response, whichever branch was taken.
                    deleteFile(path);
                }

                private void notifyEmpty(UploadCallback callback) {
                    callback.onFail(new Throwable("data is empty."));
                }

                private void notifyException(UploadCallback callback, Exception e) {
                    callback.onFail(e);
                }

                private void notifyFailure(UploadCallback callback) {
                    // Generic failure for a non-zero server status or a null parse result.
                    callback.onFail(new Throwable(""));
                }

                private void notifySuccess(UploadCallback callback) {
                    callback.onSuccess();
                }
            });
        } catch (Exception e) {
            Logger2.error(MICROPHONE_TAG, "failed to uploadMicroPhoneAudio:", e);
            new MainThreadRunner(() -> callback.onFail(e)).post();
        }
    }

    /**
     * Returns true only if the file existed and File.delete reported success. A missing file, a
     * failed delete or an exception returns false after logging, and the method never throws.
     */
    public boolean deleteFile(String pathToDelete) {
        File fileToDelete = new File(pathToDelete);
        if (!fileToDelete.exists()) {
            Logger2.log(MICROPHONE_TAG, "文件不存在: " + pathToDelete);
            return false;
        }
        try {
            boolean deleted = fileToDelete.delete();
            if (deleted) {
                Logger2.log(MICROPHONE_TAG, "文件已成功删除: " + pathToDelete);
                return true;
            } else {
                Logger2.log(MICROPHONE_TAG, "文件删除失败: " + pathToDelete);
                return false;
            }
        } catch (SecurityException e) {
            Logger2.error(MICROPHONE_TAG, "删除文件时发生权限错误: ", e);
            return false;
        } catch (Exception e) {
            Logger2.error(MICROPHONE_TAG, "删除文件时发生错误: ", e);
            return false;
        }
    }

    /**
     * Returns nothing to the caller; errors while reading the file or building the request are
     * caught and only logged.
     */
    public void uploadMicroPhoneAudio(String path, String content) {
        OkHttpClient client = HttpUtils.getClient();
        try {
            File file = new File(path);
            InputStream inputStream = new FileInputStream(file);
            byte[] bytes = ImagePathUtil.readBytes(inputStream);
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(path);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            RequestBody fileBody = RequestBody.create(bytes, MediaType.get(mimeType));

            // String.valueOf turns a null content into the text "null" instead of failing to build
            // the form part.
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), fileBody)
                    .addFormDataPart("content", String.valueOf(content))
                    .build();
            Map<String, String> headers = new HashMap<>();
            headers.put("authorization", "Bearer " + AppConfig.getInstance().getToken(AppContext.getInstance().getContext()));

            Call call = client.newCall(new Request.Builder()
                    .url(asrUrl)
                    .post(body)
                    .headers(Headers.of(headers)).build());

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On network failure the error is only logged and the file is left in place.
                    Logger2.error(MICROPHONE_TAG, "failed to uploadMicroPhoneAudio.", e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Logger2.log(MICROPHONE_TAG, "success to uploadMicroPhoneAudio, path:" + path + ", content:" + content);
                    // Any HTTP status lands here and is logged as success. The body is closed
                    // without being read, so the recognition result is discarded before the file
                    // is deleted.
                    response.close();
                    deleteFile(path);
                }
            });
        } catch (Exception e) {
            Logger2.error(MICROPHONE_TAG, "failed to uploadMicroPhoneAudio:", e);
        }
    }
}
