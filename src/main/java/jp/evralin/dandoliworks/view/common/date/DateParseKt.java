package jp.evralin.dandoliworks.view.common.date;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import jp.evralin.dandoliworks.view.common.helpers.DateParser;

public final class DateParseKt {

    /**
     *
     * @param pattern see {@link java.text.SimpleDateFormat}
     */
    public static final Date parse(String receiver, String pattern, TimeZone timeZone) throws ParseException {
        return DateParser.INSTANCE.parseDate(receiver, pattern, timeZone);
    }

    /**
     * Parses against the display pattern, never the storage pattern, so yyyyMMdd expects dashed
     * text of the form yyyy-MM-dd.
     */
    public static final Date parse(String receiver, DateFormat2 pattern, TimeZone timeZone) throws ParseException {
        return parse(receiver, pattern.getDisplayPattern(), timeZone);
    }

    /**
     * Default-argument bridge: bit 2 of mask set means the time zone was omitted and null is used.
     */
    public static Date parse$default(String receiver, DateFormat2 pattern, TimeZone timeZone, int mask, Object marker) throws ParseException {
        // Only the time zone can be defaulted; marker and all other mask bits are ignored.
        return parse(receiver, pattern, (mask & 2) != 0 ? (TimeZone) null : timeZone);
    }
}
