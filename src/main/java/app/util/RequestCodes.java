/*
 * A singleton whose two methods check whether a request code equals 1001 (gallery) or 1004
 * (camera).
 */
package app.util;

public final class RequestCodes {
    public static final RequestCodes INSTANCE = new RequestCodes();

    public final boolean isGalleryRequest(int requestCode) {
        return requestCode == 1001;
    }

    public final boolean isCameraRequest(int requestCode) {
        return requestCode == 1004;
    }
}
