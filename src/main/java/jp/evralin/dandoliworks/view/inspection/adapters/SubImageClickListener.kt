/*
 * Reacts to the image button in the row dialog by flipping the shared image flag and then saving.
 * When the flip turns the image off and the item already has at least one document, a confirmation
 * dialog is shown, with its buttons handled by SubImageToggleListener and SubImageSaveListener.
 * Otherwise saveSubImage runs at once.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.view.View
import androidx.appcompat.app.AlertDialog
import jp.evralin.dandoliworks.R

/**
 * 補足画像クリック処理
 */
class SubImageClickListener(val outer: SheetItemClickListener, private val dialog: AlertDialog): View.OnClickListener {
  override fun onClick(v: View?) {
    // The flag changes before any confirmation is shown.
    outer.isShowSubImageView.element = !outer.isShowSubImageView.element
    if (!outer.isShowSubImageView.element) {
      val documents = outer.adapter.itemList[outer.holder.adapterPosition].documents
      if (documents!!.size >= 1) {
        AlertDialog.Builder(outer.holder.view.context)
          .setTitle(outer.holder.view.context.resources.getString(R.string.inspection_dell_sub_image_title))
          .setMessage(outer.holder.view.context.resources.getString(R.string.inspection_dell_sub_item_message))
          .setNegativeButton(outer.holder.view.context.resources.getString(R.string.cancel), SubImageToggleListener(this))
          .setPositiveButton(outer.holder.view.context.resources.getString(R.string.common_ok), SubImageSaveListener(this))
          .create().show()
      } else {
        outer.saveSubImage()
      }
    } else {
      outer.saveSubImage()
    }

    // The row dialog is closed on every path, even while the confirmation is still showing.
    dialog.dismiss()
  }
}
