/*
 * Holds six named int identifiers in mutable static fields, with values that rise in the same
 * alphabetical order as the names.
 */
package com.torrator.qingyan.core.widget;

public final class R$anim {
    public static int dialog_enter = 2130771997;
    public static int dialog_out = 2130771998;
    public static int pe_dialog_enter = 2130772008;
    public static int pe_dialog_exit = 2130772009;
    public static int pe_fade_in = 2130772010;
    public static int pe_fade_out = 2130772011;

    private R$anim() {
    }
}
