/*
 * Holds one attribute constant, and the AMWebview styleable array holds the same value.
 */
package com.torrator.qingyan.core.webview;

public final class R$attr {
    public static int is_only_copy = 2130969160;

    private R$attr() {
    }
}
