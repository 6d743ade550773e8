/*
 * Holds a single style constant; the class cannot be instantiated.
 */
package com.torrator.qingyan.common;

public final class R$style {
    public static int AlertDialogStyle = 2132017157;

    private R$style() {
    }
}
