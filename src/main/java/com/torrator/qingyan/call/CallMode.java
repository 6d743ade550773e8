/*
 * Lists video and audio calls, and typename() returns each one's lowercase string.
 */
package com.torrator.qingyan.call;

public enum CallMode {
    Video("video"),
    Audio("audio");

    private final String mName;

    CallMode(String name) {
        mName = name;
    }

    public final String typename() {
        return mName;
    }
}
