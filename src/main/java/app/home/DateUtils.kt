/*
 * Wraps SimpleDateFormat and Calendar for formatting, parsing and same-day checks, all in the
 * device's default locale and time zone.
 */
package app.home

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    // 格式化日期
    @JvmStatic
    fun formatDate(date: Date, format: String): String {
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        return sdf.format(date)
    }

    // 判断两个时间戳是否在不同的天
    @JvmStatic
    fun isDifferentDay(time1: Long, time2: Long): Boolean {
        // Two timestamps count as the same day only if year and day-of-year both match locally;
        // e.g. 23:59 and 00:01 the next morning differ.
        val calendar1 = Calendar.getInstance().apply { timeInMillis = time1 }
        val day1 = calendar1.get(Calendar.YEAR) to calendar1.get(Calendar.DAY_OF_YEAR)

        val calendar2 = Calendar.getInstance().apply { timeInMillis = time2 }
        val day2 = calendar2.get(Calendar.YEAR) to calendar2.get(Calendar.DAY_OF_YEAR)

        return day1 != day2
    }

    /**
     * 将字符串解析为 Date 对象
     *
     * @param dateStr 日期时间字符串
     * @param format 日期时间格式
     * @return 对应的 Date 对象，解析失败时为 null
     */
    @JvmStatic
    fun parseDate(dateStr: String, format: String): Date? {
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        return try {
            // Returns null instead of throwing on unparseable text; an invalid format pattern
            // still throws from the constructor above.
            sdf.parse(dateStr)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }
}
