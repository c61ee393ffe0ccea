/*
 * Static helpers that parse date strings with SimpleDateFormat and split the gap between two Date
 * values into whole days, hours, minutes and seconds. Each parsing call builds its own formatter,
 * so no formatter instance is shared between callers or threads.
 */
package com.garravio.brinotra.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 比较两个时间（格式 yyyy-MM-dd HH:mm:ss）：date1 晚于 date2 返回 1，早于返回 0，相等返回 2。
	 * 无法解析时返回 0。
	 */
	public static int compare_date(String date1, String date2) {
		SimpleDateFormat df = new SimpleDateFormat(FORMAT);
		try {
			long t1 = df.parse(date1).getTime();
			long t2 = df.parse(date2).getTime();
			if (t1 > t2) {
				return 1;
			} else if (t1 < t2) {
				return 0;
			}
			return 2;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 按格式把字符串转成日期，无法解析时返回 null。
	 */
	public static Date getFormatString2Date(String date, String format) {
		try {
			return new SimpleDateFormat(format).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 从 begin 到 end 相差的 {天, 时, 分, 秒}；end 早于 begin 时全为 0。
	 */
	public static int[] getDayHourMinutes(Date begin, Date end) {
		// Integer division drops leftover milliseconds, so a gap of 1999 ms counts as 1 second.
		long seconds = (end.getTime() - begin.getTime()) / 1000;
		if (seconds < 0) {
			seconds = 0;
		}
		// Example: 90061 seconds gives 1 day (90061 / 86400), then 3661 left gives 1 hour, 61 %
		// 3600 / 60 gives 1 minute and 90061 % 60 gives 1 second.
		int day = (int) (seconds / (24 * 3600));
		int hour = (int) (seconds % (24 * 3600) / 3600);
		int minute = (int) (seconds % 3600 / 60);
		int second = (int) (seconds % 60);
		return new int[] { day, hour, minute, second };
	}
}
