/*
 * Color constants for the webview package; NetworkErrorView's background methods use
 * qingying_black and black_with_70_alpha under these names.
 */
package com.torrator.qingyan.core.webview;

public final class R$color {
    public static int background = 2131099690;
    public static int black = 2131099706;
    public static int black_with_70_alpha = 2131099711;
    public static int qingying_black = 2131100375;
    public static int transparent = 2131100425;
    public static int white = 2131100476;

    private R$color() {
    }
}
