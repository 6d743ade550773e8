/*
 * Callbacks for a WebSocket: open, each text message, failure, and close.
 */
package com.torrator.qingyan.network;

import okhttp3.WebSocket;

public interface MessageListener {
    void onOpen(WebSocket webSocket);

    void onMsg(String text);

    void onFailure(Throwable t);

    void onClosed();
}
