/*
 * Three mipmap constants whose values equal those in the core.domain mipmap class.
 */
package com.torrator.qingyan.common;

public final class R$mipmap {
    public static int ic_launcher = 2131689482;
    public static int ic_launcher_foreground = 2131689483;
    public static int ic_launcher_round = 2131689484;

    private R$mipmap() {
    }
}
