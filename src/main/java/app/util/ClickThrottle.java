/*
 * Both methods read and update the same lastActionTime, so an allowed call to either one restarts
 * the window for both.
 */
package app.util;

/**
 * 通用防快速连续点击节流工具类
 */
public abstract class ClickThrottle {

    public static long lastActionTime = 0;

    /**
     * 判断当前操作是否需要节流（1秒内）
     * @return true 表示需要节流（不能执行），false 表示可以执行
     */
    public static boolean isThrottled() {
        long currentTime = System.currentTimeMillis();
        // Throttled calls leave the timestamp alone, so the window counts from the last allowed
        // call. The first call always passes because the timestamp starts at 0. After a pass at 0,
        // a call at 700 ms is rejected here but allowed by isThrottledShort.
        if (currentTime - lastActionTime < 1000) {
            return true;
        }
        lastActionTime = currentTime;
        return false;
    }

    /**
     * 判断当前操作是否需要节流（500毫秒内）
     * @return true 表示需要节流（不能执行），false 表示可以执行
     */
    public static boolean isThrottledShort() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastActionTime < 500) {
            return true;
        }
        lastActionTime = currentTime;
        return false;
    }
}
