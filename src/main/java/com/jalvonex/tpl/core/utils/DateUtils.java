/* Times of the cloud rows and of the notification. */
package com.jalvonex.tpl.core.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/** The forms the cloud store writes its times in: its create_at stamps, and plain date-times. */
	private static final String[] SERVER_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd HH:mm:ss"};

	/** The server time in milliseconds, or 0 where the text is in none of the server's forms. */
	public static long parseTime(String time) {
		if (time != null) {
			for (String pattern : SERVER_PATTERNS) {
				Date date = new SimpleDateFormat(pattern).parse(time, new ParsePosition(0));
				if (date != null) {
					return date.getTime();
				}
			}
		}
		return 0;
	}

	public static String formatNow(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
