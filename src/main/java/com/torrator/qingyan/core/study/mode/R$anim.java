/*
 * Four slide animation constants, one for each direction in and out; instances cannot be created.
 */
package com.torrator.qingyan.core.study.mode;

public final class R$anim {
    public static int slide_in_left = 2130772017;
    public static int slide_in_right = 2130772018;
    public static int slide_out_left = 2130772021;
    public static int slide_out_right = 2130772022;

    private R$anim() {
    }
}
