package jp.evralin.dandoliworks.view.common.util

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Turns the server's date strings into display text: "yyyy-MM-dd", or "yyyy-MM-dd HH:mm[:ss]"
 * whose time is kept (seconds are dropped), formatted with the given pattern; slashes are read
 * as hyphens, so an upload the document list shows before it is sent (dated in the app's own
 * "yyyy/MM/dd HH:mm") reads too. The callers name
 * the same conversion formatDate, format and convert; Java callers reach it through the static
 * field formatter.
 */
class DateFormatUtil {
    companion object DateFormatter {
        @JvmField
        val formatter: DateFormatter = this

        fun formatDate(date: String, pattern: String): String {
            val serverPattern = if (date.length > 10) "yyyy-MM-dd HH:mm" else "yyyy-MM-dd"
            val parsed = SimpleDateFormat(serverPattern, Locale.JAPAN).parse(date.replace('/', '-'))
            return SimpleDateFormat(pattern, Locale.JAPAN).format(parsed)
        }

        fun format(date: String, pattern: String): String = formatDate(date, pattern)

        fun convert(date: String, pattern: String): String = formatDate(date, pattern)

        operator fun invoke(date: String, pattern: String): String = formatDate(date, pattern)
    }
}
