package com.mivilia.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting and parsing.
 */
public class DateUtil {

	public static String getDateTimeFormat(String pattern, Date date) {
		// Uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" (or milliseconds since the epoch, as JSON carries dates); null
	 * when the text is neither.
	 */
	public static Date getFormatDateLongTime(String time) {
		// All-digit text is always read as epoch milliseconds; too many digits throws
		// NumberFormatException, and a null time throws.
		if (time.matches("\\d+")) {
			return new Date(Long.parseLong(time));
		}
		return setStringToDate(time, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Parses the text with the pattern; null when it does not match.
	 */
	public static Date setStringToDate(String time, String pattern) {
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
			// rolls over instead of failing, and text after the match is ignored.
			return new SimpleDateFormat(pattern).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}
}
