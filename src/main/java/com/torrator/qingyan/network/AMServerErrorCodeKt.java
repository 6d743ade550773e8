/*
 * Server status codes kept as public integer constants; the last three are named only by their
 * number.
 */
package com.torrator.qingyan.network;

public final class AMServerErrorCodeKt {
    public static final int ERROR_MODIFY_TITLE_SENSITIVE = 320101;
    public static final int ERROR_STATUS_10011 = 10011;
    public static final int ERROR_STATUS_10020 = 10020;
    public static final int ERROR_STATUS_10021 = 10021;

}
