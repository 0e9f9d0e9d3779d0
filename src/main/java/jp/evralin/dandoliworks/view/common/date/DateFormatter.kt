/*
 * Formats a Date with an English-locale SimpleDateFormat and uppercases the result; the
 * DateFormat2 overload passes its displayPattern.
 */
package jp.evralin.dandoliworks.view.common.date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.formatDate(format: DateFormat2): String {
    return formatDate(format.displayPattern)
}

fun Date.formatDate(format: String): String {
    return SimpleDateFormat(format, Locale.ENGLISH).format(this).toUpperCase(Locale.getDefault())
}
