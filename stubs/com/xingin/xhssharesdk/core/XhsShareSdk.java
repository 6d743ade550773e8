/*
 * Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk.core.XhsShareSdk); no registry
 * serves it. Only the members the app calls. shareNote hands the note to the Xiaohongshu app as a
 * share intent (title, text, and the images or video, local files through the registered
 * FileProvider authority); the result reaches the callback set after the call, on the main thread:
 * onSuccess once the app took the note, onError2 when the SDK was not registered or the app is
 * missing.
 */
package com.xingin.xhssharesdk.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.io.File;
import java.util.ArrayList;

public class XhsShareSdk {
    public static final String XHS_PACKAGE = "com.xingin.xhs";
    private static final String CHANNEL = "xhs";
    public static final int ERROR_NOT_REGISTERED = -1;
    public static final int ERROR_APP_MISSING = -2;

    private static volatile String appKey;
    private static volatile XhsShareGlobalConfig config;
    private static volatile XhsShareCallback shareCallback;

    public static void registerApp(Context context, String key, XhsShareGlobalConfig globalConfig,
                                   XhsShareRegisterCallback callback) {
        if (key == null || key.isEmpty()) {
            if (callback != null) {
                callback.onError(ERROR_NOT_REGISTERED, "empty app key", null);
            }
            return;
        }
        appKey = key;
        config = globalConfig;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    public static void shareNote(Context context, XhsNote note) {
        if (appKey == null) {
            report(ERROR_NOT_REGISTERED, "not registered", null);
            return;
        }
        ArrayList<Uri> streams = new ArrayList<>();
        if (note.getImageInfo() != null) {
            for (XhsImageResourceBean image : note.getImageInfo().images) {
                streams.add(toUri(context, image.url));
            }
        }
        if (note.getVideoInfo() != null) {
            streams.add(toUri(context, note.getVideoInfo().video.url));
            if (note.getVideoInfo().cover != null) {
                streams.add(toUri(context, note.getVideoInfo().cover.url));
            }
        }
        Intent intent = new Intent(streams.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setPackage(XHS_PACKAGE);
        intent.setType(note.getVideoInfo() != null ? "video/*" : streams.isEmpty() ? "text/plain" : "image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, note.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, note.getContent());
        if (streams.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        } else if (streams.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                throw new ActivityNotFoundException(XHS_PACKAGE);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            report(ERROR_APP_MISSING, "Xiaohongshu is not installed", e);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            XhsShareCallback callback = shareCallback;
            if (callback != null) {
                callback.onSuccess(CHANNEL);
            }
        });
    }

    private static void report(int code, String message, Throwable throwable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            XhsShareCallback callback = shareCallback;
            if (callback != null) {
                callback.onError2(CHANNEL, code, 0, message, throwable);
            }
        });
    }

    /** Local files go through the configured FileProvider; anything else is taken as a URI. */
    private static Uri toUri(Context context, String url) {
        if (url != null && (url.startsWith("/") || url.startsWith("file:"))) {
            File file = new File(url.startsWith("file:") ? Uri.parse(url).getPath() : url);
            XhsShareGlobalConfig globalConfig = config;
            if (globalConfig != null && globalConfig.getFileProviderAuthority() != null) {
                try {
                    return FileProvider.getUriForFile(context, globalConfig.getFileProviderAuthority(), file);
                } catch (IllegalArgumentException e) {
                    return Uri.fromFile(file);
                }
            }
            return Uri.fromFile(file);
        }
        return Uri.parse(url);
    }
}
