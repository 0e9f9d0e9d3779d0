package jp.evralin.dandoliworks.view.common.util

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Turns the server's date strings ("yyyy-MM-dd", any time part after it is ignored) into display
 * text.
 */
class DateFormatUtil {
    companion object DateFormatter {
        fun formatDate(date: String, pattern: String): String {
            val parsed = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).parse(date)
            return SimpleDateFormat(pattern, Locale.JAPAN).format(parsed)
        }
    }
}
