package com.torrator.qingyan.data;

/**
 * An event posted on the EventBus; the action names what happened.
 */
public class BaseEvent {
    private final String action;

    public BaseEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
