/*
 * Two layout constants that share their values with the common layout class.
 */
package com.torrator.qingyan.core.domain;

public final class R$layout {
    public static int loading_dialog_layout = 2131558713;
    public static int toast_layout = 2131558828;

    private R$layout() {
    }
}
