package com.torrator.qingyan;

import com.torrator.qingyan.ForegroundMonitor.ForegroundState;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听器注册管理类
 * Manages a set of ForegroundMonitor.ForegroundState listeners and allows for adding, removing, and notifying those listeners.
 */
public abstract class ListenerRegistry {

    // 监听者容器
    public static final CopyOnWriteArrayList<ForegroundState> listeners = new CopyOnWriteArrayList<>();

    /**
     * 注册监听者
     * @param listener 前后台监听者
     */
    public static void addListener(ForegroundState listener) {
        // Null and duplicate registrations are ignored, so each listener gets at most one call per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 通知监听者
     */
    public static void notifyBackground() {
        // CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove listeners
        // while being notified without a ConcurrentModificationException.
        for (ForegroundState listener : listeners) {
            listener.onBackground();
        }
    }

    /**
     * 通知监听者
     */
    public static void notifyForeground() {
        for (ForegroundState listener : listeners) {
            listener.onForeground();
        }
    }

    /**
     * 移除监听者
     * @param listener 前后台监听者
     */
    public static void removeListener(ForegroundState listener) {
        listeners.remove(listener);
    }

}
