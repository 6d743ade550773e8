/*
 * AMWebview lists one attribute value, and AMWebview_is_only_copy is that value's index, 0.
 */
package com.torrator.qingyan.core.webview;

public final class R$styleable {
    public static int AMWebview_is_only_copy = 0;
    public static int[] AMWebview = {2130969160};

    private R$styleable() {
    }
}
