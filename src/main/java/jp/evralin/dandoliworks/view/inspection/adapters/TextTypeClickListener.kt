/*
 * While the keyboard is open, a tap on a text row only clears focus from the row; with the
 * keyboard closed, the tap does nothing here.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.view.View
import jp.evralin.dandoliworks.view.inspection.adapters.InspectionItemAdapter.SheetViewHolder
import kotlin.jvm.internal.Ref

/**
 * キーボード表示中にクリックされた場合はフォーカスを外す
 */
open class TextTypeClickListener(private val holder: SheetViewHolder, private val adapter: InspectionItemAdapter, private val isDone: Ref.ObjectRef<Boolean?>): View.OnClickListener {
  override fun onClick(view: View?) {
    if (adapter.isKeyboardVisible) adapter.clearFocus(holder.view)
  }
}
