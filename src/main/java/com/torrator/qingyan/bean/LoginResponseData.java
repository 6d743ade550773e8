package com.torrator.qingyan.bean;

/**
 * Reply of the login captcha request: status 0 means the code was sent; message is shown otherwise.
 */
public class LoginResponseData {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
