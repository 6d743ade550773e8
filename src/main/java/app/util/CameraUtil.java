/*
 * Starts camera capture and image or media picking through ActivityResultLaunchers, choosing
 * intents by API level. startCapture checks external storage and hands off to launchCamera. From
 * API 29 launchCamera takes a MediaStore row from insertImageUri; below that it takes an
 * app-specific file from createImageFile. It then passes the resulting Uri to the camera app as
 * its output target, and the caller keeps the returned Uri to read the photo when the result
 * arrives. isCameraAvailable reads its context from AppContext, so init must have run.
 */
package app.util;

import androidx.activity.result.ActivityResultLauncher;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import logging.Logger2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class CameraUtil {

    /**
     * Builds a File named by the current time in yyyyMMdd_HHmmss form, with no extension, inside
     * the app's external Pictures directory, which is made if missing; the file itself is not
     * created on disk. Returns null when storage for that path is not mounted.
     */
    public static File createImageFile(Activity activity) {
        String format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File atFile = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!atFile.exists()) {
            atFile.mkdir();
        }
        File file = new File(atFile, format);
        if ("mounted".equals(Environment.getExternalStorageState(file))) {
            return file;
        } else {
            return null;
        }
    }

    public static Uri insertImageUri(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        ContentValues contentValues = new ContentValues();
        // Inserts an empty image row, into internal storage when external storage is not mounted,
        // and returns its content Uri. insert may return null, which launchCamera treats as
        // failure.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            return contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues);
        }
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    public static boolean isAndroid13OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Needs the camera feature, a granted CAMERA permission and at least one
     * camera id. Any failure listing ids counts as unavailable. AppContext must be initialised
     * first.
     */
    public static boolean isCameraAvailable() {
        Context context = AppContext.getInstance().getContext();
        boolean available = false;
        if (!context.getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // The string is the camera service name, so the cast yields a CameraManager.
        final CameraManager cameraManager = (CameraManager) context.getSystemService("camera");
        try {
            String[] cameraIdList = cameraManager.getCameraIdList();
            if (cameraIdList != null && cameraIdList.length > 0) {
                available = true;
            }
            return available;
        } catch (Exception e) {
            Logger2.error("CameraUtil", "failed to isCameraReallyAvailable", e);
            return false;
        }
    }

    public static Uri startCapture(Activity activity, ActivityResultLauncher<Intent> activityLauncher) {
        // Without mounted external storage, a toast asks the user to insert an SD card, and the
        // null return tells the caller that nothing was launched.
        if (Environment.getExternalStorageState().equals("mounted")) {
            return launchCamera(activity, activityLauncher);
        }
        ToastUtils.showToastOnMain(activity, "请插入SD后，再试一下");
        return null;
    }

    public static Uri launchCamera(Activity activity, ActivityResultLauncher<Intent> activityLauncher) {
        File file;
        // The returned Uri is null when no app handles the capture action, when no target could be
        // made, or when making one threw. In each of these cases the camera is not launched.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        Uri uri = null;
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                boolean useMediaStore = true;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    useMediaStore = false;
                }
                if (useMediaStore) {
                    Uri insertImageUri = insertImageUri(activity);
                    if (insertImageUri != null) {
                        uri = insertImageUri;
                    }
                } else {
                    File createImageFile = createImageFile(activity);
                    if (createImageFile != null) {
                        file = createImageFile;
                    } else {
                        file = null;
                    }
                    if (file != null) {
                        file.getAbsolutePath();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The authority is the package name plus .fileprovider. If no provider
                            // is declared with that authority, getUriForFile throws, the catch
                            // below logs it and nothing is launched.
                            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.log("CameraUtil failed to openCamera2, occur a exception: " + e.getMessage());
            }
            if (uri != null) {
                // The output extra tells the camera app where to write the photo, and the write
                // grant lets it write to a content Uri that it does not own.
                intent.putExtra("output", uri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activityLauncher.launch(intent);
            }
        }
        return uri;
    }

    public static void pickImagesLegacy(ActivityResultLauncher<Intent> activityLauncher, int maxCount) {
        Intent intent;
        // Below API 33 this uses a plain multi-select pick, which ignores maxCount. From API 33
        // the system photo picker receives maxCount as its limit.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent();
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            intent.setAction("android.intent.action.PICK");
        } else {
            intent = new Intent("android.provider.action.PICK_IMAGES");
            intent.putExtra("android.provider.extra.PICK_IMAGES_MAX", maxCount);
        }
        activityLauncher.launch(intent);
    }

    public static void pickMedia(ActivityResultLauncher<Intent> activityLauncher, int maxCount) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent("android.provider.action.PICK_IMAGES");
            // Unlike pickImagesLegacy, this adds the limit only for a maxCount of 2 or more; below
            // that the picker's own default applies. Below API 33 it uses a pick limited to image
            // and video MIME types instead.
            if (maxCount >= 2) {
                intent.putExtra("android.provider.extra.PICK_IMAGES_MAX", maxCount);
            }
        } else {
            intent = new Intent("android.intent.action.PICK");
            intent.setType("*/*");
            intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/*", "video/*"});
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        }
        activityLauncher.launch(intent);
    }

    public static void openPhotoAlbum(ActivityResultLauncher<Intent> activityLauncher) {
        // Any exception while launching, such as no activity handling the pick, is logged and
        // swallowed.
        try {
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/jpeg", "image/png"});
            activityLauncher.launch(intent);
        } catch (Exception e) {
            Logger2.error("CameraUtil", "failed to openPhotoAlbum.", e);
        }
    }
}
