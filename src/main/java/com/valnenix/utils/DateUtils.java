package com.valnenix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current date as sortable text for the database rows.
 */
public class DateUtils {
	// yyyy-MM-dd
	public static String getDefaultStringDate() {
		// Locale.US keeps ASCII digits under every device locale so the text sorts. A new
		// formatter is made per call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	// yyyy-MM-dd HH:mm:ss
	public static String getDefaultStringDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
