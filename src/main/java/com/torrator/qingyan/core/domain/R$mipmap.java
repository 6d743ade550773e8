/*
 * Three mipmap constants, identical in value to the common package's mipmap class.
 */
package com.torrator.qingyan.core.domain;

public final class R$mipmap {
    public static int ic_launcher = 2131689482;
    public static int ic_launcher_foreground = 2131689483;
    public static int ic_launcher_round = 2131689484;

    private R$mipmap() {
    }
}
