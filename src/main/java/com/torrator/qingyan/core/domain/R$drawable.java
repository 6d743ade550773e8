/*
 * Three drawable constants, equal in value to the same names in the common package.
 */
package com.torrator.qingyan.core.domain;

public final class R$drawable {
    public static int utils_bg = 2131232119;
    public static int utils_loading_anim_progress = 2131232120;
    public static int utils_loading_pic = 2131232121;

    private R$drawable() {
    }
}
