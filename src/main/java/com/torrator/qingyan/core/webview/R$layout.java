/*
 * Two layout constants; view_network_error is the one that NetworkErrorView inflates.
 */
package com.torrator.qingyan.core.webview;

public final class R$layout {
    public static int view_amwebview = 2131558846;
    public static int view_network_error = 2131558858;

    private R$layout() {
    }
}
