/*
 * Holds a single mutable static int field, my_menu, in a class that cannot be instantiated.
 */
package com.torrator.qingyan.core.widget;

public final class R$menu {
    public static int my_menu = 2131623936;

    private R$menu() {
    }
}
