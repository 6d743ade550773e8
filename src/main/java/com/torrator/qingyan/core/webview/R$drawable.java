/*
 * Four drawable constants for loading animations, a blue button background and the network error
 * icon.
 */
package com.torrator.qingyan.core.webview;

public final class R$drawable {
    public static int animation_loading = 2131230867;
    public static int btn_blue_bg = 2131230926;
    public static int ic_network_error = 2131231229;
    public static int loading = 2131231818;

    private R$drawable() {
    }
}
