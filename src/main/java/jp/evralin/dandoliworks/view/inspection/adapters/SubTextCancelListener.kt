/*
 * Cancel handler for the text-deletion confirmation; it does nothing beyond the dialog closing.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.content.DialogInterface

/**
 * 補足メッセージ削除キャンセルクリック処理
 */
object SubTextCancelListener: DialogInterface.OnClickListener {
  override fun onClick(di: DialogInterface?, i: Int) {}
}
