package app.home;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Files behind content and file URIs: their path, name, size and type, and readable sizes.
 */
public final class ImagePathUtil {
    private static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif", "tiff"};

    private ImagePathUtil() {
    }

    /**
     * A file path for the URI: the file itself for file URIs and for media with a known path,
     * else a copy in the cache directory under the same name. Null when it cannot be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception ignored) {
            // Providers without a DATA column: copy below.
        }
        File copy = copyToTempFile(context, uri);
        return copy == null ? null : copy.getAbsolutePath();
    }

    /** The size in bytes of what the URI points to, or 0 when unknown. */
    public static long getStreamSize(ContentResolver resolver, Uri uri) {
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r")) {
            if (fd != null && fd.getLength() >= 0) {
                return fd.getLength();
            }
        } catch (Exception ignored) {
            // Fall back to counting the bytes.
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            long total = 0;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                total += n;
            }
            return total;
        } catch (Exception e) {
            return 0;
        }
    }

    /** True for an image MIME type ("image/png") or an image extension ("png"). */
    public static boolean isImageType(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        String lowerType = type.toLowerCase(Locale.ROOT);
        if (lowerType.startsWith("image")) {
            return true;
        }
        for (String image : IMAGE_TYPES) {
            if (lowerType.equals(image) || lowerType.endsWith("." + image)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImageUri(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        String mime = context.getContentResolver().getType(uri);
        if (!TextUtils.isEmpty(mime)) {
            return isImageType(mime);
        }
        return isImageType(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    }

    public static boolean isNetworkUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** The display name of the URI's file, or its last path segment. */
    public static String getFileName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                    return cursor.getString(0);
                }
            } catch (Exception ignored) {
                // Use the path below.
            }
        }
        return uri.getLastPathSegment();
    }

    /** The lower-case extension of a file name, "" when it has none. */
    public static String getFileType(String fileName) {
        if (TextUtils.isEmpty(fileName) || fileName.lastIndexOf('.') < 0) {
            return "";
        }
        return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /** A file in the cache directory to receive a cropped image. */
    public static Uri createCropFile(Context context) {
        File dir = new File(context.getCacheDir(), "crop");
        dir.mkdirs();
        return Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
    }

    /** Copies the URI's content into the cache directory; null when it cannot be read. */
    public static File copyToTempFile(Context context, Uri uri) {
        String name = getFileName(context, uri);
        name = name == null ? null : new File(name).getName();
        if (TextUtils.isEmpty(name)) {
            name = "file_" + System.currentTimeMillis();
        }
        File dir = new File(context.getCacheDir(), "upload");
        dir.mkdirs();
        File out = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return out;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A size in bytes as text: "512B", "1.5KB", "2.0MB", "1.2GB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        double kb = bytes / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.ROOT, "%.1fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.ROOT, "%.1fMB", mb);
        }
        return String.format(Locale.ROOT, "%.1fGB", mb / 1024.0);
    }

    /** A size given in KB as text, like formatSize. */
    public static String format(long kb) {
        return formatSize(kb * 1024);
    }
}
