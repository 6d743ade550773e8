/*
 * Watches the device image store and picks out the newest image for screenshot and bubble
 * features. registerObserver attaches a main-thread ContentObserver that only signals
 * onBubbleChanged when an image changes; it does not query. startWithPermission or startQuery
 * records a source tag and runs a MediaStore query for the newest image on a single background
 * thread, limited to screenshot folders when the source is "from_screenshot". A result reaches the
 * listener only if it is not pending, is under 60 seconds old and differs from the last URI
 * delivered for the same source. The listener, the source and the last URIs are shared between the
 * calling thread and the executor.
 */
package app.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import logging.Logger2;
import app.util.AppContext;
import app.util.CameraUtil;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 截屏监听工具类
 **/
public class ScreenshotObserver {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    public static volatile ScreenshotObserver instance;

    public final Context context;
    public ContentResolver resolver;
    public ContentObserver observer;
    public ScreenshotListener listener;
    public final Uri imageContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public String[] permissions;
    /**
     * Compared in seconds against DATE_ADDED, which MediaStore stores as seconds since the epoch.
     */
    public final long maxAgeSeconds = 60;
    /**
     * Written by startQuery and read when the query runs. It picks both the folder filter and the
     * dedupe slot, and any value other than the two known tags never reaches the listener.
     */
    public String source = "";
    /**
     * 获取单例实例（线程安全懒加载）
     */
    public static ScreenshotObserver getInstance() {
        if (instance == null) {
            synchronized (ScreenshotObserver.class) {
                if (instance == null) {
                    instance = new ScreenshotObserver();
                }
            }
        }
        return instance;
    }

    public ScreenshotObserver() {
        context = AppContext.getInstance().getContext();
    }

    /**
     * A single thread, so queries run one at a time in submission order, and each one reads
     * whatever source is current when it actually runs.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The four placeholders pair with the four entries of screenshotPatterns, so the pattern count
     * and the placeholder count must stay equal.
     */
    public final String relativePathSelection =
            "relative_path LIKE ? OR relative_path LIKE ? OR relative_path LIKE ? OR relative_path LIKE ?";
    /**
     * Used before Android 10, where the path is matched against the _data file path instead of
     * RELATIVE_PATH.
     */
    public final String dataPathSelection =
            "_data LIKE ? OR _data LIKE ? OR _data LIKE ? OR _data LIKE ?";
    public final String[] screenshotPatterns = new String[]{
            "%screenshot%", "%截屏%", "%Screenshots%", "%Screen_Shot%"
    };

    /**
     * The last URI delivered for each source, kept separately so a screenshot delivery does not
     * block the same image for a bubble query.
     */
    public Uri lastScreenshotUri = null;
    public Uri lastBubbleUri = null;

