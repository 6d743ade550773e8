/*
 * Response envelope: status code, message text and a typed result payload.
 */
package com.torrator.qingyan.network;

public class AMResponseData<T> {
    public int status;
    public String message;
    public T result;
}
