/*
 * OK handler for the text-deletion confirmation: it clears the shared text flag and saves null.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.content.DialogInterface

/**
 * 補足メッセージ削除OKクリック処理
 */
class SubTextConfirmListener(private val outer: SubTextClickListener): DialogInterface.OnClickListener {
  override fun onClick(di: DialogInterface?, i: Int) {
    outer.outer.isShowSubTextView.element = false
    outer.outer.saveSubText(null)
  }
}
