/*
 * Handles a tap on an inspection item's checkbox. When the adapter reports the keyboard as
 * visible, the tap only closes it; otherwise it flips the checked flag in the Ref shared with the
 * holder and passes it to the adapter's listener, along with the item's current date, enabled
 * flags and description.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.view.View
import kotlin.jvm.internal.Ref

/**
 * チェックボックスのクリックコールバック。
 */
internal class CheckBoxClickListener(
    private val holder: InspectionItemAdapter.SheetViewHolder,
    private val checked: Ref.ObjectRef<Boolean?>,
    private val adapter: InspectionItemAdapter,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // clearFocus runs before the keyboard check, so it happens on every tap, including a tap
        // that only closes the keyboard.
        adapter.clearFocus(v)
        if (adapter.isKeyboardVisible) {
            adapter.closeKeyBoard(v)
            return
        }
        // Toggles the holder-shared flag before saving; a null flag counts as unchecked.
        checked.element = checked.element != true
        // The value and done arguments are passed as null.
        adapter.listener?.onSave(
            adapter.itemList[holder.adapterPosition].id,
            checked.element,
            null,
            null,
            adapter.itemList[holder.adapterPosition].input_date,
            adapter.itemList[holder.adapterPosition].enabled_documents,
            adapter.itemList[holder.adapterPosition].enabled_description,
            adapter.itemList[holder.adapterPosition].description,
        )
    }
}
