/*
 * Handles a tap on an inspection item's toggle: the tap first drops focus, and if the keyboard is
 * up it only closes it; otherwise it advances the toggle value one step and saves the row with the
 * new value.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.view.View
import kotlin.jvm.internal.Ref

class InspectionItemToggleClickListener(
    private val holder: InspectionItemAdapter.SheetViewHolder,
    private val toggleType: Ref.ObjectRef<String?>,
    private val isDone: Ref.ObjectRef<Boolean?>,
    private val adapter: InspectionItemAdapter
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        adapter.clearFocus(view)
        if (adapter.isKeyboardVisible) {
            adapter.closeKeyBoard(view)
        } else {
            // Cycle is null or "" → "1" → "2" → "0" → null, so for example "1" becomes "2"; any
            // other value stays as it is but is still saved.
            toggleType.element = when (toggleType.element) {
                "" -> "1"
                null -> {
                    "1"
                }
                "0" -> {
                    null
                }
                "1" -> {
                    "2"
                }
                "2" -> {
                    "0"
                }
                else -> {
                    toggleType.element
                }
            }
            // The toggle value goes into the text slot of onSave, with isDone passed through
            // unchanged.
            adapter.listener?.onSave(
                adapter.itemList[holder.adapterPosition].id,
                null,
                toggleType.element,
                isDone.element,
                adapter.itemList[holder.adapterPosition].input_date,
                adapter.itemList[holder.adapterPosition].enabled_documents,
                adapter.itemList[holder.adapterPosition].enabled_description,
                adapter.itemList[holder.adapterPosition].description
            )
        }
    }
}
