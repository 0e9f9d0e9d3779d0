/*
 * Handles a tap on an inspection row by opening a dialog of supplementary actions for that row's
 * item. If the adapter reports the keyboard open, the tap only closes the keyboard, and a finished
 * item ignores the tap. Otherwise the dialog offers an image button and a text button. Each button
 * is hidden when the item requires that kind of supplement, and is otherwise labelled add or
 * delete from a shared Ref flag. The image button is wired to SubImageClickListener and the text
 * button to SubTextClickListener. Both read this listener's holder, adapter, flags and save
 * callbacks, and both dismiss the dialog.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.view.inspection.adapters.InspectionItemAdapter.SheetViewHolder
import kotlin.jvm.internal.Ref

/**
 * 項目クリック処理
 */
open class SheetItemClickListener(val holder: SheetViewHolder, val saveSubImage: () -> Unit, val saveSubText: (text: String?) -> Unit, val adapter: InspectionItemAdapter, val isShowSubTextView: Ref.BooleanRef, val isShowSubImageView: Ref.BooleanRef): View.OnClickListener {
  override fun onClick(view: View?) {
    // While the keyboard is open, the tap is used only to close it, so a tap made right after
    // typing never opens the dialog.
    if (adapter.isKeyboardVisible) {
      adapter.closeKeyBoard(view!!)

      return
    }

    // Done items open nothing; a null is_done counts as not done.
    if (adapter.itemList[holder.adapterPosition].is_done != null && adapter.itemList[holder.adapterPosition].is_done == true) return
    val inflater = view!!.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val layout = inflater.inflate(R.layout.inspection_select_dialog, null)
    val builder = AlertDialog.Builder(view.context)
        .setView(layout)
        .setNegativeButton(view.context.getString(R.string.cancel), null)
    // show() returns the displayed dialog, which is handed to both button listeners so they can
    // dismiss it.
    val dialog = builder.show()

    // 添付ファイルの補足が必須の場合、ボタン自体は表示しない
    if (adapter.itemList[holder.adapterPosition].is_require_document) {
      val button: TextView? = layout.findViewById(R.id.sub_image_button)
      button!!.visibility = View.GONE
      val divider: View? = layout.findViewById(R.id.sub_image_divider)
      divider!!.visibility = View.GONE
    } else {
      val button: TextView? = layout.findViewById(R.id.sub_image_button)
      // The label follows the shared flag: while the image supplement is on, the button offers
      // deletion in the highlight color, otherwise it offers addition in the default color.
      if (isShowSubImageView.element) {
        button?.text = view.context.resources.getString(R.string.inspection_dell_sub_image)
        button?.setTextColor(ContextCompat.getColor(view.context, R.color.DndHighLight))
      } else {
        button?.text = view.context.resources.getString(R.string.inspection_add_sub_image)
      }

      button!!.setOnClickListener(SubImageClickListener(this, dialog))
    }

    // 補足メッセージが必須の場合、ボタン自体は表示しない
    if (adapter.itemList[holder.adapterPosition].is_require_description) {
      val button: TextView? = layout.findViewById(R.id.sub_text_button)
      button!!.visibility = View.GONE
      val divider: View? = layout.findViewById(R.id.sub_text_divider)
      divider!!.visibility = View.GONE
    } else {
      val button: TextView? = layout.findViewById(R.id.sub_text_button)
      // Labelled the same way as the image button, but driven by the text flag.
      if (isShowSubTextView.element) {
        button?.text = view.context.resources.getString(R.string.inspection_dell_sub_text)
        button?.setTextColor(ContextCompat.getColor(view.context, R.color.DndHighLight))
      } else {
        button?.text = view.context.resources.getString(R.string.inspection_add_sub_text)
      }

      button!!.setOnClickListener(SubTextClickListener(this, dialog))
    }

    // 添付ファイルの補足と補足コメントボタンが該当なしなら以下表示
    if (adapter.itemList[holder.adapterPosition].is_require_document && adapter.itemList[holder.adapterPosition].is_require_description) {
      val view: TextView? = layout.findViewById(R.id.sub_items_empty_view)
      view!!.visibility = View.VISIBLE
    }

    adapter.clearFocus(view)
  }
}
