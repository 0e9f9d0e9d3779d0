/*
 * Lets a long press on an item's toggle flip its done state after a confirmation dialog. This only
 * happens for rows with no toggle value, no description, and either documents disabled or none
 * attached. The current isDone picks the dialog message, and confirming inverts isDone in the Ref
 * and saves the row with null text and description. Returning true consumes the press so the
 * normal tap handler does not run.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.view.View
import androidx.appcompat.app.AlertDialog
import jp.evralin.dandoliworks.R
import kotlin.jvm.internal.Ref

class InspectionItemToggleLongClickListener(
    private val holder: InspectionItemAdapter.SheetViewHolder,
    private val toggleType: Ref.ObjectRef<String?>,
    private val isDone: Ref.ObjectRef<Boolean?>,
    private val adapter: InspectionItemAdapter
) :
    View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        // The safe-call comparison is true when toggleType is null or empty; a set toggle value or
        // any description makes the press fall through to return false.
        if (toggleType.element?.isEmpty() != false && adapter.itemList[holder.adapterPosition].description.isNullOrEmpty()
        ) {
            // 画像ありの場合はスキップ
            if (!adapter.itemList[holder.adapterPosition].enabled_documents || (adapter.itemList[holder.adapterPosition].documents?.isNotEmpty() != true)) {
                // Toggleの長押しで点検済みを切り替える
                adapter.clearFocus(view)
                if (adapter.isKeyboardVisible) {
                    adapter.closeKeyBoard(view)
                }
                AlertDialog.Builder(holder.view.context)
                    .setMessage(
                        holder.view.context.getString(
                            if (isDone.element == true) R.string.inspection_to_is_not_done else R.string.inspection_to_is_done
                        )
                    )
                    .setPositiveButton(
                        holder.view.context.resources.getString(R.string.common_ok)
                    ) { dialog, id ->
                        this.isDone.element = this.isDone.element == null || this.isDone.element != true
                        // The row is looked up again when OK is pressed, using the holder's
                        // position at that time rather than at the long press.
                        adapter.listener?.onSave(
                            adapter.itemList[holder.adapterPosition].id,
                            null,
                            null,
                            this.isDone.element,
                            adapter.itemList[holder.adapterPosition].input_date,
                            adapter.itemList[holder.adapterPosition].enabled_documents,
                            adapter.itemList[holder.adapterPosition].enabled_description,
                            null
                        )
                    }
                    .setNegativeButton(
                        holder.view.context.resources.getString(R.string.cancel),
                        null
                    )
                    .show()
                return true
            }
        }
        return false
    }
}
