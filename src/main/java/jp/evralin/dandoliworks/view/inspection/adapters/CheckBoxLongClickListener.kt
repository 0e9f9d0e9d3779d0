/*
 * Handles a long press on an inspection item's checkbox by offering to flip the item's done state.
 * The press first closes the keyboard if it is visible, then applies the eligibility rule. For an
 * eligible item it shows a confirmation dialog, and only the OK button changes the shared isDone
 * Ref and sends it to the adapter's listener. Returning true consumes the press; returning false
 * leaves it to the view's default handling.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.view.View
import androidx.appcompat.app.AlertDialog
import jp.evralin.dandoliworks.R
import kotlin.jvm.internal.Ref

/**
 * チェックボックスのロングクリックコールバック。
 */
internal class CheckBoxLongClickListener(
    private val holder: InspectionItemAdapter.SheetViewHolder,
    private val checked: Ref.ObjectRef<Boolean?>,
    private val isDone: Ref.ObjectRef<Boolean?>,
    private val adapter: InspectionItemAdapter,
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        if (adapter.isKeyboardVisible) adapter.closeKeyBoard(v)
        // An item can be marked done here only if it is unchecked and has neither a description
        // nor any documents. A null checked counts as unchecked.
        if (checked.element != true) {
            val descriptionEmpty =
                adapter.itemList[holder.adapterPosition].description.isNullOrEmpty()
            // Documents count as empty when documents are disabled for the item, even if the list
            // has entries. The !! is reached only after the null check.
            val docsEmpty = !adapter.itemList[holder.adapterPosition].enabled_documents ||
                adapter.itemList[holder.adapterPosition].documents == null ||
                adapter.itemList[holder.adapterPosition].documents!!.isEmpty()
            if (descriptionEmpty && docsEmpty) {
                adapter.clearFocus(v)
                AlertDialog
                    .Builder(holder.view.context)
                    .setMessage(
                        if (isDone.element == true) {
                            holder.view.context.getString(
                                R.string.inspection_to_is_not_done,
                            )
                        } else {
                            holder.view.context.getString(R.string.inspection_to_is_done)
                        },
                    ).setPositiveButton(
                        holder.view.context.resources.getString(
                            R.string.common_ok,
                        ),
                    ) { _, _ ->
                        // 完了状態を反転する（未設定の場合は完了にする）
                        isDone.element = isDone.element == null || isDone.element != true
                        // Checked, value and description are passed as null, so only the new done
                        // state is sent, with the unchanged date and enabled flags.
                        adapter.listener?.onSave(
                            adapter.itemList[holder.adapterPosition].id,
                            null,
                            null,
                            isDone.element,
                            adapter.itemList[holder.adapterPosition].input_date,
                            adapter.itemList[holder.adapterPosition].enabled_documents,
                            adapter.itemList[holder.adapterPosition].enabled_description,
                            null,
                        )
                    }.setNegativeButton(
                        holder.view.context.resources.getString(
                            R.string.cancel,
                        ),
                        null,
                    ).show()
                return true
            }
        }
        // Checked items and items with a description or documents get no dialog and fall through
        // to here.
        return false
    }
}
