/*
 * Lets a long press on an empty text row toggle its done state after confirmation, saving the
 * result through the adapter listener.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.view.inspection.adapters.InspectionItemAdapter.SheetViewHolder
import kotlin.jvm.internal.Ref

/**
 * 未入力の項目を長押しした場合に完了状態を切り替える処理
 */
open class TextTypeLongClickListener(private val holder: SheetViewHolder, private val adapter: InspectionItemAdapter, private val isDone: Ref.ObjectRef<Boolean?>): View.OnLongClickListener {
  override fun onLongClick(view: View?): Boolean {
    if (!adapter.isKeyboardVisible) {
      // Only an untouched row qualifies: the input is empty, there is no stored description, and
      // it is not the case that documents are enabled with at least one present. For example,
      // enabled_documents true with an empty list qualifies, and so does enabled_documents null
      // with documents present.
      if (holder.input.text.isEmpty() && adapter.itemList[holder.adapterPosition].description.isNullOrEmpty() && !(adapter.itemList[holder.adapterPosition].enabled_documents == true && adapter.itemList[holder.adapterPosition].documents?.isNotEmpty() == true)) {
        adapter.clearFocus(view!!)
        // The message names the state being switched to; a null isDone counts as not done.
        val message = if (isDone.element == true) R.string.inspection_to_is_not_done else R.string.inspection_to_is_done

        AlertDialog.Builder(holder.view.context)
            .setMessage(holder.view.context.getString(message))
            .setPositiveButton(holder.view.context.resources.getString(R.string.common_ok), object : DialogInterface.OnClickListener {
              override fun onClick(img: DialogInterface, i: Int) {
                // Null or false becomes true, and true becomes false. The save sends checked and
                // description as null along with the current input text.
                isDone.element = if (isDone.element != null && isDone.element == true) false else true
                adapter.listener?.onSave(
                    inspectionResultId = adapter.itemList[holder.adapterPosition].id,
                    checked = null,
                    valueText = holder.input.text.toString(),
                    isDone = isDone.element,
                    date = adapter.itemList[holder.adapterPosition].input_date,
                    enabledDocuments = adapter.itemList[holder.adapterPosition].enabled_documents,
                    enabledDescription = adapter.itemList[holder.adapterPosition].enabled_description,
                    description = null
                )
              }
            })
            .setNegativeButton(holder.view.context.resources.getString(R.string.cancel), null)
            .show()

        // Returning true consumes the long press; the toggle itself waits for OK.
        return true
      }
    } else {
      // With the keyboard open, the press only drops focus and closes the keyboard.
      adapter.clearFocus(view!!)
      adapter.closeKeyBoard(view)

      return false
    }

    // A row that has content gets the same focus and keyboard clearing, and returning false
    // reports the long press as not consumed.
    adapter.clearFocus(view!!)
    adapter.closeKeyBoard(view)

    return false

  }
}
