/*
 * Integer constants for two color names; the private constructor blocks instantiation.
 */
package com.torrator.qingyan.common;

public final class R$color {
    public static int btn_color = 2131099720;
    public static int text_color = 2131100418;

    private R$color() {
    }
}
