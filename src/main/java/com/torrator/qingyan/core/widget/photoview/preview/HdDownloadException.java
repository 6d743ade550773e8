package com.torrator.qingyan.core.widget.photoview.preview;

/**
 * A refused HD download (server code 10001); its message is the server's text for the user.
 */
public class HdDownloadException extends Exception {

    public HdDownloadException(String message) {
        super(message);
    }
}
