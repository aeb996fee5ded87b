/*
 * Converts stored times and dates into display text. Times may be epoch seconds or clock strings,
 * dates are stored as yyyy-MM-dd, and all output uses the device locale. Unparsable input comes
 * back unchanged and empty input gives "".
 */
package com.dralatix.utility;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeExtensions {

	private static final String DEFAULT_TIME_FORMAT = "h:mm a";
	/**
	 * The form dates are stored in, e.g. "2014-05-21".
	 */
	private static final String STORED_DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Formats a timestamp in seconds, e.g. 0 with "h:mm a" gives the local time of the epoch.
	 */
	public static String formatTime(long epochSeconds, String pattern) {
		// The multiplication is done in long, so large second values do not overflow before
		// becoming milliseconds.
		return formatTime(new Date(epochSeconds * 1000L), pattern);
	}

	/**
	 * Formats a timestamp in seconds as a time such as "9:05 AM".
	 */
	public static String formatTime(long epochSeconds) {
		return formatTime(epochSeconds, DEFAULT_TIME_FORMAT);
	}

	/**
	 * The stored time is either a timestamp in seconds or a clock time such as "09:05:00"; both
	 * give a time such as "9:05 AM". Other text is returned unchanged, and null gives "".
	 */
	public static String formatTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		try {
			// A numeric string is taken as epoch seconds, e.g. "1400000000" formats that instant;
			// surrounding spaces are trimmed first.
			return formatTime(Long.parseLong(time.trim()));
		} catch (NumberFormatException e) {
			// parse reads only the "HH:mm" prefix, so "09:05:00" parses as 09:05 and gives "9:05
			// AM"; the trailing seconds are ignored.
			return convertDateStringFormat(time, "HH:mm", DEFAULT_TIME_FORMAT);
		}
	}

	public static String formatTime(Date date, String pattern) {
		// A new formatter per call, since SimpleDateFormat instances are not thread-safe.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * Formats a stored yyyy-MM-dd date with the output pattern.
	 */
	public static String formatDateString(String date, String outputPattern) {
		return convertDateStringFormat(date, STORED_DATE_FORMAT, outputPattern);
	}

	/**
	 * Text that does not parse with the input pattern is returned unchanged; null gives "".
	 */
	public static String convertDateStringFormat(String date, String inputPattern, String outputPattern) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		try {
			// Input is parsed in Locale.US so stored digits and month names read the same on every
			// device; only the output follows the device language.
			Date parsed = new SimpleDateFormat(inputPattern, Locale.US).parse(date);
			return new SimpleDateFormat(outputPattern, Locale.getDefault()).format(parsed);
		} catch (ParseException e) {
			return date;
		}
	}

}
