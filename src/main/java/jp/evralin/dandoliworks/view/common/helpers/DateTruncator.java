/*
 * Returns a new Date set back to midnight of the same day, in the default time zone that
 * Calendar.getInstance uses; the input is not changed.
 */
package jp.evralin.dandoliworks.view.common.helpers;

import java.util.Calendar;
import java.util.Date;

public final class DateTruncator {
	public static final Date truncateToDay(Date $receiver) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime($receiver);
		// Clear hour of day, minute, second and millisecond
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
}
