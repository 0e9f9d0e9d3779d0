package jp.evralin.dandoliworks.view.common.util

import android.app.DatePickerDialog
import android.content.Context
import android.widget.TextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Date fields of the edit and search screens: they show a date as "yyyy年M月d日" and send it to
 * the server as "yyyy-MM-dd". The picker starts from the date a field shows (either form; today
 * when it shows none), writes the picked date into the field in the display form and hands the
 * server form to the listener set last.
 */
class DateFieldHelpers {
    companion object {
        interface DateSelectionListener {
            fun onDateSelected(date: String)
        }

        private const val DISPLAY = "yyyy年M月d日"
        private const val SERVER = "yyyy-MM-dd"

        val instance: Companion
            get() = this

        private var listener: DateSelectionListener? = null

        fun setListener(listener: DateSelectionListener) {
            this.listener = listener
        }

        /** "yyyy-MM-dd" (a time part after it is left out) as [year, month, day]; null for no date. */
        fun splitDate(date: String?): List<String>? {
            if (date.isNullOrEmpty()) return null
            return date.substringBefore(" ").split("-")
        }

        fun toDisplayDate(year: Int, month: Int, day: Int): String = "${year}年${month}月${day}日"

        fun formatDate(year: Int, month: Int, day: Int): String = toDisplayDate(year, month, day)

        /** The server form shown in the display form; null for no date. */
        fun toJapaneseFormat(date: String?): String? {
            val ymd = splitDate(date) ?: return null
            return toDisplayDate(ymd[0].toInt(), ymd[1].toInt(), ymd[2].toInt())
        }

        /** A field's text in the display form (without surrounding blanks); other text as it is. */
        fun parseDisplayDate(text: String): String = text.trim()

        fun toServerDate(displayDate: String): String {
            val parsed = SimpleDateFormat(DISPLAY, Locale.JAPAN).parse(displayDate)
            return SimpleDateFormat(SERVER, Locale.JAPAN).format(parsed)
        }

        fun showDatePicker(current: String?, target: TextView, context: Context) {
            val calendar = Calendar.getInstance()
            for (pattern in arrayOf(DISPLAY, SERVER)) {
                try {
                    calendar.time = SimpleDateFormat(pattern, Locale.JAPAN).parse(current ?: break)
                    break
                } catch (e: ParseException) {
                }
            }
            DatePickerDialog(context, { _, year, month, day ->
                target.text = toDisplayDate(year, month + 1, day)
                listener?.onDateSelected(String.format(Locale.JAPAN, "%d-%02d-%02d", year, month + 1, day))
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
    }
}
