package com.torrator.qingyan.data;

/**
 * A result named by its type, carrying the data that came back.
 */
public class ResultEvent<T> {
    private final String type;
    private final T data;

    public ResultEvent(String type, T data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
