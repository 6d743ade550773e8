/*
 * Loading and toast view id constants, matching the values of the same names in the common
 * package.
 */
package com.torrator.qingyan.core.domain;

public final class R$id {
    public static int loading_background_layout = 2131362948;
    public static int loading_dialog_title = 2131362949;
    public static int loading_progress_bar = 2131362950;
    public static int tv_toast_text = 2131363826;

    private R$id() {
    }
}