    /**
     * IS_PENDING and RELATIVE_PATH exist only from Android 10, so older versions request just the
     * id, date and name.
     */
    public final String[] projection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.IS_PENDING,
            MediaStore.Images.Media.RELATIVE_PATH
    } : new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DISPLAY_NAME
    };

    public final void queryLatestScreenshot() {
        String selection = null;
        String[] selectionArgs = null;

        // For any other source, selection stays null, so the query returns the newest image of any
        // folder.
        if (TextUtils.equals(source, "from_screenshot")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                selection = relativePathSelection;
                selectionArgs = screenshotPatterns;
            } else {
                selection = dataPathSelection;
                selectionArgs = screenshotPatterns;
            }
        }

        try {
            Cursor cursor = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 the query goes through a Bundle so that LIMIT 1 can be passed;
                // older versions rely on the sort and read only the first row.
                android.os.Bundle queryArgs = new android.os.Bundle();
                queryArgs.putString(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                queryArgs.putStringArray(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
                queryArgs.putString(android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Images.Media.DATE_ADDED + " DESC");
                queryArgs.putInt(android.content.ContentResolver.QUERY_ARG_LIMIT, 1);
                cursor = context.getContentResolver().query(imageContentUri, projection, queryArgs, null);
            } else {
                cursor = context.getContentResolver().query(
                        imageContentUri,
                        projection,
                        selection,
                        selectionArgs,
                        MediaStore.Images.Media.DATE_ADDED + " DESC"
                );
            }

            // A null cursor or an empty result ends the query with nothing delivered.
            if (cursor == null || !cursor.moveToFirst()) {
                Logger2.log("---  screenshot cursor = null 或 moveToFirst= false");
                if (cursor != null) cursor.close();
                return;
            }

            // Android 10+ 跳过未写入完成的 pending 项
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int isPendingIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.IS_PENDING);
                int isPending = cursor.getInt(isPendingIdx);
                // A pending image is still being written; this query gives up on it, and only a
                // later query can pick it up.
                if (isPending != 0) {
                    cursor.close();
                    Logger2.log("---  screenshot 等待处理完成 ");
                    return;
                }
            }

            long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
            long nowSeconds = System.currentTimeMillis() / 1000L;
            // Example: added at 1000 and now 1059 gives 59, which passes; now 1060 gives 60, which
            // is at least the limit and is dropped.
            if (nowSeconds - dateAdded >= maxAgeSeconds) {
                // 只处理最近60秒内的
                Logger2.log("---  screenshot 大于60秒了 ");
                cursor.close();
                return;
            }

            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            // Builds the item's content URI from its id; this URI is what dedupe compares and what
            // the listener receives.
            Uri uri = ContentUris.withAppendedId(imageContentUri, id);

            // 去重判断：比较 Uri
            if (!isNewScreenshot(uri)) {
                cursor.close();
                return;
            }

            // The listener is called on the executor thread, not the main thread.
            if (listener != null) {
                listener.onScreenshot(uri, source);
            }

            cursor.close();
        } catch (Exception e) {
            Logger2.log("---  screenshot failed: " + e.getMessage());
        }
    }

    /**
     * The permission set is chosen once and cached: READ_MEDIA_IMAGES on Android 13 and later,
     * read storage on 11 and 12, and read plus write storage earlier. Without them nothing runs,
     * and no request is made here.
     */
    public void startWithPermission(String source) {
        if (permissions == null) {
            if (CameraUtil.isAndroid13OrAbove()) {
                permissions = new String[]{
                        android.Manifest.permission.READ_MEDIA_IMAGES
                };
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                permissions = new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                };
            } else {
                permissions = new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }
        }
        if (EasyPermissions.hasPermissions(context, permissions)) {
            startQuery(source);
        }
    }

    /**
     * Skips the permission check; the query's catch handles a denial.
     */
    public void startQuery(String source) {
        this.source = source;
        executor.execute(() -> queryLatestScreenshot());
    }

    /**
     * Decides by the MIME type the resolver reports; a null URI or an empty type counts as not an
     * image.
     */
    public final boolean isImageUri(Uri uri) {
        if (uri == null) return false;
        ContentResolver cr = context.getContentResolver();
        String mimeType = cr.getType(uri);
        if (TextUtils.isEmpty(mimeType)) return false;
        return mimeType.startsWith("image/");
    }

    public final boolean isSameUri(Uri a, Uri b) {
        if (a == null || b == null) return false;
        return a.equals(b);
    }

    /**
     * Example: the first "from_screenshot" call with URI X stores X and returns true, and a repeat
     * with X returns false. A "from_bubble" call with X still returns true, because the bubble
     * slot is separate.
     */
    public final boolean isNewScreenshot(Uri uri) {
        if (uri == null) return false;
        if (TextUtils.equals(source, "from_screenshot")) {
            if (isSameUri(uri, lastScreenshotUri)) return false;
            lastScreenshotUri = uri;
            return true;
        } else if (TextUtils.equals(source, "from_bubble")) {
            if (isSameUri(uri, lastBubbleUri)) return false;
            lastBubbleUri = uri;
            return true;
        } else {
            return false;
        }
    }

    public interface ScreenshotListener {
        void onScreenshot(Uri imageUri, String source);

        void onBubbleChanged();
    }

    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    /*注册截屏监听*/
    public void registerObserver() {
        // The resolver and observer are created only while resolver is null, but registration
        // happens on every call.
        Logger2.debug("--- Screenshot", "registerContentObserver");
        if (resolver == null) {
            resolver = context.getContentResolver();
            // The main-looper handler makes onChange run on the main thread, and
            // notifyForDescendants is true, so changes to any item under the images URI arrive
            // here.
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    if (isImageUri(uri)) {
                        if (listener != null) {
                            listener.onBubbleChanged();
                        }
                    }
                }
            };
        }
        resolver.registerContentObserver(imageContentUri, true, observer);
    }

    /*取消注册截屏监听*/
    public void unregisterObserver() {
        // Clearing resolver makes the next registerObserver build a fresh resolver and observer.
        if (resolver != null && observer != null) {
            resolver.unregisterContentObserver(observer);
            resolver = null;
        }
        Logger2.debug("--- Screenshot", "unregisterContentObserver");
    }
}
