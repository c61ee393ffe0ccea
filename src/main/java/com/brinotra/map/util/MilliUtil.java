/*
 * Converts counts of seconds, minutes, hours, days or weeks to milliseconds.
 */
package com.brinotra.map.util;

/**
 * 毫秒
 *
 */
public class MilliUtil {
    private static final long KOneSecond = 1000;
    private static final long KOneMinute = 60000;
    private static final long KOneHour = 3600000;
    private static final long KOneDay = 86400000;
    private static final long KOneWeek = 604800000;

    public static long seconds(int seconds) {
        return seconds * KOneSecond;
    }

    public static long minutes(int minutes) {
        return minutes * KOneMinute;
    }

    public static long hours(int hours) {
        return hours * KOneHour;
    }

    public static long days(int days) {
        return days * KOneDay;
    }

    /**
     * The int argument is promoted to long before multiplying, so weeks(4000) gives
     * 2,419,200,000,000 without int overflow.
     */
    public static long weeks(int weeks) {
        return weeks * KOneWeek;
    }
}
