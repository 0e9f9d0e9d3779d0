/*
 * Parses date text into a Date through a single shared INSTANCE.
 */
package jp.evralin.dandoliworks.view.common.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateParser {
	public static final DateParser INSTANCE;

	private final TimeZone tokyoTimeZone() {
		return TimeZone.getTimeZone("Asia/Tokyo");
	}

	public final Date parseDate(String string, String format, TimeZone timeZone) throws ParseException {
		// A new formatter on each call keeps SimpleDateFormat's mutable state out of the shared
		// instance. Locale.US fixes how month and day names are read, whatever the device locale.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
		simpleDateFormat.setTimeZone(timeZone != null ? timeZone : tokyoTimeZone());
		return simpleDateFormat.parse(string);
	}

	private DateParser() {
	}

	static {
		DateParser instance = new DateParser();
		INSTANCE = instance;
	}
}
