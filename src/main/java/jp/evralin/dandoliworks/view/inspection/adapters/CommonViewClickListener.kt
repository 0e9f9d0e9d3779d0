/*
 * Opens a date picker for an inspection item's input date and sends the chosen date to the
 * adapter's listener with the item's other current fields. The tap is ignored while the keyboard
 * is visible, since it then only closes the keyboard. It is also ignored while a picker is already
 * showing or when the adapter is not editable. The adapter's isDatePickerShown flag is set before
 * the dialog opens and is cleared only by its dismiss listener.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.app.DatePickerDialog
import android.view.View
import android.widget.DatePicker
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.view.common.util.DateFieldHelpers
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil

/**
 * 共通ビューのクリックコールバック。
 */
internal class CommonViewClickListener(
    private val holder: InspectionItemAdapter.SheetViewHolder,
    private val adapter: InspectionItemAdapter,
    private val inlinedHolder: InspectionItemAdapter.SheetViewHolder,
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (adapter.isKeyboardVisible) {
            adapter.clearFocus(v)
            adapter.closeKeyBoard(v)
            return
        }
        if (adapter.isDatePickerShown) return
        if (!adapter.editable) return
        adapter.isDatePickerShown = true
        // input_date must be non-null, and splitDate must return parts in year, month, day order;
        // otherwise a !! throws.
        val date = DateFieldHelpers
            .splitDate(
                DateFormatUtil.DateFormatter.formatDate(
                    adapter.itemList[holder.adapterPosition].input_date!!,
                    holder.view.context.resources.getString(R.string.format_hyphen),
                ),
            )!!
        // DatePickerDialog months are zero-based, so the month is decremented here and incremented
        // again when formatting. For example, March opens as 2 and is written back as 03.
        val datePickerDialog = DatePickerDialog(
            inlinedHolder.view.context,
            DatePickerDialog.OnDateSetListener { _: DatePicker?, newYear: Int, newMonth: Int, newDay: Int ->
                adapter.listener?.onSave(
                    adapter.itemList[holder.adapterPosition].id,
                    adapter.itemList[holder.adapterPosition].checked,
                    adapter.itemList[holder.adapterPosition].value,
                    adapter.itemList[holder.adapterPosition].is_done,
                    String.format("%d-%02d-%02d", newYear, newMonth + 1, newDay),
                    adapter.itemList[holder.adapterPosition].enabled_documents,
                    adapter.itemList[holder.adapterPosition].enabled_description,
                    adapter.itemList[holder.adapterPosition].description,
                )
            },
            date[0].toInt(),
            date[1].toInt() - 1,
            date[2].toInt(),
        )
        datePickerDialog.setOnDismissListener { adapter.isDatePickerShown = false }
        datePickerDialog.show()
    }
}
