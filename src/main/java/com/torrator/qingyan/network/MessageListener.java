package com.torrator.qingyan.network;

import is.d0_2;

/**
 * Callbacks for one connection: opened, text message received, failure and closed.
 */
public interface MessageListener {
    void onOpen(d0_2 webSocket);

    void onMsg(String text);

    void onFailure(Throwable t);

    void onClosed();
}
