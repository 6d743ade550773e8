/*
 * Provides small time helpers: classifying the current local hour into a part of day, formatting
 * durations and second-based timestamps, and replacing a timestamp's second-to-last digit with a
 * check digit. The timestamp formatter is one shared static instance that uses the device's
 * default locale and time zone.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtils {
    // 时间时段枚举
    public enum TimeOfDay {
        MORNING,
        AFTERNOON,
        EVENING;


    }
    
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    
    /** 获取当前所处的时段
     * @return MORNING、AFTERNOON 或 EVENING
     */
    public static TimeOfDay currentTimeOfDay() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Hours 6–11 are morning, 12–17 afternoon, and all others, including 0–5, evening; e.g.
        // 5:30 gives EVENING.
        if (hour >= 6 && hour < 12) {
            return TimeOfDay.MORNING;
        } else if (hour >= 12 && hour < 18) {
            return TimeOfDay.AFTERNOON;
        } else {
            return TimeOfDay.EVENING;
        }
    }
    
    /** 毫秒格式为 XX分XX秒
     * @param timeInMilliseconds duration
     * @return 格式化后的字符串
     */
    public static String formatDuration(long timeInMilliseconds) {
        // Truncates to whole seconds; the minutes count the whole call: 3,725,000 ms is 3725 s, shown as "62分5秒".
        long millis = timeInMilliseconds / 1000;
        long seconds = millis % 60;
        long minutes = millis / 60;
        long hours = (millis / 3600);
        return String.format("%d分%d秒", minutes, seconds);
    }
    
    /** 格式化时间戳（秒）
     * @param timestamp 时间戳
     * @return string
     */
    public static String formatTimestamp(long timestamp) {
        // Input is in seconds since the epoch; multiplying by 1000 gives the milliseconds Date
        // expects, e.g. 60 becomes 60000.
        long timeMillis = timestamp * 1000;
        Date date = new Date(timeMillis);
        return dateFormat.format(date);
    }
    
    /** 用去掉倒数第二位后各位数字之和的个位替换倒数第二位 */
    public static String appendCheckDigit(long timestamp) {
        String numberStr = String.valueOf(timestamp);
        int length = numberStr.length();

        // A single-digit value, e.g. 7, has no second-to-last digit and is returned unchanged.
        if (length < 2) {
            return numberStr;
        }

        // E.g. 1234: deleting index 2 gives "124", whose digit sum is 7, and inserting 7 at index
        // 2 gives "1274".
        StringBuilder sb = new StringBuilder(numberStr);
        sb.deleteCharAt(length - 2);

        String modifiedNumberStr = sb.toString();
        char[] digits = modifiedNumberStr.toCharArray();
        int sum = 0;
        for (char digit : digits) {
            sum += Character.getNumericValue(digit);
        }
        int checkDigit = sum % 10;
        // length - 2 is the original second-to-last position, so the new digit lands where the
        // removed one was.
        sb.insert(length - 2, checkDigit);
        
        return sb.toString();
    }
}
