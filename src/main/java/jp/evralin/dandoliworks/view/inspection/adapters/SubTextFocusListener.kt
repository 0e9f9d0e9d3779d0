/*
 * Saves the supplementary text when its field loses focus and keeps the adapter's keyboard state
 * in step.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.view.View
import jp.evralin.dandoliworks.view.common.helpers.KeyboardHelper
import jp.evralin.dandoliworks.view.inspection.adapters.InspectionItemAdapter.SheetViewHolder

/**
 * 補足メッセージフォーカス処理
 */
class SubTextFocusListener(private val holder: SheetViewHolder, private val adapter: InspectionItemAdapter): View.OnFocusChangeListener {
  override fun onFocusChange(view: View?, isFocus: Boolean) {
    if (!isFocus) {
      // The item's stored values are saved with the field's current text as the description and
      // isDone forced to false, and then the keyboard is closed.
      adapter.listener?.onSave(
          inspectionResultId = adapter.itemList[holder.adapterPosition].id,
          checked = adapter.itemList[holder.adapterPosition].checked,
          valueText = adapter.itemList[holder.adapterPosition].value,
          isDone = false,
          date = adapter.itemList[holder.adapterPosition].input_date,
          enabledDocuments = adapter.itemList[holder.adapterPosition].enabled_documents,
          enabledDescription = adapter.itemList[holder.adapterPosition].enabled_description,
          description = holder.subText.text.toString()
      )

      // キーボードを閉じる
      adapter.closeKeyBoard(view!!)
    }

    // An observer is registered on every focus change, whether focus is gained or lost. When the
    // keyboard hides, it clears focus from the row. Every change updates isKeyboardVisible, which
    // the click listeners check first, and notifies the adapter listener.
    KeyboardHelper.observeKeyboardVisibility(object : KeyboardHelper.KeyboardVisibilityListener {
      override fun onVisibilityChanged(visible: Boolean) {
        if (!visible) adapter.clearFocus(holder.view)

        adapter.isKeyboardVisible = visible
        adapter.listener?.onKeyboardVisible(visible)
      }
    }, view)
  }
}
