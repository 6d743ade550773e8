package com.torrator.qingyan.data;

/**
 * Tells an agent page which kind of session to open: the event name, a type and its data string.
 */
public class DataEvent implements Cloneable {
    private final String name;
    private final String data;
    private final int type;

    public DataEvent(String name, String data, int type) {
        this.name = name;
        this.data = data;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    @Override
    public DataEvent clone() {
        return new DataEvent(name, data, type);
    }
}
