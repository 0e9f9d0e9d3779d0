package jp.evralin.dandoliworks.view.common.helpers;

import java.util.Calendar;
import java.util.Date;

public final class DateTruncator {
	/**
	 * Returns midnight of the same day in the device's default time zone; the input Date is left
	 * unchanged.
	 */
	public static final Date truncateToDay(Date $receiver) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime($receiver);
		// Clear hour of day, minute, second and millisecond
		calendar.set(11, 0);
		calendar.set(12, 0);
		calendar.set(13, 0);
		calendar.set(14, 0);
		Date time = calendar.getTime();
		return time;
	}
}
