package app.home;

public abstract class UrlUtils {

    public static String getFileExtension(String urlStr) {
        if (urlStr == null || urlStr.length() <= 0) {
            return "";
        }

        // The fragment is cut before the query, so a '?' inside a fragment is not treated as a
        // query start. For example, "a/b.png?x=1#y" gives "png".
        int hashIndex = urlStr.lastIndexOf('#');
        if (hashIndex > 0) {
            urlStr = urlStr.substring(0, hashIndex);
        }

        int queryIndex = urlStr.lastIndexOf('?');
        if (queryIndex > 0) {
            urlStr = urlStr.substring(0, queryIndex);
        }

        int lastSlashIndex = urlStr.lastIndexOf('/');
        if (lastSlashIndex >= 0) {
            urlStr = urlStr.substring(lastSlashIndex + 1);
        }

        // A name without a dot yields "". The last dot wins, so "a.tar.gz" gives "gz".
        if (!urlStr.isEmpty()) {
            int dotIndex = urlStr.lastIndexOf('.');
            if (dotIndex >= 0) {
                return urlStr.substring(dotIndex + 1);
            }
        }
        return "";
    }

}
