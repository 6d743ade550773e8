/*
 * Keeps a stack of reusable PooledTask objects. obtain pops the head, or builds a new task when
 * the list is empty; initWith then fills it. recycle clears the task and pushes it back on the
 * head, so the most recently returned task is handed out next.
 */
package com.torrator.qingyan.voice;

import java.util.LinkedList;

public class TaskPool {
    public final LinkedList<PooledTask> pool = new LinkedList<>();

    public class PooledTask implements Runnable {

        public Runnable   action;
        public long       delay;
        public boolean    cancelled = false;

        public static void resetItem(PooledTask item) {
            item.reset();
        }
        public PooledTask() {
        }

        public void cancel() {
            cancelled = true; // 标记为取消
        }

        public final void reset() {
            this.action = null;
            this.delay = 0;
            this.cancelled = false;
        }
        public PooledTask initWith(Runnable action, long delay) {
            this.action = action;
            this.delay = delay;
            this.cancelled = false; // 重置取消标志
            return this;
        }
        @Override
        public void run() {
            // The action is skipped after cancel() and when no action is set, so a recycled task
            // that was never re-initialised runs nothing.
            if (!cancelled && action != null) {
                action.run();
            }
        }
    }

    public PooledTask obtain() {
        return pool.isEmpty() ? new PooledTask() : pool.removeFirst();
    }

    public void recycle(PooledTask item) {
        PooledTask.resetItem(item);
        pool.addFirst(item); // 将对象加入池头
    }
}
