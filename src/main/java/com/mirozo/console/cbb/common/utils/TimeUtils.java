/*
 * Formats dates and durations as text: fixed-pattern strings from a Date or an epoch-seconds
 * value, and a compact human-readable duration built from localized unit suffixes.
 */
package com.mirozo.console.cbb.common.utils;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class TimeUtils {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getDefaultFormat(Date date) {
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between threads; output uses the JVM's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_FORMAT);
        return sdf.format(date);
    }

    public static String HHMMddhhmmss(Date date) {
        // Fourteen digits, year through second, with no separators.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(date);
    }

    public static String getDefaultByTimestamp(long timestamp) {
        // 将时间戳转换为 LocalDateTime 对象
        Instant instant = Instant.ofEpochSecond(timestamp);
        // The argument is epoch seconds, not milliseconds, and is shown in the system default time
        // zone.
        LocalDateTime ldt = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());

        // 定义时间格式
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DEFAULT_FORMAT);

        // 格式化时间
        return formatter.format(ldt);
    }

    /**
     * Splits milliseconds into hours, minutes, seconds and leftover milliseconds, appending only
     * the non-zero parts, each with a suffix looked up by key. For example, 50389 gives 50 seconds
     * then 389 milliseconds. 3600500 gives 1 hour then 500 milliseconds, with minutes and seconds
     * skipped. Zero or a negative value yields an empty string.
     */
    public static String humanize(long ms) {
        int second = 1000;
        int minute = 60 * second;
        // 3,600,000 fits in an int; the divisions below run in long because rest is long.
        int hour = 60 * minute;

        StringBuilder time = new StringBuilder();
        long rest = ms;
        if (rest >= hour) {
            long h = rest / hour;
            time.append(String.format("%d%s", h, ResourceBundleUtils.getI18nStr("TIME_UNIT.H")));
            //h小时
            rest -= h * hour;
        }

        if (rest >= minute) {
            long m = rest / minute;
            time.append(String.format("%d%s", m, ResourceBundleUtils.getI18nStr("TIME_UNIT.M")));
            //m分
            rest -= m * minute;
        }

        if (rest >= second) {
            long s = rest / second;
            time.append(String.format("%d%s", s, ResourceBundleUtils.getI18nStr("TIME_UNIT.S")));
            //s秒
            rest -= s * second;
        }

        if (rest > 0) {
            time.append(String.format("%d%s", rest, ResourceBundleUtils.getI18nStr("TIME_UNIT.MS")));
        }

        return time.toString();
    }

    public static void main(String[] args) {
        // Prints the sample value 50389 ms, formatted, to standard output.
        System.out.println(humanize(50389));
    }
}
