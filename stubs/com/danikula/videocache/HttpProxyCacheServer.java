// Stand-in for AndroidVideoCache (com.danikula:videocache, not served by Maven Central): hands out a
// playable source for a remote media URL. A URL already cached under the app's cache dir plays from
// that file; any other plays from the network while a background copy is made for the next time.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpProxyCacheServer {
    private final File cacheDir;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public String getProxyUrl(String url) {
        File cached = new File(cacheDir, name(url));
        if (cached.isFile()) {
            return cached.getAbsolutePath();
        }
        Thread copy = new Thread(() -> download(url, cached), "video-cache");
        copy.setDaemon(true);
        copy.start();
        return url;
    }

    /** Nothing to stop: this stand-in runs no local server, and its copies end on their own. */
    public void shutdown() {
    }

    private void download(String url, File target) {
        File partial = new File(target.getPath() + ".download");
        try {
            cacheDir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                connection.disconnect();
            }
            partial.renameTo(target);
        } catch (IOException e) {
            partial.delete();
        }
    }

    private static String name(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(url.hashCode());
        }
    }
}
