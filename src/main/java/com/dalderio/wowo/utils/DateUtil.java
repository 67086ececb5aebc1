/*
 * Turns 'yyyy-MM-dd HH:mm:ss' timestamps into relative Chinese labels or a date-only string, and
 * returns an empty string whenever parsing fails.
 */
package com.dalderio.wowo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String getVagueTime(String date, String systemTime) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.CHINA);
			// Whole minutes, truncated: 150 minutes apart gives 2 hours, and a date later than
			// systemTime gives a negative count that lands in the first branch.
			long minutes = (format.parse(systemTime).getTime() - format.parse(date).getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 60 * 24) {
				return minutes / 60 + "小时前";
			}
			return minutes / (60 * 24) + "天前";
		} catch (Exception e) {
			return "";
		}
	}

	public static String getFormatDate(String date) {
		try {
			Date d = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(date);
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(d);
		} catch (Exception e) {
			return "";
		}
	}
}
