package jp.evralin.dandoliworks.view.common.util

import android.app.DatePickerDialog
import android.content.Context
import android.widget.TextView
import java.util.Calendar

/**
 * Date fields of the edit screens: the server's dates are "yyyy-MM-dd", a field shows "yyyy/MM/dd".
 * showDatePicker opens a picker on the field's date (today when the field shows none), writes the
 * chosen date into the field and hands it, as a server date, to the listener last given.
 */
class DateFieldHelpers {
    companion object {
        interface DateSelectionListener {
            fun onDateSelected(date: String)
        }

        private var listener: DateSelectionListener? = null

        /** "2024-03-05" (any time part after the day is dropped) -> ["2024", "03", "05"]; null or blank -> null. */
        fun splitDate(date: String?): List<String>? {
            if (date.isNullOrBlank()) return null
            return date.trim().split(" ")[0].split("-")
        }

        fun formatDate(year: Int, month: Int, day: Int): String = String.format("%d/%02d/%02d", year, month, day)

        fun toDisplayDate(year: Int, month: Int, day: Int): String = formatDate(year, month, day)

        /** The text of a date field as shown. */
        fun parseDisplayDate(text: String): String = text.trim()

        /** "2024/03/05" -> "2024-03-05". */
        fun toServerDate(displayDate: String): String = displayDate.replace('/', '-')

        fun showDatePicker(listener: DateSelectionListener) {
            this.listener = listener
        }

        fun showDatePicker(text: String, field: TextView, context: Context) {
            val shown = text.split("/").mapNotNull { it.trim().toIntOrNull() }
            val today = Calendar.getInstance()
            val (year, month, day) =
                if (shown.size >= 3) shown
                else listOf(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))
            listener = null
            DatePickerDialog(context, { _, y, m, d ->
                field.text = formatDate(y, m + 1, d)
                listener?.onDateSelected(toServerDate(formatDate(y, m + 1, d)))
            }, year, month - 1, day).show()
        }
    }
}
