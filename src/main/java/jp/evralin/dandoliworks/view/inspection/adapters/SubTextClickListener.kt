/*
 * Reacts to the text button in the row dialog by turning the supplementary text on or off through
 * the shared flag and saveSubText.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.view.View
import androidx.appcompat.app.AlertDialog
import jp.evralin.dandoliworks.R

/**
 * 補足メッセージクリック処理
 */
class SubTextClickListener(val outer: SheetItemClickListener, private val dialog: AlertDialog): View.OnClickListener {
  override fun onClick(v: View?) {
    if (outer.isShowSubTextView.element) {
      val text = outer.holder.subText.text.toString()
      // Removing typed text needs confirmation: the row dialog is closed here, and the return
      // skips the shared dismiss below.
      if (text.isNotEmpty()) {
        dialog.dismiss()
        AlertDialog.Builder(outer.holder.view.context)
            .setTitle(outer.holder.view.context.resources.getString(R.string.inspection_dell_sub_text_title))
            .setMessage(outer.holder.view.context.resources.getString(R.string.inspection_dell_sub_item_message))
            .setNegativeButton(outer.holder.view.context.resources.getString(R.string.cancel), SubTextCancelListener)
            .setPositiveButton(outer.holder.view.context.resources.getString(R.string.common_ok), SubTextConfirmListener(this))
            .show()
        return
      } else {
        // Empty text is removed at once by saving null.
        outer.isShowSubTextView.element = false
        outer.saveSubText(null)
      }
    } else {
      outer.isShowSubTextView.element = true
      // Turning the text on saves the item's stored description, which may be null.
      val index = outer.adapter.itemList[outer.holder.adapterPosition].description
      outer.saveSubText(index)
    }

    dialog.dismiss()
  }
}
