/*
 * Mutable holder for one file chosen for upload, keeping its local Uri, a separate string form of
 * it, name, type, icon, two long size values, an int upload state and an online path.
 */
package com.torrator.qingyan.bean;

import android.net.Uri;

public class UpFileBean {
    public Uri uri;
    public boolean cloudFileTag;
    public long contentLength;
    public String fileIcon;
    public String fileName;
    public long fileSize;
    public String fileType;
    public int uploadState;
    public String onlinePath;
    /**
     * Nothing here keeps uriStr in step with uri; each must be set on its own.
     */
    public String uriStr;

    @Override
    public String toString() {
        // Omits uriStr; it quotes every value through fileType, including booleans and numbers,
        // but not uploadState or onlinePath.
        return "UpFileBean{" +
                "uri='" + uri + '\'' +
                ", cloudFileTag='" + cloudFileTag + '\'' +
                ", fileIcon='" + fileIcon + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", contentLength='" + contentLength + '\'' +
                ", fileType='" + fileType + '\'' +
                ", uploadState=" + uploadState +
                ", onlinePath=" + onlinePath +
                '}';
    }
}
