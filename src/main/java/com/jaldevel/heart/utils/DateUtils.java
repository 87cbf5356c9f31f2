/*
 * Converts between Date and text and reads the clock. Each call builds its own SimpleDateFormat,
 * so no formatter is shared between threads.
 */
package com.jaldevel.heart.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** "yyyy-MM-dd HH:mm:ss" 格式的字符串转日期 */
	public static Date stringToDate(String date) throws ParseException {
		// Parses in the JVM's default time zone; any text after the seconds is ignored.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
	}

	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date getCurrentDateTime() {
		return new Date();
	}

	/** 当前时间的毫秒数 */
	public static long getCurrentUnixTime() {
		return System.currentTimeMillis();
	}
}
