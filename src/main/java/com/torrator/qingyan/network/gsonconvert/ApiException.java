/*
 * Unchecked exception built from a message and a code; isTokenExpried always returns false.
 */
package com.torrator.qingyan.network.gsonconvert;

public class ApiException extends RuntimeException {

    public ApiException(String message, int code) {
    }

    public boolean isTokenExpried() {
        return false;
    }

}
